/*
 * Fetches the session's user in one request and passes the result or error to BaseModel's update
 * callback, which stores the user for subscribers or runs the error handling and backoff.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.api.model.User;
import de.velvitra.android.session.Session;
import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

public class UserModel extends BaseModel<User> {
    public UserModel(Session session) {
        super(session);
    }

    @Override
    protected void startRequest(final Callback<User> callback) {
        getSession().getService().getUser(new Action1<User>() {
            @Override
            public void call(User user) {
                callback.onSuccess(user);
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                callback.onError(e);
            }
        });
    }
}
