/*
 * Draws its image clipped to a rounded shape that fills the view. The clip is rebuilt in onDraw
 * from the current size, so it follows any resize. The rect and path are reused across frames.
 */
package com.dratafen.app.contacts.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ContactImageView extends AppCompatImageView {

    /**
     * At field initialization the view has not been laid out, so this starts as a 0x0 rect. onDraw
     * resizes it before every use.
     */
    RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
    Path path = new Path();

    public ContactImageView(Context context) {
        super(context);
    }

    public ContactImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        rect.set(0, 0, this.getWidth(), this.getHeight());

        // Construct a rounded rectangle path
        path.reset();
        // Corner radii equal to the full width and height are larger than half of each side, so
        // the rounded rect becomes the oval inscribed in the view (a circle when the view is
        // square).
        path.addRoundRect(rect, this.getWidth(), this.getHeight(), Path.Direction.CW);
        // The clip must be set before super.onDraw, so the image drawn by the superclass is
        // confined to the shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
