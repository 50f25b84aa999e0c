package de.velvitra.android.util;

import android.os.Handler;

/**
 * Retry delay in seconds that doubles with each error, up to MAX_DELAY, and drops back to zero on
 * success. With a Runnable, each error schedules it after the new delay on the looper of the
 * thread that reported the error. At most one run is pending at a time.
 */
public class ExponentialBackoff {
    private static final int INITIAL_DELAY = 1;
    private static final int MAX_DELAY = 64;

    private final Runnable runnable;
    private Handler handler;

    private int delay = 0;

    public ExponentialBackoff() {
        this(null);
    }

    public ExponentialBackoff(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Delay in seconds, 0 after a success, otherwise 1, 2, 4, ... up to MAX_DELAY.
     */
    public int getDelay() {
        return delay;
    }

    public void success() {
        delay = 0;
    }

    public void error() {
        delay = delay == 0 ? INITIAL_DELAY : Math.min(delay * 2, MAX_DELAY);

        if (runnable != null) {
            cancel();
            // new Handler() binds to the calling thread's looper, so the run happens there.
            handler = new Handler();
            handler.postDelayed(runnable, delay * 1000L);
        }
    }

    /**
     * Drops a scheduled run. The delay is kept.
     */
    public void cancel() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
