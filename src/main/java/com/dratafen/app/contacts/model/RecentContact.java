/*
 * Contact rebuilt from a JSON record of a recent entry, holding at most one email and one phone.
 * The constructor cleans and validates those fields, formats the phone, and then searches the
 * device contacts for a photo. It checks contacts whose normalized number matches the phone first,
 * then contacts with the same email. Names come straight from the record, and the email and phone
 * lists are built fresh on each call.
 */
package com.dratafen.app.contacts.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import java.util.ArrayList;

import org.json.JSONObject;

public class RecentContact extends Contact {
    private final String name;
    private final String firstName, lastName;
    private final ContentResolver contentResolver;
    private final Context context;
    private String email, phone;
    private Integer photoId = 0;

    /**
     * Returns the contact ids of every email row whose address equals the argument exactly; a
     * blank address returns an empty array without a query.
     */
    private String[] getContactIdsByEmail(String email) {
        if (email.trim().isEmpty())
            return new String[0];

        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };

        String where = ContactsContract.CommonDataKinds.Email.ADDRESS + " = ?";
        String[] whereArgs = new String[] { email };

        Cursor c = contentResolver.query(uri, projection, where, whereArgs, null);

        if (c != null) {
            String[] contactIds = new String[c.getCount()];

            int i = 0;

            while (c.moveToNext()) {
                int idColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                contactIds[i] = c.getString(idColumnIndex);

                ++i;
            }

            c.close();

            return contactIds;
        }

        return new String[0];
    }

    /**
     * The phone is converted to E.164 with US as the default region and compared with the
     * provider's normalized number column; a number that cannot be converted yields an empty
     * array.
     */
    private String[] getContactIdsByPhone(String phone) {
        String formattedPhone = PhoneNumberUtils.formatNumberToE164(phone, "US");

        if (formattedPhone == null)
            return new String[0];

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };

        String where = ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ?";
        String[] whereArgs = new String[] { formattedPhone };

        Cursor c = contentResolver.query(uri, projection, where, whereArgs, null);

        if (c != null) {
            String[] contactIds = new String[c.getCount()];

            int i = 0;

            while (c.moveToNext()) {
                int idColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                contactIds[i] = c.getString(idColumnIndex);

                ++i;
            }

            c.close();

            return contactIds;
        }

        return new String[0];
    }

    @Override
    public String getSubtitle() {
        return getId();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected String getFirstName() {
        return firstName;
    }

    @Override
    protected String getLastName() {
        return lastName;
    }

    @Override
    public ArrayList<LabelString> getEmails() {
        // Holds at most one entry, with an empty label; a blank email gives an empty list.
        ArrayList<LabelString> emails = new ArrayList<>();

        if (email.trim().length() > 0)
            emails.add(new LabelString("", email));

        return emails;
    }

    @Override
    public ArrayList<LabelString> getPhones() {
        ArrayList<LabelString> phones = new ArrayList<>();

        if (phone.trim().length() > 0)
            phones.add(new LabelString("", phone));

        return phones;
    }

    @Override
    public Integer getPhotoId() {
        return photoId;
    }

    /**
     * Gives the photo id of the contact's first structured name row, or null when the contact has
     * no such row or the query returns no cursor.
     */
    private Integer getPhotoId(String contactId) {
        Uri uri = ContactsContract.Data.CONTENT_URI;
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID,
                ContactsContract.Data.CONTACT_ID
        };

        String where = ContactsContract.Data.MIMETYPE + "='" +
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE +
                "' AND " + ContactsContract.Data.CONTACT_ID +
                " = ?";

        String[] whereArgs = new String[] { contactId };

        Cursor c = contentResolver.query(uri, projection, where, whereArgs, null);

        if (c != null) {
            while (c.moveToNext()) {
                int photoIdColumnIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHOTO_ID);

                Integer photoId = c.getInt(photoIdColumnIndex);

                c.close();

                return photoId;
            }

            c.close();
        }

        return null;
    }

    /**
     * Copies every field, sharing the same context and resolver; the selection lives in the base
     * class and is not copied, so the copy starts with none and picks its default on first getId.
     */
    public RecentContact(RecentContact other) {
        context = other.context;
        contentResolver = other.contentResolver;
        name = other.name;
        firstName = other.firstName;
        lastName = other.lastName;
        email = other.email;
        phone = other.phone;
        photoId = other.photoId;
    }

    public RecentContact(Context context, ContentResolver contentResolver, JSONObject obj) {
        this.context = context;
        this.contentResolver = contentResolver;

        // optString yields an empty string for a missing key, so each field here is non-null; name
        // is first plus a space plus last, or only last when first is empty.
        String firstName = obj.optString("first").trim();
        String lastName = obj.optString("last").trim();
        String name = firstName + (firstName.isEmpty() ? "" : " ") + lastName;

        String email = obj.optString("email").trim().toLowerCase();
        String phonePrefix = obj.optString("phonePrefix").trim();
        String phoneNumber = obj.optString("phoneNumber").trim();
        // The phone becomes a plus sign, the prefix, a space and the number when a prefix is
        // given, else the bare number: prefix 44 and number 2071234567 give +44 2071234567.
        String phone = phonePrefix.isEmpty() ? "" : "+" + phonePrefix;
        phone += (phone.isEmpty() ? "" : " ") + phoneNumber;

        // An email or phone failing the platform pattern is replaced by an empty string rather
        // than rejecting the whole record.
        if (!email.isEmpty())
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
                email = "";

        if (!phone.isEmpty()) {
            if (!Patterns.PHONE.matcher(phone).matches()) {
                phone = "";
            } else {
                String formattedPhone = Contact.formatPhone(phone, context);

                // Keep the unformatted number when formatting gives nothing usable
                if (formattedPhone != null && !formattedPhone.isEmpty() && Patterns.PHONE.matcher(formattedPhone).matches())
                    phone = formattedPhone;
            }
        }

        this.name = name;
        this.firstName = firstName;
        this.lastName = lastName;

        this.email = email;
        this.phone = phone;

        // The photo search runs only when a phone survived validation; a record with only an email
        // keeps photo id 0.
        photoId = 0;

        if (!phone.isEmpty()) {
            String[] contactIds = getContactIdsByPhone(phone);

            // Stops at the first contact with a non-zero photo id; a null or 0 moves on, and
            // photoId ends as the last value seen when no contact has a photo.
            for (String contactId : contactIds) {
                photoId = getPhotoId(contactId);

                // If we're not finding a photo, then continue to looking for one
                if (photoId != null && photoId != 0)
                    break;
            }

            // The email search runs only when photoId is exactly 0, which covers both no phone
            // matches and matches without a photo.
            if (photoId != null && photoId == 0) {
                String[] contactIdsByEmail = getContactIdsByEmail(email);

                for (String contactId : contactIdsByEmail) {
                    photoId = getPhotoId(contactId);

                    // If we're not finding a photo, then continue to looking for one
                    if (photoId != null && photoId != 0)
                        break;
                }
            }
        }
    }
}
