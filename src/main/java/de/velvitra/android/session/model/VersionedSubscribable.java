/*
 * Adds a stored value and a version counter to the subscriber list; every setData() or
 * notifyDataChanged() raises the version by one and sends the current data to all subscribers.
 */
package de.velvitra.android.session.model;

public abstract class VersionedSubscribable<T> extends Subscribable<T> {
    private T data;
    private Integer version = 0;

    public boolean hasData() {
        return getData() != null;
    }

    public T getData() {
        return data;
    }

    public void setData(T result) {
        data = result;

        notifyDataChanged();
    }

    public Integer getVersion() {
        return version;
    }

    public void notifyDataChanged() {
        version += 1;

        notifySuccess(getData());
    }
}
