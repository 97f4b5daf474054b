/*
 * Loads a contact photo off the UI thread. doInBackground reads the photo blob of the data row
 * whose id is passed to execute and decodes it. onPostExecute then sets the bitmap only if the
 * view still exists and its placeholder still points back at this task. That check keeps a slower
 * task, replaced after its view was given another id, from overwriting the newer photo.
 */
package com.dratafen.app.contacts.imageloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageLoaderTask extends AsyncTask<Integer, Void, Bitmap>
{
    private final ContentResolver cr;
    /**
     * Written on the background thread and read from the thread calling loadImage; it stays null
     * until doInBackground starts, so a task not yet running never matches an id.
     */
    private volatile Integer imageId = null;
    private final WeakReference<ImageView> imageView;

    public ImageLoaderTask(ImageView imageView, ContentResolver cr)
    {
        this.imageView = new WeakReference<>(imageView);
        this.cr = cr;
    }

    @Override
    protected Bitmap doInBackground(Integer... params)
    {
        imageId = params[0];

        Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, imageId);
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO};

        Cursor cursor = cr.query(uri, projection, null, null, null);

        // Stays null when no row matches or the blob is null; decodeByteArray also returns null
        // for bytes it cannot decode.
        Bitmap photo = null;

        if (cursor.moveToFirst()) {
            byte[] photoBlob = cursor.getBlob(0);

            if (photoBlob != null)
                photo = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
        }

        cursor.close();

        return photo;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        if (isCancelled())
            result = null;

        ImageView imageView = this.imageView.get();

        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();

            if (drawable instanceof ImageLoaderDrawable) {
                ImageLoaderDrawable bitmapDrawable = (ImageLoaderDrawable) drawable;
                ImageLoaderTask task = bitmapDrawable.getImageLoaderTask();

                if (this == task)
                    imageView.setImageBitmap(result);
            }
        }
    }

    public Integer getImageId()
    {
        return imageId;
    }
}
