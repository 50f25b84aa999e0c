/*
 * Part of the stand-in for the velvitra REST API server (not part of the app): its in-memory data.
 */
package de.velvitra.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the velvitra server's data (part of the API stand-in, see ApiServer): users, tags,
 * objects, comments, invitations, sessions and their event queues, loaded from the JSON data file
 * and changed only through the API. Callers hold this object's monitor.
 */
final class State {

    static final String[] SYSTEM = {"inbox", "outbox", "all", "shared", "unread", "trash"};
    static final String[] SHARES = {"share_read", "share_write", "share_propagate"};
    /** User data keys that GET /api/user does not show. */
    static final String[] PRIVATE = {"password", "pin", "picture", "phone", "registration_ids", "fax_header", "fax_ident"};
    static final int MAX_EVENTS = 500;

    static final class User {
        String uuid;
        JsonObject data;
        final Map<String, String> tags = new LinkedHashMap<>();
        final Set<String> links = new LinkedHashSet<>();
        final List<String> regIds = new ArrayList<>();
    }

    static final class Tag {
        String uuid, owner, kind, label;
        boolean foreignUse;
        final Map<String, Integer> policy = new LinkedHashMap<>();
    }

    static final class Obj {
        String uuid, type, owner, pdf, wav;
        long time;
        final Set<String> tags = new LinkedHashSet<>();
        JsonObject body;
        List<String> pages = new ArrayList<>();
        JsonObject members = new JsonObject();
    }

    static final class Comment {
        String uuid, object, owner, text;
        long time;
    }

    static final class Session {
        String sid, did;
        User user;
        final ArrayDeque<JsonObject> events = new ArrayDeque<>();
        int first = 1, next = 1;
        final Set<String> conferences = new HashSet<>();
    }

    static final class Invitation {
        String owner;
        Long expire;
        boolean oneTime;
    }

    /** An API error: the status word of the answer, and the HTTP code (200 for API calls). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(String status) { this(status, 200); }

        Fail(String status, int code) {
            super(status, null, false, false);
            this.code = code;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Tag> tags = new LinkedHashMap<>();
    final Map<String, Obj> objects = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Invitation> invitations = new LinkedHashMap<>();
    /** Pending link requests as "from>to". */
    final Set<String> pending = new HashSet<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final long faxStepMillis, conferenceMillis;
    final String gcmSenderId;
    final JsonObject faxResults;

    State(JsonObject d) {
        faxStepMillis = d.has("fax_step_millis") ? d.get("fax_step_millis").getAsLong() : 1000;
        conferenceMillis = d.has("conference_status_millis") ? d.get("conference_status_millis").getAsLong() : 200;
        gcmSenderId = d.has("gcm_sender_id") ? d.get("gcm_sender_id").getAsString() : "0";
        faxResults = d.has("fax_send_results") ? d.getAsJsonObject("fax_send_results") : new JsonObject();
        for (JsonElement e : d.getAsJsonArray("users")) {
            User u = new User();
            u.data = e.getAsJsonObject().deepCopy();
            u.uuid = uuid(u.data.remove("uuid").getAsString());
            if (u.data.has("registration_ids"))
                for (JsonElement r : u.data.getAsJsonArray("registration_ids")) u.regIds.add(r.getAsString());
            for (String kind : concat(SYSTEM, SHARES)) {
                JsonElement given = u.data.remove(kind.startsWith("share_") ? kind : "tag_" + kind);
                Tag t = new Tag();
                t.uuid = given != null ? uuid(given.getAsString())
                        : UUID.nameUUIDFromBytes((u.uuid + ":" + kind).getBytes(StandardCharsets.UTF_8)).toString();
                t.owner = u.uuid;
                t.kind = t.label = kind;
                t.foreignUse = kind.startsWith("share_");
                if (t.foreignUse) t.policy.put(u.uuid, kind.equals("share_read") ? 1 : kind.equals("share_write") ? 2 : 3);
                tags.put(t.uuid, t);
                u.tags.put(kind, t.uuid);
            }
            users.put(u.uuid, u);
        }
        for (JsonElement e : array(d, "links")) {
            JsonArray pair = e.getAsJsonArray();
            link(user(pair.get(0).getAsString()), user(pair.get(1).getAsString()));
        }
        for (Map.Entry<String, JsonElement> e : object(d, "tags").entrySet()) {
            JsonObject j = e.getValue().getAsJsonObject();
            Tag t = new Tag();
            t.uuid = uuid(e.getKey());
            t.owner = ref(j.get("owner").getAsString());
            t.label = j.get("label").getAsString();
            t.foreignUse = j.has("foreign_use") && j.get("foreign_use").getAsBoolean();
            for (Map.Entry<String, JsonElement> p : object(j, "policy").entrySet())
                t.policy.put(ref(p.getKey()), p.getValue().getAsInt());
            tags.put(t.uuid, t);
        }
        for (Map.Entry<String, JsonElement> e : object(d, "objects").entrySet())
            addObject(e.getKey(), e.getValue().getAsJsonObject());
        for (Map.Entry<String, JsonElement> e : object(d, "comments").entrySet()) {
            JsonObject j = e.getValue().getAsJsonObject();
            Comment c = new Comment();
            c.uuid = uuid(e.getKey());
            c.object = uuid(j.get("object").getAsString());
            c.owner = ref(j.get("owner").getAsString());
            c.time = j.has("time") ? j.get("time").getAsLong() : now();
            c.text = j.get("text").getAsString();
            comments.put(c.uuid, c);
        }
        for (Map.Entry<String, JsonElement> e : object(d, "invitations").entrySet()) {
            JsonObject j = e.getValue().getAsJsonObject();
            Invitation i = new Invitation();
            i.owner = ref(j.get("owner").getAsString());
            i.expire = j.has("expire") ? j.get("expire").getAsLong() : null;
            i.oneTime = j.has("one-time") && j.get("one-time").getAsBoolean();
            invitations.put(e.getKey(), i);
        }
    }

