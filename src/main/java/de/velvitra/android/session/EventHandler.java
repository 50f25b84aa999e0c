/*
 * Receives server events from an EventManager and turns each, by its name, into changes on the
 * shared Models. Some events only invalidate a cached model so it reloads. Others edit cached
 * lists, objects, comments or conference members in place and notify their listeners, or fetch a
 * full object through the session's service. Edits to the object list happen only when it is not
 * dirty and its tag, type and search state match the event, otherwise the list or object is
 * invalidated. Session and models must be set from outside, and events are dropped while models is
 * null. Session errors disable the manager and are passed on to the session.
 */
package de.velvitra.android.session;

import de.velvitra.android.api.ApiError;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Comment;
import de.velvitra.android.api.model.ConferenceMember;
import de.velvitra.android.api.model.ConferenceMembers;
import de.velvitra.android.api.model.GenericObject;
import de.velvitra.android.api.model.User;
import de.velvitra.android.api.model.events.CommentDeleteEvent;
import de.velvitra.android.api.model.events.CommentModifyEvent;
import de.velvitra.android.api.model.events.CommentNewEvent;
import de.velvitra.android.api.model.events.ConferenceJoinEvent;
import de.velvitra.android.api.model.events.ConferenceLeaveEvent;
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
import de.velvitra.android.session.model.CommentsModel;
import de.velvitra.android.session.model.ConferenceMembersModel;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.ObjectListModel;
import de.velvitra.android.session.model.ObjectModel;
import de.velvitra.android.session.model.UserModel;
import de.velvitra.android.util.UUIDMap;
import de.velvitra.android.util.lambda.Action1;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

public class EventHandler implements EventManager.Listener {

    /**
     * Used for object fetches in updateObject and for reporting session errors, so it must be set
     * before either happens.
     */
    private Session session;
    /**
     * While null, onEvent drops every event and onEventsOutOfSync does nothing.
     */
    private Models models;

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public void setModels(Models models) {
        this.models = models;
    }

    public Models getModels() {
        return models;
    }

    @Override
    public void onEvent(EventManager manager, Event event) {
        if (models == null)
            return;

        //noinspection ResourceType
        switch (event.event) {
        case "user_link_new":
            handle((UserLinkNewEvent) event);
            break;
        case "user_link_delete":
            handle((UserLinkDeleteEvent) event);
            break;
        case "user_modify":
            handle((UserModifyEvent) event);
            break;
        case "tag_new":
            handle((TagNewEvent) event);
            break;
        case "tag_modify":
            handle((TagModifyEvent) event);
            break;
        case "tag_delete":
            handle((TagDeleteEvent) event);
            break;
        case "trash_purge":
            handle((TrashPurgeEvent) event);
            break;
        case "object_modify":
            handle((ObjectModifyEvent) event);
            break;
        case "object_delete":
            handle((ObjectDeleteEvent) event);
            break;
        case "object_new":
            handle((ObjectNewEvent) event);
            break;
        case "object_tag":
            handle((ObjectTagEvent) event);
            break;
        case "object_share":
            handle((ObjectShareEvent) event);
            break;
        case "object_unshare":
            handle((ObjectUnshareEvent) event);
            break;
        case "comment_modify":
            handle((CommentModifyEvent) event);
            break;
        case "comment_delete":
            handle((CommentDeleteEvent) event);
            break;
        case "comment_new":
            handle((CommentNewEvent) event);
            break;
        case "fax_convert":
            handle((FaxConvertEvent) event);
            break;
        case "fax_report":
            handle((FaxReportEvent) event);
            break;
        case "conference_start":
            // conference start is ignored
            break;
        case "conference_status":
            handle((ConferenceStatusEvent) event);
            break;
        case "conference_update":
            handle((ConferenceUpdateEvent) event);
            break;
        case "conference_join":
            handle((ConferenceJoinEvent) event);
            break;
        case "conference_leave":
            handle((ConferenceLeaveEvent) event);
            break;
        case "conference_stop":
            handle((ConferenceStopEvent) event);
            break;
        default:
            Timber.d("Unhandled event: %s", event.event);
        }
    }

