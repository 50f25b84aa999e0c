/*
 * Keeps the member list of one conference, driven by a push subscription on the service rather
 * than by requests. The constructor stores an empty member list, which clears dirty, so
 * subscribers get the current data at once and startRequest() is never needed. The first
 * subscriber opens the conference subscription and the last one to leave closes it.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.ConferenceBusyState;
import de.velvitra.android.api.model.ConferenceMembers;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

import java.util.UUID;

public class ConferenceMembersModel extends BaseModel<ConferenceMembers> {
    private final UUID uuid;

    public ConferenceMembersModel(Session session, UUID uuid) {
        super(session);

        this.uuid = uuid;

        setData(new ConferenceMembers());
    }

    @Override
    protected void startRequest(Callback<ConferenceMembers> callback) { }

    @Override
    public void subscribe(Callback<ConferenceMembers> subscriber) {
        // Checked before super.subscribe() adds the subscriber, so only the first one opens the
        // service subscription.
        if (!hasSubscribers()) {
            session.getService().subscribeConference(uuid, new Action1<ConferenceBusyState>() {
                @Override
                public void call(ConferenceBusyState conferenceBusyState) {
                    // Once the conference is no longer busy, the member list is emptied in place and
                    // the subscribers are told.
                    if (!conferenceBusyState.busy) {
                        getData().clear();
                        notifyDataChanged();
                    }
                }
            }, null);
        }

        super.subscribe(subscriber);
    }

    @Override
    public void unsubscribe(Callback<ConferenceMembers> subscriber) {
        super.unsubscribe(subscriber);

        if (!hasSubscribers()) {
            session.getService().unsubscribeConference(uuid, null, null);
        }
    }
}
