package de.velvitra.android.ui.adapters;

import static org.junit.Assert.assertEquals;

import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Link;
import de.velvitra.android.api.model.User;
import de.velvitra.android.api.model.UserWithShares;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharesAdapterTest {

    private static <T extends UserWithShares> T user(T u, String name) {
        u.uuid = UUID.randomUUID();
        u.displayName = name;
        u.shareRead = UUID.randomUUID();
        u.shareWrite = UUID.randomUUID();
        u.sharePropagate = UUID.randomUUID();
        return u;
    }

    @Test
    public void rowsPerShareTagByNameThenLevel() {
        User me = user(new User(), "Mia");
        Link zoe = user(new Link(), "zoe"), ann = user(new Link(), "Ann");
        BasicUser known = new BasicUser();
        known.displayName = "Known";
        HashMap<UUID, BasicUser> links = new HashMap<>();
        links.put(zoe.uuid, zoe);
        links.put(ann.uuid, ann);
        links.put(UUID.randomUUID(), known);
        List<UUID> tags = new ArrayList<>(Arrays.asList(zoe.sharePropagate, zoe.shareRead, me.shareWrite, ann.shareWrite, UUID.randomUUID()));

        SharesAdapter shares = new SharesAdapter(RuntimeEnvironment.getApplication());
        shares.setUser(me);
        shares.setLinks(links);
        assertEquals(0, shares.getCount());
        shares.setObjectTags(tags);
        UUID[] expected = {ann.shareWrite, me.shareWrite, zoe.shareRead, zoe.sharePropagate};
        assertEquals(expected.length, shares.getCount());
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], shares.getItem(i).tag);
        assertEquals(zoe.uuid, shares.getItem(3).userUuid);

        LinksAdapter offered = new LinksAdapter(RuntimeEnvironment.getApplication());
        offered.setLinks(links);
        assertEquals(2, offered.getCount());
        assertEquals(ann.uuid, offered.getItem(0).uuid);
        offered.setShareTagsFilter(tags);
        assertEquals(0, offered.getCount());
        tags.remove(ann.shareWrite);
        offered.setShareTagsFilter(tags);
        assertEquals(1, offered.getCount());
        assertEquals("Ann", offered.getItem(0).name());
    }
}