    @Override
    public void onEventsOutOfSync(EventManager manager) {
        // Throws away all cached state at once rather than patching it event by event.
        if (models != null)
            models.invalidate();
    }

    @Override
    public void onError(EventManager manager, Exception exception) {
        Timber.d(exception, "onError()");
        // Other exceptions and non-session API errors are only logged. A session error stops
        // further events first, then tells the session.
        if (exception instanceof ApiError) {
            ApiError error = (ApiError) exception;
            if (!error.isSessionError())
                return;
            manager.disable();
            session.error();
        }
    }

    private void handle(UserLinkNewEvent event) {
        models.getLinks().invalidate();
    }

    private void handle(UserLinkDeleteEvent event) {
        models.getLinks().invalidate();
    }

    private void handle(UserModifyEvent event) {
        models.getUser().invalidate();
    }

    private void handle(TagNewEvent event) {
        models.getTags().invalidate();
    }

    private void handle(TagModifyEvent event) {
        models.getTags().invalidate();
    }

    private void handle(TagDeleteEvent event) {
        models.getTags().invalidate();
    }

    /**
     * Acts only while the trash list is shown. The cached data of each listed object is dropped
     * before the list is cleared, because clearing removes the keys this loop reads.
     */
    private void handle(TrashPurgeEvent event) {
        if (trashListActive()) {
            ObjectListModel objectList = models.getObjectList();
            for (UUID uuid : objectList.getData().keySet()) {
                ObjectModel object = models.getObjects().get(uuid);
                if (object != null)
                    object.setData(null);
            }
            objectList.clearData();
        }
    }

    private void handle(ObjectModifyEvent event) {
        handleModifyObject(event.object, event.type);
    }

    /**
     * A listed object is removed. An unlisted one is fetched into the trash list only when that
     * list is shown, clean and matches the type, and the delete is not a purge. A cached object
     * then loses its data on a purge, or is invalidated otherwise.
     */
    private void handle(ObjectDeleteEvent event) {
        ObjectListModel objectList = models.getObjectList();
        if (objectList.contains(event.object)) {
            Timber.d("Removing %s %s from object list", event.type, event.object);
            objectList.getData().remove(event.object);
            objectList.notifyDataChanged();
        } else if (trashListActive() && !event.purge && !objectList.isDirty() &&
                   objectList.matchesTypeFilter(event.type)) {
            Timber.d("Adding %s %s to trash list", event.type, event.object);
            addObject(event.object, event.type);
        }

        ObjectModel object = models.getObjects().get(event.object);
        if (object != null) {
            if (event.purge) {
                Timber.d("Removing %s %s", event.type, event.object);
                object.setData(null);
            } else {
                Timber.d("Invalidating %s %s", event.type, event.object);
                object.invalidate();
            }
        }
    }

    /**
     * Dirtiness is not checked here; updateObject checks it again, with the filters, when the
     * fetched object arrives.
     */
    private void handle(ObjectNewEvent event) {
        ObjectListModel objectList = models.getObjectList();
        if (objectList.matchesTagFilter(event.tags) && objectList.matchesTypeFilter(event.type) &&
            !objectList.hasSearch()) {
            addObject(event.object, event.type);
        }
    }

