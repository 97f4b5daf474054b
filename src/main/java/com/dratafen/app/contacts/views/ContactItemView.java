package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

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
}
