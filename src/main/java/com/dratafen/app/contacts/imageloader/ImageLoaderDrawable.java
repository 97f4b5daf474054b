/*
 * Placeholder bitmap drawable, created with no bitmap, that an image view shows while a photo
 * loads; it holds a weak reference to the loading task so the loader and the task can check which
 * task still owns the view.
 */
package com.dratafen.app.contacts.imageloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

class ImageLoaderDrawable extends BitmapDrawable
{
    private WeakReference<ImageLoaderTask> imageLoaderTask;

    public ImageLoaderDrawable(Resources resources, Bitmap bitmap)
    {
        super(resources, bitmap);
    }

    public ImageLoaderTask getImageLoaderTask()
    {
        // Returns null once the task has been collected.
        return imageLoaderTask.get();
    }

    public void setImageLoaderTask(ImageLoaderTask task)
    {
        imageLoaderTask = new WeakReference<>(task);
    }
}
