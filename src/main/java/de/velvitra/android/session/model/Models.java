/*
 * Holds the models of one session. Five single models are built up front. Object, comment and
 * conference-member models are made on first request per uuid and then cached, so all callers
 * asking for the same uuid share one instance and its subscribers. invalidate() marks the models
 * it covers as dirty, so subscribed ones refetch.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.session.Session;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Models {
    private final Session session;

    private UserModel user;
    private PhoneNumberModel phoneNumbers;
    private TagsModel tags;
    private LinksModel links;
    private ObjectListModel objectList;

    private Map<UUID, ObjectModel> objectsMap = new HashMap<>();
    private Map<UUID, CommentsModel> commentsMap = new HashMap<>();
    private Map<UUID, ConferenceMembersModel> conferenceMembersMap = new HashMap<>();

    public Models(Session session) {
        this.session = session;

        user = new UserModel(session);
        phoneNumbers = new PhoneNumberModel(session);
        tags = new TagsModel(session);
        links = new LinksModel(session);
        objectList = new ObjectListModel(session);
    }

    public UserModel getUser() {
        return user;
    }

    public PhoneNumberModel getPhoneNumbers() {
        return phoneNumbers;
    }

    public TagsModel getTags() {
        return tags;
    }

    public LinksModel getLinks() {
        return links;
    }

    public ObjectListModel getObjectList() {
        return objectList;
    }

    /**
     * Returns the live cache map, so changes made through it alter which models getObject() finds.
     */
    public Map<UUID, ObjectModel> getObjects() {
        return objectsMap;
    }

    /**
     * The type is used only when the model is first created; a later call with the same uuid
     * returns the cached model whatever type it passes.
     */
    public ObjectModel getObject(UUID uuid, String type) {
        ObjectModel model = getExistingObject(uuid);

        if (model == null) {
            model = new ObjectModel(session, uuid, type);
            objectsMap.put(uuid, model);
        }

        return model;
    }

    public ObjectModel getExistingObject(UUID uuid) {
        return objectsMap.get(uuid);
    }

    public CommentsModel getComments(UUID uuid) {
        CommentsModel model = getExistingComments(uuid);

        if (model == null) {
            model = new CommentsModel(session, uuid);
            commentsMap.put(uuid, model);
        }

        return model;
    }

    public CommentsModel getExistingComments(UUID uuid) {
        return commentsMap.get(uuid);
    }

    public ConferenceMembersModel getConferenceMembers(UUID uuid) {
        ConferenceMembersModel model = getExistingConferenceMembers(uuid);
        if (model == null) {
            model = new ConferenceMembersModel(session, uuid);
            conferenceMembersMap.put(uuid, model);
        }

        return model;
    }

    public ConferenceMembersModel getExistingConferenceMembers(UUID uuid) {
        return conferenceMembersMap.get(uuid);
    }

    /**
     * Phone numbers and conference members are left out; the rest become dirty and, where they
     * have subscribers, start fetching at once.
     */
    public void invalidate() {
        user.invalidate();
        tags.invalidate();
        links.invalidate();
        objectList.invalidate();

        for (ObjectModel model : objectsMap.values()) {
            model.invalidate();
        }

        for (CommentsModel model : commentsMap.values()) {
            model.invalidate();
        }
    }
}
