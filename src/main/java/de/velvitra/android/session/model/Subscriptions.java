/*
 * A list of subscriptions handled as a group: start(), cancel() and invalidate() apply to each one
 * in list order. The add() overloads wrap a model and its callbacks in a new Subscription before
 * adding it.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.util.Callback;
import de.velvitra.android.util.lambda.Action1;

import java.util.ArrayList;

public class Subscriptions extends ArrayList<Subscription> {
    public void start() {
        for (Subscription subscription : this) {
            subscription.start();
        }
    }

    public void cancel() {
        for (Subscription subscription : this) {
            subscription.cancel();
        }
    }

    public void invalidate() {
        // Each call reaches the model, so a model shared by two subscriptions is invalidated
        // twice.
        for (Subscription subscription : this) {
            subscription.invalidate();
        }
    }

    public <T> boolean add(BaseModel<T> model, Action1<T> success) {
        return add(new Subscription<T>(model, success));
    }

    public <T> boolean add(BaseModel<T> model, Action1<T> success, Action1<Exception> error) {
        return add(new Subscription<T>(model, success, error));
    }

    public <T> boolean add(BaseModel<T> model, Callback<T> callback) {
        return add(new Subscription<T>(model, callback));
    }
}
