/*
 * Supplies a Gallery with one full-size ImageView per URL, each loaded by Picasso with a
 * placeholder until the image arrives; item ids are just positions.
 */
package com.lorbefen.zoheny.intro.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorbefen.zoheny.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Gallery pages: one image per URL, loaded with Picasso.
 */
public class CustomImageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> imageUrls;

    public CustomImageAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        // Reads the size of the list passed in, so changes to it appear after
        // notifyDataSetChanged.
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled ImageView when the gallery passes one, else makes one; Picasso's into
        // replaces any load still pending for that view.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(context).load(imageUrls.get(position)).placeholder(R.drawable.placeholder_product).into(imageView);
        return imageView;
    }
}
