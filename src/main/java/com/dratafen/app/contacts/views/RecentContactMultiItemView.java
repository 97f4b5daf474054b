/*
 * A multi-select row for a recent contact that shows the name, the subtitle and the photo. It
 * inherits the parent's touch interception and checkbox selection, so the whole row acts as one
 * tap target and setSelected only ticks its checkbox.
 */
package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratafen.app.R;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.RecentContact;

public class RecentContactMultiItemView extends ContactMultiItemView {

    public RecentContactMultiItemView(Context context) {
        super(context);
    }

    /**
     * Fills name and subtitle on every binding; a contact without a photo gets the placeholder.
     */
    public void setContact(RecentContact contact, ImageLoader imageLoader) {
        // Stored so getContact returns the contact now shown once this recycled row is reused.
        this.contact = contact;

        ((TextView) findViewById(R.id.recentContactItem)).setText(contact.getName());
        ((TextView) findViewById(R.id.recentContactItemSub)).setText(contact.getSubtitle());
        showPhoto(contact.getPhotoId(), imageLoader);
    }

    public RecentContactMultiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentContactMultiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