    /**
     * The cached object's tags are replaced in place first, then the list is adjusted from the
     * removed and current tags.
     */
    private void handle(ObjectTagEvent event) {
        ObjectModel object = models.getObjects().get(event.object);
        if (object != null && object.getData() != null) {
            Timber.d("Updating tags of %s %s", event.type, event.object);
            object.getData().tags = event.tags;
            object.notifyDataChanged();
        }

        ObjectListModel objectList = models.getObjectList();
        // Losing a tag the filter matches removes the object from the list; remove() returns null
        // when it was not listed, and then no notification is sent.
        if (objectList.matchesTagFilter(event.deletedTags)) {
            Timber.d("Removing %s %s from object list", event.type, event.object);
            if (objectList.getData().remove(event.object) != null) {
                objectList.notifyDataChanged();
            }
        } else if (objectList.matchesTagFilter(event.tags) && !objectList.hasSearch() &&
                   objectList.matchesTypeFilter(event.type) && !objectList.isDirty()) {
            if (objectList.contains(event.object)) {
                Timber.d("Updating tags of %s %s in object list", event.type, event.object);
                objectList.getData().get(event.object).tags = event.tags;
                objectList.notifyDataChanged();
            } else {
                // An object that newly matches the filter is fetched in full, and updateObject
                // adds it to the list.
                updateObject(event.object, event.type);
            }
        }
    }

    private void handle(ObjectShareEvent event) {
        ObjectListModel objectList = models.getObjectList();
        // Same gate as a new object plus a clean list; the object is fetched and added.
        if (objectList.matchesTagFilter(event.tags) && !objectList.hasSearch() &&
            objectList.matchesTypeFilter(event.type) && !objectList.isDirty()) {
            addObject(event.object, event.type);
        }
    }

    /**
     * Removes the object from the list and drops its cached data, so no fetch is needed.
     */
    private void handle(ObjectUnshareEvent event) {
        ObjectListModel objectList = models.getObjectList();
        if (objectList.contains(event.object)) {
            // simply remove
            Timber.d("Removing %s %s from object list", event.type, event.object);
            objectList.getData().remove(event.object);
            objectList.notifyDataChanged();
        }

        ObjectModel object = models.getObjects().get(event.object);
        if (object != null) {
            Timber.d("Removing %s %s", event.type, event.object);
            object.setData(null);
        }
    }

    private void handle(CommentModifyEvent event) {
        // Only comment models that already exist are changed; a missing model or one without data
        // leaves the event unused.
        CommentsModel model = models.getExistingComments(event.object.object);
        if (model != null && model.getData() != null) {
            Comment comment = model.getData().get(event.comment);
            if (comment != null) {
                comment.text = event.text;
                model.notifyDataChanged();
            }
        }
    }

    /**
     * Notifies only when the comment was actually present.
     */
    private void handle(CommentDeleteEvent event) {
        CommentsModel model = models.getExistingComments(event.object.object);
        if (model != null && model.getData() != null) {
            Comment comment = model.getData().remove(event.comment);
            if (comment != null) {
                model.notifyDataChanged();
            }
        }
    }

    private void handle(CommentNewEvent event) {
        CommentsModel model = models.getExistingComments(event.object.object);
        if (model != null && model.getData() != null) {
            Comment comment = new Comment();
            comment.owner = event.owner;
            // local time in seconds
            comment.time = (new Date()).getTime() / 1000;
            comment.text = event.text;
            model.getData().putNewest(event.comment, comment);
            model.notifyDataChanged();
        }
    }

    /**
     * Fax conversion and fax reports are both handled as a change to the fax object.
     */
    private void handle(FaxConvertEvent event) {
        handleModifyObject(event.fax, "fax");
    }

    private void handle(FaxReportEvent event) {
        handleModifyObject(event.fax, "fax");
    }

    private void handle(ConferenceStatusEvent event) {
        ConferenceMembersModel members = models.getExistingConferenceMembers(event.conference);
        if (members != null) {
            // Replaces the whole member map with the one in the event.
            members.setData(event.members);
        }
    }