    /** Adds an object given in the data file's format; "uuid" may name its key. */
    Obj addObject(String id, JsonObject given) {
        JsonObject j = given.deepCopy();
        Obj o = new Obj();
        o.uuid = uuid(id);
        o.type = j.remove("type").getAsString();
        o.owner = ref(j.remove("owner").getAsString());
        JsonElement time = j.remove("time");
        o.time = time != null ? time.getAsLong() : now();
        for (JsonElement t : array(j, "tags")) o.tags.add(tagRef(t.getAsString()));
        j.remove("tags");
        JsonElement f = j.remove("pdf");
        o.pdf = f == null ? null : f.getAsString();
        f = j.remove("wav");
        o.wav = f == null ? null : f.getAsString();
        for (JsonElement p : array(j, "pages")) o.pages.add(p.getAsString());
        j.remove("pages");
        if (j.has("members")) o.members = j.remove("members").getAsJsonObject();
        for (Map.Entry<String, JsonElement> m : o.members.entrySet()) {
            JsonObject member = m.getValue().getAsJsonObject();
            if (member.has("user")) member.addProperty("user", ref(member.get("user").getAsString()));
        }
        o.body = j;
        if (!users.containsKey(o.owner)) throw new IllegalArgumentException("unknown owner of " + id);
        objects.put(o.uuid, o);
        normalize(o);
        return o;
    }

    // ---- references, lookups and rules

    static long now() { return System.currentTimeMillis() / 1000; }

    static String uuid(String s) {
        try {
            return UUID.fromString(s).toString();
        } catch (IllegalArgumentException e) {
            throw new Fail("not-found");
        }
    }

