/*
 * Polls the API for batches of events and passes each one to one Listener, tracking the id it
 * expects next so that gaps show up. Enabling starts a request. Each finished request schedules
 * the next poll, either at once or after a backoff delay when it failed. The running and scheduled
 * flags allow at most one request in flight and one pending poll. The asserts expect the UI
 * thread, and a poll is posted to the looper of the thread that schedules it.
 */
package de.velvitra.android.session;

import android.os.Handler;

import de.velvitra.android.api.ApiService;
import de.velvitra.android.api.model.events.Event;
import de.velvitra.android.util.ExponentialBackoff;
import de.velvitra.android.util.ThreadingUtils;
import de.velvitra.android.util.lambda.Action1;
import de.velvitra.android.util.lambda.Action2;

import java.util.List;

import timber.log.Timber;

public class EventManager {

    private final ApiService service;
    private Listener listener;

    /**
     * Reset by every successful response and advanced by every failure; its delay, in seconds,
     * spaces out retries.
     */
    private ExponentialBackoff backoff = new ExponentialBackoff();

    /**
     * True while a getEvents request is outstanding; both callbacks clear it first so that a new
     * request can start.
     */
    private boolean running = false;
    private boolean enabled = false;
    /**
     * True while a delayed poll is posted but has not yet run; it stops reschedule from posting a
     * second one.
     */
    private boolean scheduled = false;

    /**
     * Id that the first event of the next batch must carry; it is sent as the starting point of
     * each request.
     */
    private int nextEvent = 0;

    public interface Listener {
        public void onError(EventManager eventManager, Exception error);
        public void onEvent(EventManager eventManager, Event event);
        public void onEventsOutOfSync(EventManager eventManager);
    }

    public EventManager(ApiService service) {
        this.service = service;
    }

    public EventManager(ServiceManager serviceManager) {
        this(serviceManager.getService());
    }

    public boolean isEnabled() { return enabled; }

    public void enable() { setEnabled(true); }

    public void disable() { setEnabled(false); }

    /**
     * Disabling does not cancel a posted poll; that poll checks enabled when it runs and then does
     * nothing.
     */
    public void setEnabled(boolean enabled) {
        assert ThreadingUtils.isUiThread();
        Timber.d("Event manager %s", enabled ? "enabled" : "disabled");
        this.enabled = enabled;
        if(enabled && !running) getEvents();
    }

    public boolean hasListener() { return listener != null; }

    public void setListener(Listener listener) { this.listener = listener; }

    public void clearListener() { setListener(null); }

    public void setNextEvent(int nextEvent) {
        assert ThreadingUtils.isUiThread();
        this.nextEvent = nextEvent;
    }

    private void getEvents() {
        assert ThreadingUtils.isUiThread();
        // Returns at once while a request is outstanding, so enabling and a scheduled poll can
        // never overlap.
        if(!running) {
            running = true;
            service.getEvents(nextEvent,
                new Action2<List<Event>, Integer>() {
                    @Override
                    public void call(List<Event> events, Integer next) {
                        running = false;
                        backoff.success();
                        // An empty batch leaves nextEvent unchanged and just polls again.
                        if(!events.isEmpty()) {
                            Event firstEvent = events.get(0);
                            // Example: with nextEvent 5, a batch starting at id 7 means 5 and 6
                            // were missed; the listener is told, no event of the batch is
                            // delivered, yet nextEvent still moves to the server's next value.
                            if (firstEvent.id != nextEvent) {
                                Timber.i("Event system out of sync");
                                if (listener != null) listener.onEventsOutOfSync(EventManager.this);
                            } else {
                                for (Event event : events) if (listener != null) listener.onEvent(EventManager.this, event);
                            }
                            setNextEvent(next);
                        }
                        reschedule();
                    }
                },
                new Action1<Exception>() {
                    @Override
                    public void call(Exception e) {
                        running = false;
                        backoff.error();
                        Timber.d(e, "onError()");
                        if(listener != null) listener.onError(EventManager.this, e);
                        // Disabled means no retry, so after this block either a poll is pending or
                        // the manager is off, as the assert states.
                        if(enabled) {
                            int delay = backoff.getDelay();
                            Timber.i("Event system request failed, retrying in %d seconds", delay);
                            reschedule(delay);
                        }
                        assert scheduled || !enabled;
                    }
                }
            );
        }

    }

    public void reschedule() { reschedule(0); }

    /**
     * Delay is in seconds and is multiplied by 1000 for postDelayed. Calls made while disabled, or
     * while a poll is already pending, are ignored.
     */
    public void reschedule(int delay) {
        if(!scheduled && enabled) {
            scheduled = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before getEvents so that the request's callback can schedule the
                    // poll after it.
                    scheduled = false;
                    if(enabled) getEvents();
                }
            }, delay * 1000);
        }
    }

}
