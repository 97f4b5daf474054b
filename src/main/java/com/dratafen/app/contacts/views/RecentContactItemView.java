/*
 * A single-select row for a recent contact. setContact keeps the contact for getContact, writes
 * its name into recentContactItem and shows its photo.
 */
package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratafen.app.R;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.RecentContact;

public class RecentContactItemView extends ContactItemView {

    public RecentContactItemView(Context context) {
        super(context);
    }

    public void setContact(RecentContact contact, ImageLoader imageLoader) {
        this.contact = contact;

        ((TextView) findViewById(R.id.recentContactItem)).setText(contact.getName());
        // A photo id of 0 gives the placeholder through the inherited helper.
        showPhoto(contact.getPhotoId(), imageLoader);
    }

    public RecentContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