    static String[] concat(String[] a, String[] b) {
        String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static JsonArray array(JsonObject j, String key) {
        return j.has(key) ? j.getAsJsonArray(key) : new JsonArray();
    }

    static JsonObject object(JsonObject j, String key) {
        return j.has(key) ? j.getAsJsonObject(key) : new JsonObject();
    }

    static String str(JsonObject j, String key) {
        return j != null && j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : null;
    }

    User byName(String name) {
        for (User u : users.values()) if (name.equals(str(u.data, "username"))) return u;
        return null;
    }

    /** A user given by username or uuid. */
    String ref(String s) {
        User u = byName(s);
        return u != null ? u.uuid : uuid(s);
    }

    User user(String ref) {
        User u = users.get(ref(ref));
        if (u == null) throw new IllegalArgumentException("unknown user " + ref);
        return u;
    }

    /** A tag given by uuid or as "username:kind" for system and share tags. */
    String tagRef(String s) {
        int colon = s.indexOf(':');
        if (colon > 0 && byName(s.substring(0, colon)) != null)
            return byName(s.substring(0, colon)).tags.get(s.substring(colon + 1));
        return uuid(s);
    }

    void link(User a, User b) {
        a.links.add(b.uuid);
        b.links.add(a.uuid);
    }

    /** 0 none, 1 read, 2 write, 3 propagate, 4 owner: the highest policy of the object's tags. */
    int level(User u, Obj o) {
        if (u.uuid.equals(o.owner)) return 4;
        int level = 0;
        for (String t : o.tags) {
            Tag tag = tags.get(t);
            Integer p = tag == null ? null : tag.policy.get(u.uuid);
            if (p != null) level = Math.max(level, Math.min(p, 3));
        }
        return level;
    }

    Set<String> viewers(Obj o) {
        Set<String> result = new LinkedHashSet<>();
        for (User u : users.values()) if (level(u, o) > 0) result.add(u.uuid);
        return result;
    }

    /**
     * Users who reach an object through its tags (shares) get their "all" and "shared" tags on
     * it; users without access lose every tag of theirs.
     */
    void normalize(Obj o) {
        for (User u : users.values()) {
            if (u.uuid.equals(o.owner)) continue;
            if (level(u, o) > 0) {
                o.tags.add(u.tags.get("all"));
                o.tags.add(u.tags.get("shared"));
            } else {
                o.tags.removeIf(t -> tags.containsKey(t) && u.uuid.equals(tags.get(t).owner));
            }
        }
    }

    boolean trashed(Obj o) {
        return o.tags.contains(users.get(o.owner).tags.get("trash"));
    }

    /** The object, if it exists with that type and the user has at least the given level. */
    Obj access(User u, String id, String type, int needed) {
        Obj o = objects.get(uuid(id));
        if (o == null || (type != null && !type.equals(o.type)) || level(u, o) == 0) throw new Fail("not-found");
        if (level(u, o) < needed) throw new Fail("access-denied");
        return o;
    }

    // ---- JSON shapes of the app's model classes

    JsonObject json(Obj o) {
        JsonObject j = o.body.deepCopy();
        j.addProperty("owner", o.owner);
        j.addProperty("time", o.time);
        j.add("tags", strings(o.tags));
        return j;
    }

    static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    JsonObject basic(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("uuid", u.uuid);
        for (String k : new String[]{"username", "firstname", "lastname", "display_name"})
            if (u.data.has(k)) j.add(k, u.data.get(k));
        return j;
    }

    JsonObject link(User u) {
        JsonObject j = basic(u);
        for (String kind : SHARES) j.addProperty(kind, u.tags.get(kind));
        return j;
    }

    JsonObject full(User u) {
        JsonObject j = u.data.deepCopy();
        for (String k : PRIVATE) j.remove(k);
        j.addProperty("uuid", u.uuid);
        for (String kind : SYSTEM) j.addProperty("tag_" + kind, u.tags.get(kind));
        for (String kind : SHARES) j.addProperty(kind, u.tags.get(kind));
        return j;
    }

    JsonObject json(Tag t) {
        JsonObject j = new JsonObject();
        j.addProperty("owner", t.owner);
        j.addProperty("label", t.label);
        j.addProperty("foreign_use", t.foreignUse);
        JsonObject policy = new JsonObject();
        t.policy.forEach(policy::addProperty);
        j.add("policy", policy);
        return j;
    }

    JsonObject json(Comment c) {
        JsonObject j = new JsonObject();
        j.addProperty("owner", c.owner);
        j.addProperty("time", c.time);
        j.addProperty("text", c.text);
        return j;
    }

    /** The CommentObjectBackRef of comment events. */
    JsonObject backRef(Obj o) {
        JsonObject j = new JsonObject();
        j.addProperty("object", o.uuid);
        j.addProperty("type", o.type);
        String description = str(o.body, "description");
        j.addProperty("description", description != null ? description
                : str(o.body, "firstname") + " " + str(o.body, "lastname"));
        j.addProperty("owner", o.owner);
        return j;
    }

    // ---- events

    /** Queues an event for every session of the given users; fields are key, value pairs. */
    void emit(Collection<String> userIds, String name, Object... fields) {
        for (Session s : sessions.values())
            if (s.user != null && userIds.contains(s.user.uuid)) emit(s, name, fields);
    }

    void emit(Session s, String name, Object... fields) {
        JsonObject e = new JsonObject();
        e.addProperty("id", s.next++);
        e.addProperty("event", name);
        for (int i = 0; i < fields.length; i += 2) {
            Object v = fields[i + 1];
            e.add((String) fields[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Collection ? strings(castStrings(v))
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        s.events.add(e);
        while (s.events.size() > MAX_EVENTS) {
            s.events.removeFirst();
            s.first = s.events.getFirst().get("id").getAsInt();
        }
        notifyAll();
    }

    @SuppressWarnings("unchecked")
    private static Collection<String> castStrings(Object v) {
        return (Collection<String>) v;
    }
}
