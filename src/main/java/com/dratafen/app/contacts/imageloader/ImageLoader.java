package com.dratafen.app.contacts.imageloader;

import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Binds an ImageView to a photo load, keeping at most one load per view by marking the view with
 * an ImageLoaderDrawable that points at its task.
 */
public class ImageLoader {
    private final ContentResolver cr;

    public ImageLoader(ContentResolver cr) {
        this.cr = cr;
    }

    public void loadImage(Integer id, ImageView imageView) {
        if (imageView == null)
            return;

        Drawable drawable = imageView.getDrawable();

        boolean cancelled = false;

        if (drawable instanceof ImageLoaderDrawable) {
            ImageLoaderDrawable bitmapDrawable = (ImageLoaderDrawable) drawable;
            ImageLoaderTask task = bitmapDrawable.getImageLoaderTask();

            // Same id already loading for this view: keep that task and start nothing new; a
            // different id, a task not started yet or one already collected is replaced.
            if (task != null && id.equals(task.getImageId()))
                cancelled = true;
            else if (task != null)
                task.cancel(true);
        }

        if (!cancelled) {
            ImageLoaderTask task = new ImageLoaderTask(imageView, cr);
            // Empty placeholder whose only job is to carry the task link, so later calls and the
            // task itself can tell which load owns the view.
            ImageLoaderDrawable asyncDrawable = new ImageLoaderDrawable(null, null);
            asyncDrawable.setImageLoaderTask(task);

            imageView.setImageDrawable(asyncDrawable);

            task.execute(id);
        }
    }
}
