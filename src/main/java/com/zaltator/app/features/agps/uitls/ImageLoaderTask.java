/*
 * Downloads an image from a URL on a background thread and shows it in an ImageView. get() keeps
 * the view only through a weak reference, so a running download does not hold a destroyed screen
 * in memory. Start the task with execute(url). onPostExecute runs on the UI thread and sets the
 * bitmap only if decoding produced one and the view still exists.
 */
package com.zaltator.app.features.agps.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

public class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
    private WeakReference<ImageView> mImageViewWeakReference;

    public static ImageLoaderTask get(ImageView imageView) {
        return new ImageLoaderTask(imageView);
    }

    private ImageLoaderTask(@NonNull ImageView imageView) {
        mImageViewWeakReference = new WeakReference<>(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // Only the first argument is read, so execute must be given at least one URL.
        String url = params[0];
        InputStream is = null;
        Bitmap bitmap = null;

        try {
            is = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            Log.e("ImageLoaderTask", e.getMessage());
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null bitmap means the load failed, and the view keeps whatever image it already had.
        if (bitmap != null) {
            if (mImageViewWeakReference.get() != null) {
                mImageViewWeakReference.get().setImageBitmap(bitmap);
            }
        }
    }
}
