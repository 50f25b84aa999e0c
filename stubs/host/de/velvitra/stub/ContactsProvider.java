/*
 * Stand-in for Android's contacts provider (authority com.android.contacts) on the Robolectric
 * host (not part of the app): raw contacts and their data rows in SQLite, with only what the app's
 * contact sync and phone look-ups use. Register it in a test with
 * Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
 */
package de.velvitra.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;

/**
 * Tables raw_contacts (_id, account_name, account_type, sync1, deleted) and data (_id,
 * raw_contact_id, mimetype, data_sync1, data1..data15) under the paths raw_contacts and data (and
 * data/phones/ID for one phone row); a
 * raw contact is its own contact. Deleting a raw contact only marks it deleted unless the caller is
 * the sync adapter (caller_is_syncadapter=true), which removes it with its data. Raw contact
 * queries take account_name and account_type as query parameters. phone_lookup/NUMBER gives the
 * contacts with a phone row of that number (compared on digits), with _id, display_name (given
 * and family name), type, label and photo_id (always null).
 */
public class ContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, sync1 TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data_sync1 TEXT");
        for (int i = 1; i <= 15; i++) data.append(", data").append(i);
        db.execSQL(data.append(")").toString());
        return true;
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        if (path.equals("raw_contacts") || path.equals("data")) return path;
        throw new IllegalArgumentException("unsupported " + uri);
    }

    private static boolean syncAdapter(Uri uri) {
        return "true".equals(uri.getQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPathSegments().get(0).equals("phone_lookup")) return lookup(uri.getLastPathSegment(), projection);
        String table = table(uri);
        String account = uri.getQueryParameter(RawContacts.ACCOUNT_NAME);
        if (table.equals("raw_contacts") && account != null) {
            String type = uri.getQueryParameter(RawContacts.ACCOUNT_TYPE);
            selection = "account_name=" + DatabaseUtils.sqlEscapeString(account)
                    + " AND account_type=" + DatabaseUtils.sqlEscapeString(String.valueOf(type))
                    + (selection == null ? "" : " AND (" + selection + ")");
        }
        // data/phones/ID is one phone row, as a contacts app's pick hands it back.
        if (uri.getPathSegments().size() == 3) selection = "_id=" + ContentUris.parseId(uri);
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    private Cursor lookup(String number, String[] projection) {
        MatrixCursor result = new MatrixCursor(projection);
        try (Cursor c = db.rawQuery("SELECT p.raw_contact_id, p.data1, p.data2, p.data3, n.data2, n.data3"
                + " FROM data p JOIN raw_contacts r ON r._id = p.raw_contact_id AND r.deleted = 0"
                + " LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = ?"
                + " WHERE p.mimetype = ?", new String[] {StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE})) {
            while (c.moveToNext()) {
                if (!digits(c.getString(1)).equals(digits(number))) continue;
                String name = ((c.isNull(4) ? "" : c.getString(4)) + " " + (c.isNull(5) ? "" : c.getString(5))).trim();
                MatrixCursor.RowBuilder row = result.newRow();
                row.add(PhoneLookup._ID, c.getLong(0)).add(PhoneLookup.DISPLAY_NAME, name)
                        .add(PhoneLookup.NUMBER, c.getString(1)).add(PhoneLookup.TYPE, c.isNull(2) ? null : c.getInt(2))
                        .add(PhoneLookup.LABEL, c.getString(3)).add(PhoneLookup.PHOTO_ID, null);
            }
        }
        return result;
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (!table.equals("raw_contacts")) return db.delete(table, selection, args);
        if (!syncAdapter(uri)) {
            ContentValues deleted = new ContentValues();
            deleted.put(RawContacts.DELETED, 1);
            return db.update(table, deleted, selection, args);
        }
        String where = selection == null ? "" : " WHERE " + selection;
        db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts" + where + ")",
                args == null ? new Object[0] : args);
        return db.delete(table, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
