/*
 * Serves contact and phone rows from two SQLite tables, chosen by URI.
 */
package com.example.sarvesh.litecontacts;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Stand-in for the phone's contacts provider, which Robolectric lacks. It keeps contacts
 * (_id, display_name) and their phone rows (contact_id, data1) in an in-memory SQLite database.
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.equals(Phone.CONTENT_URI) ? "phones" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    /**
     * Update and delete change nothing and return 0, and getType gives null, unlike the platform
     * contacts provider, which edits rows and reports MIME types.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // Adds a contact and a phone row for each of its numbers
    public static void add(ContentResolver resolver, String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(Contacts.DISPLAY_NAME, name);
        String id = resolver.insert(Contacts.CONTENT_URI, contact).getLastPathSegment();
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, id);
            phone.put(Phone.NUMBER, number);
            resolver.insert(Phone.CONTENT_URI, phone);
        }
    }
}
