/*
 * Turns a JSON event into a typed Event in two passes. First it reads the JSON as the base Event
 * to learn its type name from the event field. It then looks that name up in a static table of
 * Event subclasses and reads the same JSON again into the subclass found. For an unknown name it
 * logs the name and returns the base Event from the first pass, so callers get an Event that may
 * be only the base type. The table is filled once in the static block and is only read after that.
 */
package de.velvitra.android.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import de.velvitra.android.api.model.events.CommentDeleteEvent;
import de.velvitra.android.api.model.events.CommentModifyEvent;
import de.velvitra.android.api.model.events.CommentNewEvent;
import de.velvitra.android.api.model.events.ConferenceJoinEvent;
import de.velvitra.android.api.model.events.ConferenceLeaveEvent;
import de.velvitra.android.api.model.events.ConferenceStartEvent;
import de.velvitra.android.api.model.events.ConferenceStatusEvent;
import de.velvitra.android.api.model.events.ConferenceStopEvent;
import de.velvitra.android.api.model.events.ConferenceUpdateEvent;
import de.velvitra.android.api.model.events.Event;
import de.velvitra.android.api.model.events.FaxConvertEvent;
import de.velvitra.android.api.model.events.FaxReportEvent;
import de.velvitra.android.api.model.events.ObjectDeleteEvent;
import de.velvitra.android.api.model.events.ObjectModifyEvent;
import de.velvitra.android.api.model.events.ObjectNewEvent;
import de.velvitra.android.api.model.events.ObjectShareEvent;
import de.velvitra.android.api.model.events.ObjectTagEvent;
import de.velvitra.android.api.model.events.ObjectUnshareEvent;
import de.velvitra.android.api.model.events.TagDeleteEvent;
import de.velvitra.android.api.model.events.TagModifyEvent;
import de.velvitra.android.api.model.events.TagNewEvent;
import de.velvitra.android.api.model.events.TrashPurgeEvent;
import de.velvitra.android.api.model.events.UserLinkDeleteEvent;
import de.velvitra.android.api.model.events.UserLinkNewEvent;
import de.velvitra.android.api.model.events.UserModifyEvent;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class EventConverter {

    /**
     * Keys are the type names sent in the event field, and each maps to the Event subclass that
     * holds that event's extra fields.
     */
    private static final Map<String, Class> EVENT_TYPE_MAPPING = new HashMap<>();

    static {
        EVENT_TYPE_MAPPING.put("user_link_new", UserLinkNewEvent.class);
        EVENT_TYPE_MAPPING.put("user_link_delete", UserLinkDeleteEvent.class);
        EVENT_TYPE_MAPPING.put("user_modify", UserModifyEvent.class);
        EVENT_TYPE_MAPPING.put("tag_new", TagNewEvent.class);
        EVENT_TYPE_MAPPING.put("tag_modify", TagModifyEvent.class);
        EVENT_TYPE_MAPPING.put("tag_delete", TagDeleteEvent.class);
        EVENT_TYPE_MAPPING.put("trash_purge", TrashPurgeEvent.class);
        EVENT_TYPE_MAPPING.put("object_new", ObjectNewEvent.class);
        EVENT_TYPE_MAPPING.put("object_modify", ObjectModifyEvent.class);
        EVENT_TYPE_MAPPING.put("object_delete", ObjectDeleteEvent.class);
        EVENT_TYPE_MAPPING.put("object_tag", ObjectTagEvent.class);
        EVENT_TYPE_MAPPING.put("object_share", ObjectShareEvent.class);
        EVENT_TYPE_MAPPING.put("object_unshare", ObjectUnshareEvent.class);
        EVENT_TYPE_MAPPING.put("comment_new", CommentNewEvent.class);
        EVENT_TYPE_MAPPING.put("comment_modify", CommentModifyEvent.class);
        EVENT_TYPE_MAPPING.put("comment_delete", CommentDeleteEvent.class);
        EVENT_TYPE_MAPPING.put("fax_report", FaxReportEvent.class);
        EVENT_TYPE_MAPPING.put("fax_convert", FaxConvertEvent.class);
        EVENT_TYPE_MAPPING.put("conference_start", ConferenceStartEvent.class);
        EVENT_TYPE_MAPPING.put("conference_stop", ConferenceStopEvent.class);
        EVENT_TYPE_MAPPING.put("conference_status", ConferenceStatusEvent.class);
        EVENT_TYPE_MAPPING.put("conference_update", ConferenceUpdateEvent.class);
        EVENT_TYPE_MAPPING.put("conference_join", ConferenceJoinEvent.class);
        EVENT_TYPE_MAPPING.put("conference_leave", ConferenceLeaveEvent.class);
    }

    /**
     * One Gson instance serves both passes of every convert call.
     */
    private Gson gson = new Gson();

    public EventConverter() {
    }

    /**
     * For example, an event field of "tag_new" gives a TagNewEvent built from the same json, while
     * an unlisted name such as "foo" gives the plain Event after an info log.
     */
    public Event convert(JsonElement json) {
        Event event = simpleConvert(json);

        // A missing event field leaves event.event null, and HashMap.get(null) returns null here,
        // so that case also takes the unknown branch.
        Class<? extends Event> eventType = EVENT_TYPE_MAPPING.get(event.event);
        if (eventType == null) {
            Timber.i("Unknown event type \"%s\"", event.event);
        } else {
            // The result replaces the first-pass object entirely, so nothing from the first pass
            // is carried over and every field is read again from json.
            event = gson.fromJson(json, eventType);
        }

        return event;
    }

    /**
     * Fills only the fields declared on Event, since Gson skips JSON keys that have no matching
     * field.
     */
    public Event simpleConvert(JsonElement json) {
        return gson.fromJson(json, Event.class);
    }
}
