/*
 * A multi-select row for a device contact, with a checkbox, a name and a subtitle holding the
 * currently chosen email or phone. setContact runs on every binding. On the first binding it
 * caches the child views. It also fills the text, replaces every click listener and loads the
 * photo. When the contact has more than one email or phone, tapping the subtitle or the chevron
 * opens a dialog that lists emails first and then phones. The choice goes to contact.setSelected,
 * the subtitle is redrawn, and the listener is told the contact's id before and after the choice.
 */
package com.dratafen.app.contacts.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratafen.app.R;
import com.dratafen.app.contacts.ContactAdapter;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.DeviceContact;
import com.dratafen.app.contacts.model.LabelString;

import java.util.ArrayList;

public class DeviceContactMultiItemView extends ContactMultiItemView {

    private ImageView contactPhoto = null;
    private CheckBox contactCheck = null;
    private TextView contactItemText = null;
    private TextView contactItemSubtileEmpty = null;
    private TextView contactItemSubtileText = null;
    private View contactItemSubtileChevron = null;

    /**
     * Taken from the layout on the first binding and reused as the placeholder for contacts
     * without a photo.
     */
    private Drawable contactPhotoImage = null;

    public DeviceContactMultiItemView(Context context) { super(context); }

    /**
     * This undoes the parent's interception, so the checkbox, subtitle and chevron receive their
     * own taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) { return false; }

    private void changeContactDefaultItem(ContactAdapter.OnContactModifiedListener contactModifiedListener) {
        // Read before the choice is applied, so the listener gets this id alongside the id read
        // after setSelected.
        final String initialContactId = getContact().getId();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Title choice: a contact with no phones gets the email prompt, one with no emails gets
        // the phone prompt, and one with both gets the combined prompt.
        if(contact.getPhones().size() == 0) {
            builder.setTitle(getContext().getString(R.string.contact_email_chooser_message));
        }
        else if(contact.getEmails().size() == 0) {
            builder.setTitle(getContext().getString(R.string.contact_phone_chooser_message));
        }
        else {
            builder.setTitle(getContext().getString(R.string.contact_email_or_phone_chooser_message));
        }

        int index = 0;
        // All emails come first and then all phones, so a list position maps back by offset.
        String[] keys = new String[contact.getEmails().size() + contact.getPhones().size()];

        for(LabelString email : contact.getEmails()) {
            keys[index] = email.toString();
            index++;
        }

        for(LabelString phone : contact.getPhones()) {
            keys[index] = phone.toString();
            index++;
        }

        builder.setItems(keys, (dialog, which) -> {
            ArrayList<LabelString> emails = contact.getEmails();
            // Example: with 2 emails and 3 phones, which=3 is not below 2, so it picks
            // phones.get(3 - 2), the second phone.
            String value = which < emails.size() ? emails.get(which).getValue() : contact.getPhones().get(which - emails.size()).getValue();
            dialog.dismiss();

            contact.setSelected(value);

            // Change contact default view
            TextView contactItemSubtileText = findViewById(R.id.contactItemSubtileText);
            String label = ((DeviceContact)contact).getSubtitleLabel();
            // The ": " separator appears only with a label. Label "Work" and subtitle "a@b" give
            // "Work: a@b". An empty label gives just the subtitle.
            String subtitle = label + (label.isEmpty() ? "" : ": ") +  contact.getSubtitle();
            contactItemSubtileText.setText(subtitle);

            // Notify listener
            if(contactModifiedListener != null)
                contactModifiedListener.onContactModified(this, getContact().getId(), initialContactId);

        });

        AlertDialog dialog = builder.create();
        // The button is set on the created dialog rather than the builder. Cancel only dismisses,
        // leaving the current selection untouched.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), (dialog1, id) -> dialog1.dismiss());
        dialog.show();
    }

    /**
     * Rows are recycled, so every listener and visibility is set again on each call. Otherwise the
     * settings of a previous contact would carry over.
     */
    public void setContact(DeviceContact contact, ImageLoader imageLoader, View.OnClickListener onClickListener, ContactAdapter.OnContactModifiedListener contactModifiedListener) {
        this.contact = contact;

        // Initialize views
        if(contactPhoto == null) {
            contactPhoto = findViewById(R.id.contactPhoto);
        }

        // This is only captured once, before any loadImage. Later bindings therefore keep the
        // layout's original drawable rather than a loaded photo.
        if(contactPhotoImage == null) {
            contactPhotoImage = contactPhoto.getDrawable();
        }

        if(contactCheck == null) {
            contactCheck = findViewById(R.id.contactCheck);
        }

        if(contactItemText == null) {
            contactItemText = findViewById(R.id.contactItemText);
        }

        if(contactItemSubtileEmpty == null) {
            contactItemSubtileEmpty = findViewById(R.id.contactItemSubtileEmpty);
        }

        if(contactItemSubtileText == null) {
            contactItemSubtileText = findViewById(R.id.contactItemSubtileText);
        }

        if(contactItemSubtileChevron == null) {
            contactItemSubtileChevron = findViewById(R.id.contactItemSubtileChevron);
        }

        // Set content to views
        contactItemText.setText(contact.getName());

        // The empty placeholder is shown only when both label and subtitle are empty. A label with
        // no subtitle still yields "Label: ".
        String contactItemSubtileString = contact.getSubtitleLabel() + (contact.getSubtitleLabel().isEmpty() ? "" : ": ") + contact.getSubtitle();
        if(contactItemSubtileString.isEmpty()) {
            contactItemSubtileText.setVisibility(GONE);
            contactItemSubtileChevron.setVisibility(GONE);
            contactItemSubtileEmpty.setVisibility(VISIBLE);
        }
        else {
            contactItemSubtileText.setVisibility(VISIBLE);
            contactItemSubtileChevron.setVisibility(VISIBLE);
            contactItemSubtileEmpty.setVisibility(GONE);
            contactItemSubtileText.setText(contactItemSubtileString);
        }

        // Supply onClickListeners
        setOnClickListener(v -> {
            // With a null listener a row tap does nothing.
            if(onClickListener != null)
                onClickListener.onClick(v);
        });

        // The CheckBox has already toggled itself when this listener runs. Toggling back leaves
        // its state unchanged, and the tap is forwarded as a row click.
        contactCheck.setOnClickListener(v -> {
            ((CheckBox)v).toggle();
            this.performClick();
        });

        // With two or more emails and phones combined, the subtitle becomes a blue chooser. The
        // chevron visibility set here takes precedence over the one set above.
        if(contact.getEmails().size() + contact.getPhones().size() > 1)
        {
            contactItemSubtileChevron.setVisibility(VISIBLE);
            contactItemSubtileText.setTextColor(ContextCompat.getColor(getContext(), R.color.dratafen_contact_subtitle_blue));

            contactItemSubtileText.setOnClickListener(v -> {
                changeContactDefaultItem(contactModifiedListener);
            });

            contactItemSubtileChevron.setOnClickListener(v -> {
                changeContactDefaultItem(contactModifiedListener);
            });
        }
        else {
            contactItemSubtileChevron.setVisibility(GONE);
            contactItemSubtileText.setTextColor(ContextCompat.getColor(getContext(), R.color.dratafen_contact_subtitle_grey));
            // A subtitle with a click listener consumes taps, so a single-option contact forwards
            // them to the row. This also replaces any chooser listener left over from a recycled
            // binding.
            contactItemSubtileText.setOnClickListener(v -> {
                this.performClick();
            });
        }

        // Set images
        if(contact.getPhotoId() != 0) {
            imageLoader.loadImage(contact.getPhotoId(), contactPhoto);
        }
        else {
            // This restores the captured placeholder, so a recycled row does not keep the previous
            // contact's photo.
            contactPhoto.setImageDrawable(contactPhotoImage);
        }
    }

    public DeviceContactMultiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceContactMultiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
