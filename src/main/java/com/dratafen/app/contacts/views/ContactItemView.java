package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dratafen.app.R;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.Contact;

/**
 * Base row view for the contact lists; subclasses fill it from a contact and store it in the
 * shared field.
 */
public class ContactItemView extends LinearLayout
{

    /**
     * Stays null until a subclass's setContact runs, so getContact returns null on a freshly
     * inflated row.
     */
    protected Contact contact = null;

    public ContactItemView(Context context) {
        super(context);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Contact getContact() { return this.contact; }

    /**
     * A photo id of 0 means no photo, so a recycled row goes back to the placeholder instead of
     * keeping the previous contact's photo.
     */
    protected void showPhoto(Integer photoId, ImageLoader imageLoader) {
        ImageView contactPhoto = findViewById(R.id.contactPhoto);
        if(photoId!=0) {
            imageLoader.loadImage(photoId, contactPhoto);
        } else {
            contactPhoto.setImageResource(R.drawable.contact_photo_placeholder);
        }
    }
}
