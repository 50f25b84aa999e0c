/*
 * Computes a user's access level on an object from three inputs that must each be set through the
 * setters before calling check. If any of them is still null, the result is UNKNOWN. The object's
 * owner gets OWNED. Anyone else gets the higher of two levels: the best level from the per-user
 * policies of the object's tags, and the level implied by the user's share tags appearing on the
 * object. Levels are compared by enum declaration order.
 */
package de.velvitra.android.ui.misc;

import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.User;

import java.util.Map;
import java.util.UUID;

public class PermissionCheck {
    private BaseObject object;
    private User user;
    private Map<UUID, Tag> tags;

    public void setObject(BaseObject object) {
        this.object = object;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setTags(Map<UUID, Tag> tags) {
        this.tags = tags;
    }

    /**
     * Example: the tag policies give READ, and the object carries the user's shareWrite tag.
     * getShareLevel returns WRITE, READ compares below it, so WRITE is returned. With `<= 0`, the
     * share level wins ties, so the result is always the maximum of the two.
     */
    public Level check() {
        Level level = Level.UNKNOWN;
        if (object != null && user != null && tags != null) {
            if (user.uuid.equals(object.owner)) {
                level = Level.OWNED;
            } else {
                level = getTagsLevel();
                Level shareLevel = getShareLevel();
                if (level.compareTo(shareLevel) <= 0) {
                    level = shareLevel;
                }
            }
        }
        return level;
    }

    /**
     * Walks the object's tag UUIDs and resolves each through the tags map. Tags missing from the
     * map, and tags without a policy entry for this user, are skipped. The highest level found is
     * kept, and UNKNOWN is returned if nothing matches.
     */
    private Level getTagsLevel() {
        Level level = Level.UNKNOWN;
        for (UUID uuid : object.tags) {
            Tag tag = tags.get(uuid);
            if (tag != null) {
                Integer policy = tag.policy.get(user.uuid);
                if (policy != null) {
                    Level tagLevel = policyToLevel(policy);
                    if (tagLevel.compareTo(level) > 0) {
                        level = tagLevel;
                    }
                }
            }
        }
        return level;
    }

    /**
     * Policy values 3 and 4 both map to PROPAGATE. Any value outside 1 to 4 maps to UNKNOWN, so it
     * never raises the level.
     */
    private Level policyToLevel(int policy) {
        Level level;
        switch (policy) {
            case 1:
                level = Level.READ;
                break;
            case 2:
                level = Level.WRITE;
                break;
            case 3:
                level = Level.PROPAGATE;
                break;
            case 4:
                level = Level.PROPAGATE;
                break;
            default:
                level = Level.UNKNOWN;
                break;
        }
        return level;
    }

    /**
     * Tests the share tags from strongest to weakest, so an object carrying several of the user's
     * share tags gets the highest of them.
     */
    private Level getShareLevel() {
        return object.tags.contains(user.sharePropagate) ? Level.PROPAGATE :
                object.tags.contains(user.shareWrite) ? Level.WRITE :
                        object.tags.contains(user.shareRead) ? Level.READ :
                                Level.UNKNOWN;
    }

    /**
     * The order here is significant, because check and getTagsLevel rank levels by compareTo.
     * Reordering the constants would change which level wins.
     */
    public enum Level {
        UNKNOWN, READ, WRITE, PROPAGATE, OWNED
    }
}
