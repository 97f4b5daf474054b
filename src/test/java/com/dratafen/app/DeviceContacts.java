/*
 * A ContentProvider for ContactsContract.AUTHORITY that answers the picker's contact queries from
 * an in-memory SQLite database. onCreate fills two tables, contacts and data, with four contacts.
 * The data rows hold names, emails, phones and one photo, each keyed by contact_id and lookup and
 * told apart by mimetype. query() maps each URI to a table and a where clause, and records the
 * selection args of contact-list queries for the search test.
 */
package com.dratafen.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts belong to the host, and Robolectric has none: this provider serves the ContactsContract
 * URIs the picker queries from a small SQLite database. Ana has two emails, a phone and a photo; Bob one email;
 * Carl a phone; "123 Service" nothing.
 */
public class DeviceContacts extends ContentProvider {
    /**
     * Image bytes stored as the data15 blob of the photo row.
     */
    static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R', 0, 0, 0, 1, 0, 0,
            0, 1, 8, 6, 0, 0, 0, 0x1F, 0x15, (byte) 0xC4, (byte) 0x89, 0, 0, 0, 13, 'I', 'D', 'A', 'T', 0x78, (byte) 0x9C, 0x63,
            (byte) 0xF8, (byte) 0xCF, (byte) 0xC0, (byte) 0xF0, 0x1F, 0, 0x05, 0, 0x01, (byte) 0xFF, (byte) 0x89, (byte) 0x99, 0x3D,
            0x1D, 0, 0, 0, 0, 'I', 'E', 'N', 'D', (byte) 0xAE, 0x42, 0x60, (byte) 0x82};
    /**
     * Static so the test can read it without a provider reference; only Contacts.CONTENT_URI
     * queries set it, and null args are stored as null.
     */
    static String[] lastSelectionArgs;
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // create(null) makes an in-memory database that lives only as long as the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT, photo_id INTEGER)");
        // Column names follow ContactsContract's generic data columns, so queries built from its
        // constants work unchanged.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, lookup TEXT, mimetype TEXT, display_name TEXT,"
                + " photo_id INTEGER, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data15 BLOB)");
        contact(1, "ana", "Ana Lee", 100, "Ana", "Maria", "Lee");
        email(1, "ana", "Ana@Work.com", 2);
        email(1, "ana", "ana@home.com", 1);
        phone(1, "ana", "2125550100", "+12125550100");
        // The photo row gets _id 100 so that the first contact's photo_id points at it. The
        // earlier data rows took ids 1 to 4 and later ones continue from 101, so no ids clash.
        db.execSQL("INSERT INTO data (_id, contact_id, lookup, mimetype, data15) VALUES (100, 1, 'ana', ?, ?)",
                new Object[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, PHOTO});
        contact(2, "bob", "Bob Stone", 0, "Bob", null, "Stone");
        email(2, "bob", "bob@x.com", 1);
        contact(3, "carl", "carl Ray", 0, "Carl", null, "Ray");
        phone(3, "carl", "2125550123", "+12125550123");
        contact(4, "svc", "123 Service", 0, null, null, null);
        return true;
    }

    private void contact(int id, String lookup, String name, int photoId, String given, String middle, String family) {
        // A photoId of 0 becomes NULL in contacts, while the name row below keeps 0.
        db.execSQL("INSERT INTO contacts VALUES (?, ?, ?, ?)", new Object[]{id, lookup, name, photoId == 0 ? null : photoId});
        // StructuredName keeps the given name in data2, the family name in data3 and the middle
        // name in data5.
        db.execSQL("INSERT INTO data (contact_id, lookup, mimetype, display_name, photo_id, data2, data5, data3) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{id, lookup, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, photoId, given, middle, family});
    }

    private void email(int id, String lookup, String address, int type) {
        // data1 holds the address and data2 its type: 1 is Email.TYPE_HOME, 2 is Email.TYPE_WORK.
        db.execSQL("INSERT INTO data (contact_id, lookup, mimetype, data1, data2) VALUES (?, ?, ?, ?, ?)",
                new Object[]{id, lookup, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, address, type});
    }

    private void phone(int id, String lookup, String number, String normalized) {
        // Every phone gets type 2, Phone.TYPE_MOBILE, with the normalized number in data4.
        db.execSQL("INSERT INTO data (contact_id, lookup, mimetype, data1, data2, data4) VALUES (?, ?, ?, ?, 2, ?)",
                new Object[]{id, lookup, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number, normalized});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String table = "data";
        // An absent or empty selection becomes 1, which matches every row.
        String where = selection == null || selection.isEmpty() ? "1" : selection;
        // Contacts.CONTENT_URI reads the contacts table. Email and Phone URIs read the data rows
        // of their mimetype, with the caller's selection in parentheses so an OR in it can't
        // escape the filter. Data.CONTENT_URI reads all data rows. Any other URI picks the data
        // row whose _id is its last segment, so a URI ending in 100 returns the photo row; a
        // non-numeric segment throws NumberFormatException.
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            table = "contacts";
            lastSelectionArgs = args;
        } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
            where = "mimetype = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "' AND (" + where + ")";
        } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
            where = "mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' AND (" + where + ")";
        } else if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
            where = "_id = " + Long.parseLong(uri.getLastPathSegment());
        }
        return db.query(table, projection, where, args, null, null, sortOrder);
    }

    /**
     * Writes are not stored: getType and insert return null, and delete and update return 0.
     */
    public String getType(Uri uri) { return null; }
    public Uri insert(Uri uri, ContentValues values) { return null; }
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
