/*
 * Picasso target that saves the loaded bitmap to a given file as JPEG on an AsyncTask and, if the
 * write succeeds, calls process() on the CustomProcess passed in; a failed write shows a short
 * toast instead. A failed download is only logged and nothing else runs, so cp is not called in
 * that case.
 */
package com.lorbefen.zoheny.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorbefen.zoheny.base.CustomProcess;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

public class CustomTarget implements Target {

    final String TAG = "CustomTarget";
    Context context;
    private File file;
    CustomProcess cp;

    public CustomTarget(Context context, File f, CustomProcess cp) {
        this.context = context;
        this.file = f;
        this.cp = cp;
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        ImageSaveTask imageSaveTask = new ImageSaveTask();
        // Picasso calls target methods on the main thread, so compression and file writing are
        // moved to the background task.
        imageSaveTask.execute(bitmap);
    }

    public class ImageSaveTask extends AsyncTask<Bitmap, Void, Boolean> {

        boolean success = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Bitmap... bitmap) {
            try {

                // Missing parent directories and the file are created first; an existing file is
                // opened without append and so is overwritten.
                if(!file.exists()) {
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream ostream = new FileOutputStream(file);
                bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.close();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, where both the toast and cp.process() are
            // called.
            if(result) {
                cp.process();
            } else {
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        Log.d("TAG", "error : file download error.");
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
