/*
 * A single-select row for a device contact. setContact keeps the contact for getContact, writes
 * the name into contactItem and shows the photo through the inherited helper.
 */
package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dratafen.app.R;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.DeviceContact;

public class DeviceContactItemView extends ContactItemView
{
    public DeviceContactItemView(Context context) {
        super(context);
    }

    public void setContact(DeviceContact contact, ImageLoader imageLoader) {
        this.contact = contact;

        ((TextView) findViewById(R.id.contactItem)).setText(contact.getName());
        // The inherited helper sets the placeholder when the photo id is 0, so a recycled row
        // shows no stale photo.
        showPhoto(contact.getPhotoId(), imageLoader);
    }

    public DeviceContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
