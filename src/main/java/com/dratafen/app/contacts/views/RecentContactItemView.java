package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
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
        // With a photo id of 0 no image is loaded, so a recycled row goes back to the placeholder.
        if(contact.getPhotoId()!=0) {
            imageLoader.loadImage(contact.getPhotoId(), findViewById(R.id.contactPhoto));
        } else {
            ((ImageView) findViewById(R.id.contactPhoto)).setImageResource(R.drawable.contact_photo_placeholder);
        }
    }

    public RecentContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecentContactItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
