/*
 * Shows boxart from BoxartCache in one ImageView. setBitmap asks the cache for a URL with this
 * object as listener and keeps the returned request; onCached filters callbacks against that
 * request, then BitmapUpdater runs on the UI thread and hands the bitmap to setImageBitmap, which
 * sets it after a short delay.
 */
package utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import api.BoxartCache;

public class ImageCachedManager implements BoxartCache.OnCachedListener {

    public ImageView mImageView;
    private BoxartCache.BoxartRequest mSource;

    Bitmap thumb = null;

    public ImageCachedManager(ImageView image) {
        mImageView = image;
        thumb = BitmapFactory.decodeResource(image.getContext().getResources(), R.drawable.boxart_placeholder);
    }

    public void setImageBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        int delayMillis = 100;
        // The bitmap is checked again inside the delayed task because it can be recycled during
        // the 100 ms wait.
        mImageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        mImageView.setImageBitmap(bitmap.isRecycled() ? thumb : bitmap);
                    }

                    mImageView.invalidate();
                } catch (Error e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }, delayMillis);
    }

    public void setImageResource(int res) {
        mImageView.setImageResource(res);
    }

    /**
     * Each call replaces mSource, so onCached then accepts only callbacks whose prefix matches the
     * newest request.
     */
    public synchronized void setBitmap(String url) {
        this.mSource = BoxartCache.getInstance().get(url, this);
    }

    @Override
    public void onCached(String prefix, Bitmap bitmap) {
        if (mSource != null) {
            // With no request recorded every callback is accepted; otherwise a mismatched prefix
            // marks an image for an older URL, which is dropped.
            if (!prefix.equals(mSource.mPrefix)) {
                return;
            }
        }

        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        // The view's context is taken as an Activity so the update is queued on the UI thread
        // whichever thread delivered the callback.
        Activity activity = (Activity) mImageView.getContext();
        activity.runOnUiThread(new BitmapUpdater(bitmap));
    }

    private class BitmapUpdater implements Runnable {

        private Bitmap mBitmap;

        public BitmapUpdater(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            mBitmap = bitmap;
        }

        @Override
        public void run() {
            if (mBitmap == null || mBitmap.isRecycled()) {
                return;
            }

            setImageBitmap(mBitmap);
        }
    }

}
