/*
 * Overlay layout that inflates a progress box with a message text and animates its own visibility:
 * showing fades the overlay in and zooms the box in, and hiding fades and zooms them out. Callers
 * use the ordinary setVisibility, which is overridden here. The real change goes through
 * setSuperVisibility, at once on show and from the zoom-out listener on hide.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lorbefen.zoheny.R;
import com.nineoldandroids.animation.Animator;

public class ProgressOverlay extends RelativeLayout {

    private TextView txtProgressMessage;
    private View progressBox;
    /**
     * Handles to the last hide animations, kept so a later show can stop them; both are null until
     * the first hide.
     */
    private YoYo.YoYoString fadeOut, zoomOut;

    public ProgressOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflate(context, R.layout.progress_overlay, this);

        txtProgressMessage = (TextView) findViewById(R.id.txtProgressMessage);
        progressBox = findViewById(R.id.progressBox);
    }

    /**
     * Calls RelativeLayout's setVisibility directly, skipping the animated override below.
     */
    private void setSuperVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    private Animator.AnimatorListener onHideAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // The overlay becomes GONE only here, after the zoom-out ends, so it reports VISIBLE
            // throughout the 300 ms hide.
            setSuperVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    @Override
    public void setVisibility(int visibility) {
        // Only GONE→VISIBLE and VISIBLE→GONE are acted on. Any other request, INVISIBLE included,
        // is ignored. A show during the hide animation stops it, which ends in GONE, and fades in.
        if (visibility == VISIBLE && zoomOut != null && zoomOut.isRunning()) {
            fadeOut.stop(true);
            zoomOut.stop(true);
        }
        if (this.getVisibility() == GONE && visibility == VISIBLE) {
            YoYo.with(Techniques.FadeIn).duration(300).playOn(this);
            YoYo.with(Techniques.ZoomIn).duration(300).playOn(progressBox);
            // The real visibility is set right after the animations start, so getVisibility
            // reports VISIBLE at once.
            setSuperVisibility(visibility);
        } else if (this.getVisibility() == VISIBLE && visibility == GONE) {
            // Actual hiding happens once the zoom-out animation ends
            fadeOut = YoYo.with(Techniques.FadeOut).duration(300).playOn(this);
            zoomOut = YoYo.with(Techniques.ZoomOut)
                    .duration(300)
                    .withListener(onHideAnimationListener)
                    .playOn(progressBox);
        }
    }

    public void setProgressMessage(String progressMessage) {
        txtProgressMessage.setText(progressMessage);
    }

}
