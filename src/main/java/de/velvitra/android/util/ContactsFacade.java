package de.velvitra.android.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Looks up phone numbers in the device's contacts.
 */
public class ContactsFacade {
    private static final String[] PROJECTION = new String[] {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.TYPE,
            ContactsContract.PhoneLookup.LABEL,
            ContactsContract.PhoneLookup.PHOTO_ID,
    };

    private final ContentResolver resolver;

    public ContactsFacade(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The first contact with this phone number, or null when there is none. A null or empty
     * number gives null.
     */
    public Contact lookupNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        Cursor c = resolver.query(uri, PROJECTION, null, null, null);
        if (c == null) {
            return null;
        }

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            int typeColumn = c.getColumnIndex(ContactsContract.PhoneLookup.TYPE);
            int photoColumn = c.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID);

            Contact contact = new Contact();
            contact.id = c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
            contact.name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            // A number without a type counts as "Other".
            contact.phoneType = c.isNull(typeColumn)
                    ? ContactsContract.CommonDataKinds.Phone.TYPE_OTHER : c.getInt(typeColumn);
            contact.phoneLabel = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.LABEL));
            contact.hasPhoto = !c.isNull(photoColumn) && c.getLong(photoColumn) != 0;
            return contact;
        } finally {
            c.close();
        }
    }

    public static class Contact {
        public String name;
        public boolean hasPhoto;

        private long id;
        private int phoneType;
        private String phoneLabel;

        /**
         * Label of the matched number's type, e.g. "Mobile", or its custom label.
         */
        public CharSequence getType(Context context) {
            return ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(),
                    phoneType, phoneLabel);
        }

        /**
         * The contact's photo, or null when it has none or it cannot be read.
         */
        public Bitmap getPhoto(ContentResolver resolver) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            InputStream stream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
            if (stream == null) {
                return null;
            }

            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                try {
                    stream.close();
                } catch (IOException e) {
                    Timber.w(e, "Could not close contact photo stream");
                }
            }
        }

        /**
         * The contact's photo scaled to width x height pixels, or null without a photo.
         */
        public Bitmap getScaledPhoto(ContentResolver resolver, int width, int height) {
            Bitmap photo = getPhoto(resolver);
            if (photo == null) {
                return null;
            }

            return Bitmap.createScaledBitmap(photo, width, height, true);
        }
    }
}
