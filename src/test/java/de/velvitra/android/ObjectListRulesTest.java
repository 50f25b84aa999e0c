/*
 * Exercises the session's object list model, the event handler and the event manager without going
 * through the list screen. The model test adds objects on the test server and calls the model's
 * filter and paging methods directly. The handler test cuts the live listener and feeds converted
 * JSON events to its own EventHandler, checking the list after each kind. The cursor test runs a
 * separate EventManager against the server and records every callback as a string, so the order
 * can be compared at the end.
 */
package de.velvitra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;

import de.velvitra.android.api.EventConverter;
import de.velvitra.android.api.model.User;
import de.velvitra.android.api.model.events.Event;
import de.velvitra.android.session.EventHandler;
import de.velvitra.android.session.EventManager;
import de.velvitra.android.session.ServiceManager;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.ObjectListModel;
import de.velvitra.android.ui.activities.ObjectListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the object list: the model's filters and paging, the event handler and the event cursor. */
@RunWith(RobolectricTestRunner.class)
public class ObjectListRulesTest {

    /**
     * Ids of two seeded faxes, taken from ObjectListTest.
     */
    static final UUID FAX1 = UUID.fromString(ObjectListTest.FAX1), FAX2 = UUID.fromString(ObjectListTest.FAX2);

    @Rule
    public AppRule app = new AppRule("data/app.json");

    @Test
    public void modelFiltersAndPages() {
        // 25 extra recordings fill more than the first chunk, so the first load leaves the model
        // incomplete.
        for (int i = 0; i < 25; i++)
            app.server.addObject("{\"type\":\"recording\",\"owner\":\"alice\",\"time\":" + (1700000000 + i) + ",\"tags\":[\"alice:all\"]}");
        app.login("alice", "alice-secret");
        ObjectListModel model = SessionManager.getSession().getModels().getObjectList();
        app.waitFor(() -> model.getData().size() == 25 && !model.hasRunningRequest());
        assertFalse(model.isComplete());
        UUID all = model.getTagFilter(), other = UUID.randomUUID();
        // The tag filter matches when any tag in the given list is the filter tag.
        assertTrue(model.matchesTagFilter(Arrays.asList(other, all)));
        assertFalse(model.matchesTagFilter(Arrays.asList(other)));
        assertTrue(model.matchesTypeFilter("conference"));

        // A second chunk loads the rest, 31 objects in all, and completes the model.
        model.requestChunk();
        app.waitFor(() -> model.getData().size() == 31);
        assertTrue(model.isComplete());

        model.setTypeFilter("fax");
        // A fax type filter reloads the list down to three faxes.
        app.waitFor(() -> model.getData().size() == 3 && model.isComplete());
        assertFalse(model.matchesTypeFilter("recording"));
        // Setting the same type and the same tag again leaves the version unchanged.
        int version = model.getVersion();
        model.setTypeFilter("fax");
        model.setTagFilter(all);
        assertEquals(version, (int) model.getVersion());

        // With no tag filter the model is complete and empty at once, with no request running.
        model.setTagFilter(null);
        assertTrue(model.isComplete() && model.getData().isEmpty() && !model.hasRunningRequest());
    }