    private void handle(ConferenceUpdateEvent event) {
        ConferenceMembersModel members = models.getExistingConferenceMembers(event.conference);
        if (members != null) {
            // Only non-null fields of each update are copied, so an update carrying just mute=true
            // changes only mute. Members not already present are skipped, and listeners are
            // notified once after the whole loop.
            for (Map.Entry<UUID, ConferenceMember> entry : event.members.entrySet()) {
                ConferenceMember member = members.getData().get(entry.getKey());
                if (member != null) {
                    ConferenceMember update = entry.getValue();
                    if (update.phone != null)
                        member.phone = update.phone;
                    if (update.user != null)
                        member.user = update.user;
                    if (update.mute != null)
                        member.mute = update.mute;
                    if (update.deaf != null)
                        member.deaf = update.deaf;
                    if (update.talk != null)
                        member.talk = update.talk;
                    if (update.floor != null)
                        member.floor = update.floor;
                }
            }
            members.notifyDataChanged();
        }
    }

    private void handle(ConferenceJoinEvent event) {
        ConferenceMembersModel members = models.getExistingConferenceMembers(event.conference);
        if (members != null) {
            // Adds new members and replaces existing ones with the same UUID.
            members.getData().putAll(event.members);
            members.notifyDataChanged();
        }
    }

    private void handle(ConferenceLeaveEvent event) {
        ConferenceMembersModel members = models.getExistingConferenceMembers(event.conference);
        if (members != null) {
            // UUIDs not present are ignored.
            for (UUID uuid : event.members) {
                members.getData().remove(uuid);
            }
            members.notifyDataChanged();
        }

    }

    private void handle(ConferenceStopEvent event) {
        ConferenceMembersModel members = models.getExistingConferenceMembers(event.conference);
        if (members != null) {
            // Empties the members but keeps the model, so listeners see an empty conference.
            members.getData().clear();
            members.notifyDataChanged();
        }
    }

    /**
     * A listed object in a clean list is fetched again and replaced. Otherwise only the cached
     * object is invalidated, and the list is left as it is.
     */
    private void handleModifyObject(UUID uuid, String type) {
        ObjectListModel objectList = models.getObjectList();
        if (!objectList.isDirty() && objectList.contains(uuid)) {
            updateObject(uuid, type);
        } else {
            ObjectModel object = models.getObjects().get(uuid);
            if (object != null)
                object.invalidate();
        }
    }

    private void addObject(final UUID uuid, final String type) {
        updateObject(uuid, type);
    }

    /**
     * Fetches asynchronously. On success the full object goes into its object model, and the list
     * gets the object as newest only if it is still clean, unsearched and matching at that moment,
     * because it can change while the request is pending. A failed fetch or an unsupported type
     * invalidates the whole list.
     */
    private void updateObject(final UUID uuid, final String type) {
        final ObjectListModel objectList = models.getObjectList();
        try {
            Timber.d("Requesting %s %s", type, uuid);
            session.getService().getObject(uuid, type, new Action1<BaseObject>() {
                @Override
                public void call(BaseObject object) {
                    Timber.d("Updating %s %s", type, uuid);
                    models.getObject(uuid, type).setData(object);
                    if (!objectList.isDirty() && !objectList.hasSearch() &&
                        objectList.matchesTypeFilter(type) &&
                        objectList.matchesTagFilter(object.tags)) {
                        objectList.getData().putNewest(uuid, GenericObject.fromObject(object));
                        objectList.notifyDataChanged();
                    }
                }
            }, new Action1<Exception>() {
                @Override
                public void call(Exception error) {
                    Timber.d("Error receiving %s %s", type, uuid);
                    objectList.invalidate();
                }
            });
        } catch (UnsupportedOperationException e) {
            Timber.d("Unknown object type %s", type);
            objectList.invalidate();
        }
    }

    /**
     * True only when user data is loaded with a trash tag, the list is clean, and the list's tag
     * filter matches that trash tag.
     */
    private boolean trashListActive() {
        UserModel user = models.getUser();
        ObjectListModel objectList = models.getObjectList();

        return user.hasData() && !objectList.isDirty() &&
               user.getData().tagTrash != null &&
               objectList.matchesTagFilter(user.getData().tagTrash);
    }

}
