/*
 * Fetches the links together with the known users and delivers them as one map keyed by uuid. The
 * service's success action builds the merged map and passes it to BaseModel's callback; failures
 * go to that callback's onError.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.BasicUser;
import de.velvitra.android.api.model.Link;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;
import de.velvitra.android.util.lambda.Action2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LinksModel extends BaseModel<HashMap<UUID, BasicUser>> {
    public LinksModel(Session session) {
        super(session);
    }

    @Override
    protected void startRequest(final Callback<HashMap<UUID, BasicUser>> callback) {
        getSession().getService().getLinks(new Action2<Map<UUID, Link>, Map<UUID, BasicUser>>() {
            @Override
            public void call(Map<UUID, Link> links, Map<UUID, BasicUser> knows) {
                // Links override known users with the same id
                HashMap<UUID, BasicUser> result = new HashMap<>();
                // Each Link is stored as a BasicUser value, so the merged map holds both kinds.
                result.putAll(knows);
                result.putAll(links);

                callback.onSuccess(result);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }
}