    @Test
    public void eventHandlerAppliesEachKindToTheList() throws Exception {
        ObjectListActivity activity = app.login("alice", "alice-secret");
        Session session = SessionManager.getSession();
        // Only the events given here reach the models.
        session.getEventManager().clearListener();
        // A separate handler bound to the session's models, so an event applies only when this
        // test passes it in.
        EventHandler handler = new EventHandler();
        handler.setSession(session);
        handler.setModels(session.getModels());
        ObjectListModel list = session.getModels().getObjectList();
        User user = session.getModels().getUser().getData();
        EventConverter converter = new EventConverter();

        // The trash view starts out empty.
        activity.setSelectedTag(user.tagTrash);
        app.waitFor(() -> list.isComplete() && list.getData().isEmpty());
        // Deleting FAX1 on the server moves it to the trash, and the non-purge delete event then
        // makes the trash list load it.
        AppRule.call("DELETE", "/api/fax/" + FAX1, null, AppRule.session("alice", "alice-secret"));
        handler.onEvent(null, converter.convert(JsonParser.parseString("{\"id\":1,\"event\":\"object_delete\",\"object\":\"" + FAX1 + "\",\"type\":\"fax\",\"purge\":false}")));
        app.waitFor(() -> list.contains(FAX1));
        // trash_purge empties the trash list at once, with no wait.
        handler.onEvent(null, converter.convert(JsonParser.parseString("{\"id\":2,\"event\":\"trash_purge\"}")));
        assertTrue(list.getData().isEmpty());
        // a tag event for the purged object, whose cached data is gone, changes nothing
        handler.onEvent(null, converter.convert(JsonParser.parseString("{\"id\":3,\"event\":\"object_tag\",\"object\":\"" + FAX1
            + "\",\"type\":\"fax\",\"tags\":[],\"deleted_tags\":[]}")));
        assertTrue(list.getData().isEmpty());

        // Back in the all view, an object_tag event that removes the all tag takes FAX2 out of the
        // list locally.
        activity.setSelectedTag(user.tagAll);
        app.waitFor(() -> list.contains(FAX2) && !list.hasRunningRequest());
        handler.onEvent(null, converter.convert(JsonParser.parseString("{\"id\":3,\"event\":\"object_tag\",\"object\":\"" + FAX2
            + "\",\"type\":\"fax\",\"tags\":[],\"deleted_tags\":[\"" + user.tagAll + "\"]}")));
        assertFalse(list.contains(FAX2));

        activity.setTypeFilter("fax");
        // The fax taken out above by the event is still tagged on the server.
        app.waitFor(() -> list.isComplete() && list.getData().size() == 2);
        String recording = app.server.addObject("{\"type\":\"recording\",\"owner\":\"alice\",\"tags\":[\"alice:all\"]}");
        String fax = app.server.addObject("{\"type\":\"fax\",\"owner\":\"alice\",\"tags\":[\"alice:all\"]}");
        // Both new objects carry the all tag, but under the fax filter only the fax joins the
        // list.
        for (String[] added : new String[][]{{recording, "recording"}, {fax, "fax"}})
            handler.onEvent(null, converter.convert(JsonParser.parseString("{\"id\":4,\"event\":\"object_new\",\"object\":\"" + added[0]
                + "\",\"type\":\"" + added[1] + "\",\"tags\":[\"" + user.tagAll + "\"]}")));
        app.waitFor(() -> list.contains(UUID.fromString(fax)));
        assertFalse(list.contains(UUID.fromString(recording)));

        // A user_modify event reloads the user, which shows as a higher version.
        int version = session.getModels().getUser().getVersion();
        handler.onEvent(null, converter.convert(JsonParser.parseString("{\"id\":5,\"event\":\"user_modify\"}")));
        app.waitFor(() -> session.getModels().getUser().getVersion() > version);
        // Out of sync clears the list and starts a reload at once; the reload brings back FAX2,
        // FAX3 and the new fax.
        handler.onEventsOutOfSync(null);
        assertTrue(list.getData().isEmpty() && list.hasRunningRequest());
        app.waitFor(() -> list.getData().size() == 3 && list.contains(FAX2));
    }

    @Test
    public void eventCursorDeliversInOrderAndDetectsOutOfSync() throws Exception {
        // Sessions for both users: bruno makes the changes, and alice's cursor reads the events
        // they cause.
        String alice = AppRule.session("alice", "alice-secret"), bruno = AppRule.session("bruno", "bruno-secret");
        // A standalone ServiceManager and EventManager, separate from any logged-in session.
        ServiceManager services = new ServiceManager(app.server.baseUrl());
        services.setSessionId(alice);
        EventManager events = new EventManager(services);
        List<String> seen = new ArrayList<>();
        events.setListener(new EventManager.Listener() {
            @Override public void onError(EventManager manager, Exception error) { seen.add("error " + error); }
            @Override public void onEvent(EventManager manager, Event event) { seen.add(event.id + " " + event.event); }
            @Override public void onEventsOutOfSync(EventManager manager) { seen.add("out of sync"); }
        });
        // Reading starts at event 1, so bruno's first rename arrives as event 1.
        events.setNextEvent(1);
        String rename = "{\"description\":\"Contract signed\"}";
        AppRule.call("POST", "/api/fax/" + FAX2, rename, bruno);
        events.enable();
        app.waitFor(() -> seen.size() == 1);
        events.disable();
        // This rename is made while the manager is disabled, and the wait shows it still reaches
        // the listener as event 2.
        AppRule.call("POST", "/api/fax/" + FAX2, rename, bruno);
        app.waitFor(() -> seen.size() == 2);
        // Moving the cursor to 9 brings an out-of-sync callback instead of events.
        events.setNextEvent(9);
        events.enable();
        app.waitFor(() -> seen.size() == 3);
        assertEquals(Arrays.asList("1 object_modify", "2 object_modify", "out of sync"), seen);

        // Ending alice's session on the server makes the next poll fail, with no-session in the
        // error text.
        AppRule.call("DELETE", "/api/session", null, alice);
        app.waitFor(() -> seen.size() == 4);
        assertTrue(seen.get(3), seen.get(3).contains("no-session"));
    }
}
