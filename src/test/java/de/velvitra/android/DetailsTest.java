/*
 * Robolectric tests of the details screen itself for each object type: the fields shown, changes
 * to tags and the description, deletion, fax download, calls, and recording playback. Tests log in
 * through open() and reach a screen through tap(), which waits for the list adapter to contain the
 * UUID and for the content view to be visible. Menu actions go through menu() and select(), which
 * build and dispatch the options menu as the action bar does. Server state is read with call() and
 * get(). Outside apps are registered with handler() and filter(), and playback binds the screen to
 * a MediaPlayerService built by mediaPlayerService().
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.velvitra.android.media.MediaPlayerService;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.ObjectModel;
import de.velvitra.android.ui.activities.DetailsActivity;
import de.velvitra.android.ui.activities.ObjectListActivity;
import de.velvitra.android.ui.adapters.ExtendedObjectListAdapter;
import de.velvitra.android.ui.adapters.TagListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * UUID strings of objects that data/app.json must contain, matched against adapter items after
     * parsing.
     */
    static final String FAX = "fa000000-0000-4000-8000-000000000001";
    static final String BRUNOS_FAX = "fa000000-0000-4000-8000-000000000003";
    static final String SHARED_FAX = "fa000000-0000-4000-8000-000000000002";
    static final String RECORDING = "4ec00000-0000-4000-8000-000000000001";
    static final String CONFERENCE = "c0f00000-0000-4000-8000-000000000001";
    static final String CONTACT = "c0000000-0000-4000-8000-000000000001";

    @Rule
    public AppRule app = new AppRule("data/app.json");

    /** Taps the object's row in the list on top; returns the details screen. */
    DetailsActivity tap(String uuid) {
        ListView list = app.view(android.R.id.list);
        UUID id = UUID.fromString(uuid);
        // A one-element array, so that the lambda can write the position; the loop keeps the last
        // match.
        int[] row = {-1};
        app.waitFor(() -> {
            ExtendedObjectListAdapter adapter = (ExtendedObjectListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) if (id.equals(adapter.getItem(i))) row[0] = i;
            return row[0] >= 0;
        });
        // A null view is passed, which works only while the click handler relies on the position
        // alone.
        list.performItemClick(null, row[0], row[0]);
        // Waiting for the content view makes sure the object's data has loaded, not just that the
        // activity started.
        app.waitFor(() -> app.top() instanceof DetailsActivity && app.view(R.id.content).getVisibility() == View.VISIBLE);
        app.device.settle();
        return (DetailsActivity) app.top();
    }

    DetailsActivity open(String user, String uuid) {
        app.login(user, user + "-secret");
        return tap(uuid);
    }

    String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** The options menu as the action bar builds it. */
    static RoboMenu menu(Activity activity) {
        // onCreatePanelMenu and then onPreparePanel, in that order, so that items hidden or
        // retitled while preparing come out as the user sees them.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /**
     * Prefix matching lets "Down" find the download item both as "Download" and as "Downloading
     * 25%"; gives null when no title matches.
     */
    static MenuItem item(RoboMenu menu, String title) {
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().startsWith(title)) return menu.getItem(i);
        return null;
    }

    static void select(Activity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    }

    /**
     * Always reads as alice, parsing the whole response as a JSON object.
     */
    static JsonObject get(String path) {
        return JsonParser.parseString(call("alice", path)).getAsJsonObject();
    }

    /** Registers a stand-in activity for an intent filter, e.g. a dialer or a PDF viewer. */
    static void handler(IntentFilter filter) {
        // One component serves every filter; addActivityIfNotPresent avoids adding it twice, while
        // each call adds one more filter.
        ComponentName viewer = new ComponentName("other.app", Activity.class.getName());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void detailsOfEachType() throws Exception {
        // Opening an unread fax removes the user's unread tag on the server: present before
        // opening, gone afterwards.
        String unread = get("/api/user").getAsJsonObject("user").get("tag_unread").getAsString();
        assertTrue(get("/api/fax/" + FAX).toString().contains(unread));
        DetailsActivity details = open("alice", FAX);
        assertEquals("March invoice", details.getTitle().toString());
        assertTrue(text(R.id.faxDetails), text(R.id.faxDetails).startsWith("2 pages – "));
        assertEquals(View.VISIBLE, app.view(R.id.backgroundPreview).getVisibility());
        assertEquals("1 fax report", text(R.id.faxReportsHeader));
        assertTrue(text(R.id.fax_report_receiver).contains("30 123456"));
        assertEquals("1 comment", text(R.id.commentsHeader));
        assertFalse(get("/api/fax/" + FAX).toString().contains(unread));
        // The tag count fills in later than the rest, so it is polled.
        app.waitFor(() -> text(R.id.tagsTitle).equals("2 tags"));

        app.device.back();
        // The player service is bound before the recording opens, because the recording's controls
        // bind to it.
        mediaPlayerService();
        tap(RECORDING);
        assertTrue(text(R.id.recordingFrom), text(R.id.recordingFrom).contains("40 555123"));
        assertFalse(text(R.id.recordingDate).isEmpty());

        app.device.back();
        tap(CONFERENCE);
        assertEquals("4711", text(R.id.conferencePin));
        assertEquals("1 share", text(R.id.sharesHeader));
        assertEquals(2, ((ViewGroup) app.view(R.id.conferenceNumbersView)).getChildCount());
        ViewGroup members = app.view(R.id.conferenceMembersView);
        // Members load asynchronously, so the test waits until all three rows exist.
        app.waitFor(() -> members.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) names.add(((TextView) members.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        assertTrue(names.toString(), names.contains("Bruno Berger") && names.contains("Alice Adler"));
        // All hang up while nobody here follows the conference; opened again, it shows nobody.
        app.device.back();
        ObjectModel model = SessionManager.getSession().getModels().getExistingObject(UUID.fromString(CONFERENCE));
        // Kept by reference: the addObject below replaces the conference on the server, and the
        // model counts as updated once getData returns a different object.
        Object before = model.getData();
        app.server.addObject("{\"uuid\":\"" + CONFERENCE + "\",\"type\":\"conference\",\"owner\":\"alice\",\"time\":1712476800,"
            + "\"tags\":[\"alice:all\",\"bruno:share_read\"],\"description\":\"Weekly team call\",\"active\":true,"
            + "\"pin\":\"4711\",\"phone\":[\"+4930123459\",\"+4989123459\"]}");
        app.waitFor(() -> model.getData() != before);
        // Opened again after the update, the member list holds a single "nobody" text.
        tap(CONFERENCE);
        ViewGroup nobody = app.view(R.id.conferenceMembersView);
        app.waitFor(() -> nobody.getChildCount() == 1 && nobody.getChildAt(0) instanceof TextView
            && ((TextView) nobody.getChildAt(0)).getText().toString().equals("Nobody is in this conference"));
        // Deactivating the conference while its screen is open switches that text.
        AppRule.call("POST", "/api/conference/" + CONFERENCE, "{\"active\":false}", AppRule.session("alice", "alice-secret"));
        app.waitFor(() -> nobody.getChildCount() == 1 && nobody.getChildAt(0) instanceof TextView
            && ((TextView) nobody.getChildAt(0)).getText().toString().equals("This conference is not active"));

        // The list shows no contact rows; a contact opens through the same entry point.
        app.device.back();
        ((ObjectListActivity) app.top()).onObjectClicked(UUID.fromString(CONTACT), "contact");
        app.waitFor(() -> app.top() instanceof DetailsActivity && app.view(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Hanna Berg", app.top().getTitle().toString());
    }

    @Test
    public void changeTags() throws Exception {
        // On a fax that is only shared with this user, the tags card gives a toast and opens no
        // dialog.
        open("bruno", SHARED_FAX);
        app.click(R.id.tagsCard);
        assertEquals("You may not change the tags of this object", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        app.device.back();
        tap(BRUNOS_FAX);
        app.click(R.id.tagsCard);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        TagListAdapter adapter = (TagListAdapter) list.getAdapter();
        UUID suppliers = UUID.fromString("7a900000-0000-4000-8000-000000000003");
        int[] row = {-1};
        // The tag assignments load after the dialog shows, so this waits until the known tag's row
        // exists and is checked.
        app.waitFor(() -> {
            for (int i = 0; i < adapter.getCount(); i++) if (suppliers.equals(adapter.getUUID(i))) row[0] = i;
            return row[0] >= 0 && list.isItemChecked(row[0]);
        });
        // The first click unchecks the tag and removes it on the server; the second adds it back;
        // getChildAt(row) assumes that the list starts at position 0.
        list.performItemClick(list.getChildAt(row[0]), row[0], row[0]);
        app.waitFor(() -> !call("bruno", "/api/fax/" + BRUNOS_FAX).contains(suppliers.toString()));
        list.performItemClick(list.getChildAt(row[0]), row[0], row[0]);
        app.waitFor(() -> call("bruno", "/api/fax/" + BRUNOS_FAX).contains(suppliers.toString()));
    }

    /**
     * Turns checked exceptions into unchecked ones, so it can be used inside waitFor lambdas; each
     * call opens a new session for the user.
     */
    static String call(String user, String path) {
        try {
            return AppRule.call("GET", path, null, AppRule.session(user, user + "-secret"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void renameAndDelete() throws Exception {
        // Here alice may not change the description, so a toast shows instead of a dialog.
        DetailsActivity details = open("alice", BRUNOS_FAX);
        select(details, menu(details).findItem(R.id.action_change_description));
        assertEquals("You may not change the description of this object", ShadowToast.getTextOfLatestToast());

        app.device.back();
        DetailsActivity fax = tap(FAX);
        select(fax, menu(fax).findItem(R.id.action_change_description));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        app.device.settle();
        ((android.widget.EditText) shadowOf(dialog).getView()).setText("April invoice");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor(() -> call("alice", "/api/fax/" + FAX).contains("April invoice"));
        // The title changes only after the server has taken the new description.
        app.waitFor(() -> fax.getTitle().toString().equals("April invoice"));

        // Deleting closes the screen and moves the object to the user's trash tag, so it can still
        // be fetched.
        select(fax, menu(fax).findItem(R.id.action_delete_object));
        app.device.settle();
        assertTrue(app.top() instanceof ObjectListActivity);
        String trash = get("/api/user").getAsJsonObject("user").get("tag_trash").getAsString();
        app.waitFor(() -> call("alice", "/api/fax/" + FAX).contains(trash));
    }

    @Test
    public void downloadFax() throws Exception {
        // Maps "pdf" to application/pdf and registers a viewer, so that the finished download can
        // be opened.
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        handler(filter(Intent.ACTION_VIEW, null, "application/pdf"));
        DetailsActivity details = open("alice", FAX);
        select(details, item(menu(details), "Download"));

        ShadowDownloadManager dm = shadowOf((DownloadManager) details.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        // Request ids are not known in advance, so this scans upward from 0; the count checked
        // above is 1, so it stops at that request.
        long id = 0;
        while (dm.getRequest(id) == null) id++;
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(dm.getRequest(id));
        // The name is the title in lower case with a dash for the space, then the UUID: "March
        // invoice" gives "march-invoice-<uuid>.pdf".
        String name = "march-invoice-" + FAX + ".pdf";
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/Download/velvitra/" + name));
        Uri source = request.getUri();
        assertTrue(source.toString(), source.getPath().equals("/api/fax/" + FAX + "/" + name) && source.getQueryParameter("did") != null);
        // Fetched with no session, the source URL still returns PDF data, so its query is enough
        // on its own.
        assertTrue(AppRule.call("GET", source.getPath() + "?" + source.getQuery(), null, null).startsWith("%PDF"));

        // 50 of 200 bytes gives 25%, which appears in the menu title once the main looper has run
        // for 300 ms.
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        RoboMenu menu = menu(details);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Downloading 25%", item(menu, "Down").getTitle().toString());

        // Once the download succeeds, the screen starts ACTION_VIEW on the destination with the
        // PDF type.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        app.waitFor(() -> Intent.ACTION_VIEW.equals(app.top().getIntent().getAction()));
        Intent view = app.top().getIntent();
        assertEquals("application/pdf", view.getType());
        assertEquals(request.getDestination(), view.getData());
    }

    static IntentFilter filter(String action, String scheme, String type) throws Exception {
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity only resolve to activities whose filter has
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        return filter;
    }

    @Test
    public void callConferenceAndCaller() throws Exception {
        handler(filter(Intent.ACTION_CALL, "tel", null));
        mediaPlayerService();
        DetailsActivity details = open("alice", CONFERENCE);
        // Calling a conference dials its first number.
        select(details, item(menu(details), "Call"));
        app.device.settle();
        assertEquals(Intent.ACTION_CALL, app.top().getIntent().getAction());
        assertEquals("tel:+4930123459", app.top().getIntent().getDataString());

        // The first back leaves the dialer and the second leaves the details screen.
        app.device.back();
        app.device.back();
        details = tap(RECORDING);
        select(details, item(menu(details), "Call"));
        app.device.settle();
        // For a recording, Call dials the number the recording came from.
        assertEquals("tel:+4940555123", app.top().getIntent().getDataString());
    }

    /** The player service as the device binds it for a recording's controls. */
    static MediaPlayerService mediaPlayerService() {
        Context context = RuntimeEnvironment.getApplication();
        // Registering the binder of this instance makes the screen's bindService connect to it, so
        // the test can query isPlaying on the same object.
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName(context, MediaPlayerService.class), service.onBind(new Intent()));
        return service;
    }

    @Test
    public void playRecording() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayerService service = mediaPlayerService();
        List<DataSource> played = new ArrayList<>();
        // Records every source the player opens, and each one reports a length of 5500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(5500, 0);
        });
        open("alice", RECORDING);

        app.click(R.id.mediaPlayerPlayPauseButton);
        app.waitFor(service::isPlaying);
        // The URL is read from DataSource's private field; fetched with no session, it returns
        // RIFF audio data.
        String url = org.robolectric.util.ReflectionHelpers.getField(played.get(0), "dataSource");
        assertTrue(url, url.contains("/api/recording/" + RECORDING + "/") && url.contains("dkey="));
        assertTrue(AppRule.call("GET", url.substring(url.indexOf("/api")), null, null).startsWith("RIFF"));

        // After 2100 ms: played 2100 ms shows as 00:02, and 5500 − 2100 = 3400 ms remaining shows
        // as -00:03, both whole seconds rounded down.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("00:02", text(R.id.mediaPlayerPlayed));
        assertEquals("-00:03", text(R.id.mediaPlayerRemaining));
        app.click(R.id.mediaPlayerPlayPauseButton);
        assertFalse(service.isPlaying());
        app.click(R.id.mediaPlayerPlayPauseButton);
        assertTrue(service.isPlaying());

        SeekBar seekBar = app.view(R.id.mediaPlayerSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Start, set progress and stop mirror a drag, so the seek to 4000 ms shows as 00:04.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(4000);
        listener.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("00:04", text(R.id.mediaPlayerPlayed));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audio.isSpeakerphoneOn());
        app.click(R.id.mediaPlayerSpeakerButton);
        assertTrue(audio.isSpeakerphoneOn());

        // It plays to its end under the comments screen; back on the recording, play starts it anew.
        app.click(R.id.commentsCard);
        // After the seek to about 4200 ms, another 2000 ms passes the 5500 ms end, so playback
        // stops.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(service.isPlaying());
        app.device.back();
        app.click(R.id.mediaPlayerPlayPauseButton);
        app.waitFor(service::isPlaying);

        // Leaving the details screen keeps playback running as a foreground service with a
        // notification.
        app.device.back();
        assertTrue(app.top() instanceof ObjectListActivity);
        assertTrue(service.isPlaying());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);

        // A player error releases the player.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(service, "player");
        shadowOf(player).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
