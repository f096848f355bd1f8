// Stand-in for KontactPicker: starts the platform's phone contact picker for a result and reads the
// picked contacts back from the result Intent. A result carries either the picked phone row as its
// data Uri (what the platform picker returns) or several contacts as an ArrayList<MyContacts> extra
// under EXTRA_SELECTED_CONTACTS.
package com.deepakkumardk.kontactpickerlib;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import com.deepakkumardk.kontactpickerlib.model.KontactPickerItem;
import com.deepakkumardk.kontactpickerlib.model.MyContacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class KontactPicker {
    /** Result extra holding an ArrayList<MyContacts> of the picked contacts. */
    public static final String EXTRA_SELECTED_CONTACTS = "com.deepakkumardk.kontactpickerlib.SELECTED_CONTACTS";

    // The application context the picker was last started from; used to read a picked phone row.
    private static Context appContext;

    public void startPickerForResult(Fragment fragment, KontactPickerItem item, int requestCode) {
        appContext = fragment.requireContext().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        fragment.startActivityForResult(intent, requestCode);
    }

    /** The picked contacts; empty when the result holds none. */
    public static ArrayList<MyContacts> getSelectedKontacts(Intent data) {
        ArrayList<MyContacts> contacts = new ArrayList<>();
        if (data == null) {
            return contacts;
        }
        Serializable extra = data.getSerializableExtra(EXTRA_SELECTED_CONTACTS);
        if (extra != null) {
            for (Object contact : (List<?>) extra) {
                contacts.add((MyContacts) contact);
            }
            return contacts;
        }
        Uri uri = data.getData();
        if (uri == null || appContext == null) {
            return contacts;
        }
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        try (Cursor cursor = appContext.getContentResolver().query(uri, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new MyContacts(cursor.getString(0), cursor.getString(1)));
            }
        }
        return contacts;
    }
}
