package de.velvitra.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;

import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.ObjectListActivity;
import de.velvitra.stub.ApiServer;
import de.velvitra.stub.Device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app on its host for one test: the API stand-in on the app's server_url with the test's data,
 * and a Device that runs the activities the app starts.
 */
public class AppRule extends ExternalResource {

    private final String data;
    public ApiServer server;
    public Device device;

    public AppRule(String data) {
        this.data = data;
    }

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(8086, data);
        device = new Device();
    }

    @Override
    protected void after() {
        // No poll of this test's session may reach the next test's server.
        if (SessionManager.hasSession()) SessionManager.getSession().getEventManager().disable();
        server.stop();
        // The app keeps one process-wide session; a new test is a new process.
        ReflectionHelpers.setStaticField(SessionManager.class, "session", null);
    }

    /** Launches the app as the launcher does and returns the screen that stays. */
    public Activity launch() {
        return device.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(RuntimeEnvironment.getApplication(), "de.velvitra.android.ui.activities.StartupActivity"));
    }

    /** Logs in through the login form of a fresh device and waits for the object list. */
    public ObjectListActivity login(String username, String password) {
        launch();
        type(R.id.username, username);
        type(R.id.password, password);
        click(R.id.login_button);
        device.waitFor(() -> device.top() instanceof ObjectListActivity);
        device.settle();
        return (ObjectListActivity) device.top();
    }

    public Activity top() {
        return device.top();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) device.top().findViewById(id);
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public Activity click(int id) {
        view(id).performClick();
        return device.settle();
    }

    public void waitFor(BooleanSupplier condition) {
        device.waitFor(condition);
    }

    /** Calls the API as another client would, e.g. another user's session; returns the answer. */
    public static String call(String method, String path, String body, String sid) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8086" + path).openConnection();
        connection.setRequestMethod(method);
        if (sid != null) connection.setRequestProperty("Cookie", "sid=" + sid);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /** Opens and authenticates a session of another client; returns its session id. */
    public static String session(String username, String password) throws Exception {
        String sid = com.google.gson.JsonParser.parseString(call("GET", "/api/session", null, null))
            .getAsJsonObject().get("sid").getAsString();
        call("POST", "/api/session", "{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}", sid);
        return sid;
    }

    /** Taps the row of a list (drawer, dialog, settings list) that shows the text (no settling). */
    public View tapRow(android.widget.ListView list, CharSequence text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty() && list.getAdapter().isEnabled(i)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Puts a contact with one phone number into the device's contacts; returns its phone row. */
    public static Uri addContact(String given, String family, String number, int type) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, "phone");
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.GIVEN_NAME, given);
        values.put(StructuredName.FAMILY_NAME, family);
        resolver.insert(Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        return ContentUris.withAppendedId(Phone.CONTENT_URI, ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values)));
    }
}
