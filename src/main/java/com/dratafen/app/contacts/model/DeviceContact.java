/*
 * Contact read from the device contacts provider. The constructor takes the lookup key, display
 * name and photo id from the current row of a Contacts cursor, and names, emails and phones are
 * fetched later through the content resolver, each filtered by that lookup key. Each lazy field is
 * null until its first query and then holds the result, even an empty one, so the provider is
 * asked once per contact. getSubtitle yields the selected email or phone, and getSubtitleLabel
 * finds the type label of that value.
 */
package com.dratafen.app.contacts.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Patterns;

import java.util.ArrayList;

public class DeviceContact extends Contact {
    private final Context context;

    private final ContentResolver contentResolver;
    private final String name;
    private final Integer photoId;
    private ArrayList<LabelString> emails = null;
    private ArrayList<LabelString> phones = null;
    private String firstName = null, lastName = null;
    private final String contactLookupKey;

    /**
     * Reads only the current row, so the caller must have moved the cursor onto one; the cursor
     * itself is not stored.
     */
    public DeviceContact(Context context, ContentResolver contentResolver, Cursor cursor) {
        this.context = context;
        this.contentResolver = contentResolver;

        int keyColumn = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        int photoIdColumn = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID);

        contactLookupKey = cursor.getString(keyColumn);
        name = cursor.getString(nameColumn);
        photoId = cursor.getInt(photoIdColumn);
    }

    /**
     * Fills both name fields in one query against this contact's structured name data row. Both
     * start as empty strings so they are non-null afterwards even when no row exists, which stops
     * getFirstName and getLastName from querying again.
     */
    private void retrieveStructuredName() {
        firstName = "";
        lastName = "";

        String[] columns = new String[] {
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME
        };

        String[] keys = new String[] { contactLookupKey };

        Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, columns,
                ContactsContract.Data.MIMETYPE + "='" +
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE +
                        "' AND " + ContactsContract.Contacts.LOOKUP_KEY + " = ?", keys, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            int firstNameColumn = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

            String firstNameStr = cursor.getString(firstNameColumn);
            String middleNameStr = "";

            if (firstNameStr == null)
                firstNameStr = "";

            int middleNameColumn = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);

            middleNameStr = cursor.getString(middleNameColumn);

            if (middleNameStr == null)
                middleNameStr = "";

            // Given and middle names are joined by one space only when both are present; an empty
            // given name leaves just the middle name, and an empty middle name leaves just the
            // given name.
            firstName = firstNameStr + (!firstNameStr.isEmpty() && !middleNameStr.isEmpty() ? " " : "")
                    + middleNameStr;

            int lastNameColumn = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);

            lastName = cursor.getString(lastNameColumn);

            if (lastName == null)
                lastName = "";
        }

        if (cursor != null)
            cursor.close();
    }

    @Override
    public ArrayList<LabelString> getEmails() {
        if (emails != null)
            return emails;

        String[] columns = new String[] {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.LABEL,
        };

        String[] keys = new String[] { contactLookupKey };

        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                columns, ContactsContract.Contacts.LOOKUP_KEY + " = ?", keys, null);

        ArrayList<LabelString> emails = new ArrayList<>();

        while (cursor != null && cursor.moveToNext()) {
            int typeColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
            int labelColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL);
            int emailColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);

            int type = cursor.getInt(typeColumnIndex);
            String label = cursor.getString(labelColumnIndex);
            // getTypeLabel turns the numeric type into a display label from system resources,
            // using the stored label text for custom types.
            String customLabel = ContactsContract.CommonDataKinds.Email.getTypeLabel(
                    Resources.getSystem(), type, label).toString();

            String email = cursor.getString(emailColumnIndex);

            if (email == null || email.isEmpty())
                continue;

            // Only addresses matching the platform email pattern are kept, stored lowercased; rows
            // failing the pattern are dropped without notice.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches())
                emails.add(new LabelString(customLabel, email.toLowerCase()));
        }

        if (cursor != null)
            cursor.close();

        // Assigned to the field only after the cursor is drained, so later calls return this list
        // instead of querying.
        this.emails = emails;

        return emails;
    }

    @Override
    protected String getFirstName() {
        // One retrieveStructuredName call sets both names, so a later getLastName returns its
        // cached value without a query.
        if (firstName != null)
            return firstName;

        retrieveStructuredName();

        return firstName;
    }

    @Override
    protected String getLastName() {
        if (lastName != null)
            return lastName;

        retrieveStructuredName();

        return lastName;
    }

    /**
     * Searches emails before phones for an entry equal to the current selection and returns its
     * label, or an empty string when nothing matches, for example when the selection is empty.
     * Calling getSubtitle may itself pick a default selection and trigger the email and phone
     * queries.
     */
    public String getSubtitleLabel() {
        String selected_str = getSubtitle();

        for (LabelString email : getEmails())
            if (email.getValue().equals(selected_str))
                return email.getLabel();

        for (LabelString phone : getPhones())
            if (phone.getValue().equals(selected_str))
                return phone.getLabel();

        return "";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ArrayList<LabelString> getPhones() {
        if (phones != null)
            return phones;

        String[] columns = new String[] {
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,
        };

        String[] keys = new String[] { contactLookupKey };

        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                columns, ContactsContract.Contacts.LOOKUP_KEY + " = ?", keys, null);

        ArrayList<LabelString> phones = new ArrayList<> ();

        while (cursor != null && cursor.moveToNext()) {
            int typeColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int labelColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
            int phoneColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            int type = cursor.getInt(typeColumnIndex);
            String label = cursor.getString(labelColumnIndex);
            String customLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                Resources.getSystem(), type, label).toString();

            String phone = cursor.getString(phoneColumnIndex);

            if (phone == null || phone.isEmpty())
                continue;

            // Each number is reformatted for the SIM's country before validation; numbers that
            // fail formatting or the platform phone pattern are left out.
            phone = Contact.formatPhone(phone, context);

            if (phone == null || phone.isEmpty())
                continue;

            if (Patterns.PHONE.matcher(phone).matches())
                phones.add(new LabelString(customLabel, phone));
        }

        if (cursor != null)
            cursor.close();

        this.phones = phones;

        return phones;
    }

    @Override
    public Integer getPhotoId() {
        return photoId;
    }

    /**
     * Returns the selected value rather than a display string, so calling it may set the default
     * selection.
     */
    @Override
    public String getSubtitle() {
        return getId();
    }
}
