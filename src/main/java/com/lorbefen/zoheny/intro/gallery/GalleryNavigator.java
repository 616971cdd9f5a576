/*
 * Draws page dots sized from its own height; setSize and setPosition store the count and current
 * index, then redraw.
 */
package com.lorbefen.zoheny.intro.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per gallery image; the dot of the current image is filled dark.
 */
public class GalleryNavigator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;
    private int position;

    public GalleryNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
        this.size = size;
        invalidate();
    }

    public int getSize() {
        return size;
    }

    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is a quarter of the height, centres are four radii apart; e.g. height 20, width
        // 100, size 3 gives radius 5, step 20 and centres at 30, 50 and 70.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (size - 1)) / 2;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == position ? 0xFF0D47A1 : 0xFFBDBDBD);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
