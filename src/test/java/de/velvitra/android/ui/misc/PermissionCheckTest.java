package de.velvitra.android.ui.misc;

import static org.junit.Assert.assertEquals;

import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Tag;
import de.velvitra.android.api.model.User;
import de.velvitra.android.ui.misc.PermissionCheck.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;

public class PermissionCheckTest {

    @Test
    public void levelFromOwnerTagPoliciesAndShares() {
        User user = new User();
        user.uuid = UUID.randomUUID();
        user.shareRead = UUID.randomUUID();
        user.shareWrite = UUID.randomUUID();
        user.sharePropagate = UUID.randomUUID();
        BaseObject object = new BaseObject();
        object.owner = UUID.randomUUID();
        object.tags = new ArrayList<>();
        HashMap<UUID, Tag> tags = new HashMap<>();
        PermissionCheck check = new PermissionCheck();
        check.setObject(object);
        check.setUser(user);
        assertEquals(Level.UNKNOWN, check.check()); // tags not loaded yet
        check.setTags(tags);
        assertEquals(Level.UNKNOWN, check.check());

        object.tags.add(user.shareRead);
        assertEquals(Level.READ, check.check());
        object.tags.add(user.sharePropagate);
        assertEquals(Level.PROPAGATE, check.check());
        object.tags.clear();

        Level[] byPolicy = {Level.UNKNOWN, Level.READ, Level.WRITE, Level.PROPAGATE, Level.PROPAGATE, Level.UNKNOWN};
        for (int policy = 0; policy < byPolicy.length; policy++) {
            Tag tag = new Tag();
            tag.policy = new HashMap<>();
            tag.policy.put(user.uuid, policy);
            UUID id = UUID.randomUUID();
            tags.put(id, tag);
            object.tags.clear();
            object.tags.add(id);
            object.tags.add(user.shareRead);
            assertEquals("policy " + policy, policy == 0 || policy == 5 ? Level.READ : byPolicy[policy], check.check());
        }
        object.tags.add(UUID.randomUUID()); // a tag that is not known grants nothing
        assertEquals(Level.READ, check.check());

        object.owner = user.uuid;
        assertEquals(Level.OWNED, check.check());
    }
}
