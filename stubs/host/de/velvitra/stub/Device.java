/*
 * Stand-in for Android's activity manager on the Robolectric host (not part of the app): it runs
 * the activities that the app starts in one task, as a device would. A started activity goes on
 * top and the one below it stops; a finished one leaves the task wherever it stands, and its
 * result waits for the activity that started it until that one is resumed again.
 */
package de.velvitra.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class Device {

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry resultTo;
        Intent intent;
        int requestCode;
        boolean resumed;
        final List<Object[]> results = new ArrayList<>();
    }

    private final List<Entry> task = new ArrayList<>();
    private Activity last;

    /** Starts an activity as the launcher or a notification would and runs until the app is idle. */
    public Activity launch(Intent intent) {
        start(intent, -1);
        return settle();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.get(task.size() - 1).controller.get();
    }

    /** Recreates the top activity as a configuration change (a rotation) does. */
    public Activity recreate() {
        task.get(task.size() - 1).controller.recreate();
        return settle();
    }

    /** Presses back on the top activity. */
    public Activity back() {
        top().onBackPressed();
        return settle();
    }

    /** Runs the app until it starts or finishes nothing more for half a second. */
    public Activity settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 500) {
            if (step()) quietSince = System.currentTimeMillis();
            else sleep();
        }
        return top();
    }

    /** Runs the app until the condition holds; fails after ten seconds. */
    public void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("condition not reached");
            if (!step()) sleep();
        }
    }

    /** One round of the main looper, then the starts and finishes it asked for. */
    public boolean step() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        for (Iterator<Entry> it = task.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (!entry.controller.get().isFinishing()) continue;
            it.remove();
            if (entry.resumed) entry.controller.pause();
            entry.controller.stop().destroy();
            ShadowActivity shadow = shadowOf(entry.controller.get());
            if (entry.resultTo != null && entry.requestCode >= 0)
                entry.resultTo.results.add(new Object[] {entry.requestCode, shadow.getResultCode(), shadow.getResultIntent()});
            changed = true;
        }
        // Every activity's shadow reads the one queue of started activities that the host keeps.
        ShadowActivity.IntentForResult next = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
        if (next != null) {
            start(next.intent, next.requestCode);
            changed = true;
        }
        Entry top = task.isEmpty() ? null : task.get(task.size() - 1);
        if (top != null && !top.resumed) {
            top.controller.restart();
            for (Object[] result : top.results)
                shadowOf(top.controller.get()).callOnActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
            top.results.clear();
            top.controller.resume().visible();
            top.resumed = true;
            changed = true;
        }
        return changed;
    }

    private void start(Intent intent, int requestCode) {
        Entry caller = task.isEmpty() ? null : task.get(task.size() - 1);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry entry : task) {
                entry.controller.get().finish();
                if (entry.resumed) entry.controller.pause();
                entry.controller.stop().destroy();
            }
            task.clear();
            caller = null;
        } else if (caller != null && caller.resumed) {
            caller.controller.pause().stop();
            caller.resumed = false;
        }
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requestCode = requestCode;
        entry.resultTo = caller;
        try {
            if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            entry.controller = Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        task.add(entry);
        last = entry.controller.get();
        entry.controller.setup();
        entry.resumed = true;
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
