/*
 * Keeps a list of callbacks and fans results and errors out to all of them in list order.
 */
package de.velvitra.android.session.model;

import de.velvitra.android.util.Callback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Subscribable<T> {
    /**
     * A copy-on-write list lets a callback subscribe or unsubscribe while a notification loop is
     * running; the loop keeps iterating the snapshot it started with.
     */
    private final List<Callback<T>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Callback<T> subscriber) {
        if (subscriber == null) {
            throw new NullPointerException("subscriber == null");
        }

        // Duplicate subscriptions are ignored, so each callback is notified once per event.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unsubscribe(Callback<T> subscriber) {
        subscribers.remove(subscriber);
    }

    public boolean hasSubscribers() {
        return !subscribers.isEmpty();
    }

    public void notifySuccess(T result) {
        for (Callback<T> subscriber : subscribers) {
            subscriber.onSuccess(result);
        }
    }

    public void notifyError(Exception e) {
        for (Callback<T> subscriber : subscribers) {
            subscriber.onError(e);
        }
    }

    public boolean isSubscribed(Callback<T> subscriber) {
        return subscribers.contains(subscriber);
    }
}
