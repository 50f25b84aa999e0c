package de.velvitra.android.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * MediaPlayer that tracks its state, so callers can ask for it, and that ignores calls made in a
 * state where the platform player would throw or go into its error state. Queries in such a state
 * give neutral values: not playing, position 0, duration -1.
 */
public class SaneMediaPlayer extends MediaPlayer {

    /**
     * The states of the platform player's state diagram that this player can reach.
     */
    public enum State {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        PLAYBACK_COMPLETED,
        ERROR,
        END
    }

    private State state = State.IDLE;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public SaneMediaPlayer() {
        super();

        // The state changes of asynchronous events are tracked here; the caller's listeners are
        // called after the state is updated.
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = State.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The platform also calls this after an unhandled error; the player stays in ERROR.
                if (state != State.ERROR) {
                    state = State.PLAYBACK_COMPLETED;
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = State.ERROR;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
    }

    public State getState() {
        return state;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Errors of the data source itself are still thrown; the player then stays IDLE.
     */
    @Override
    public void setDataSource(String path) throws IOException {
        if (isIn(State.IDLE)) {
            super.setDataSource(path);
            state = State.INITIALIZED;
        }
    }

    @Override
    public void prepareAsync() {
        if (isIn(State.INITIALIZED)) {
            // Set first, as the prepared event may come before super returns.
            state = State.PREPARING;
            super.prepareAsync();
        }
    }

    @Override
    public void start() {
        if (isIn(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED)) {
            super.start();
            state = State.STARTED;
        }
    }

    @Override
    public void pause() {
        if (isIn(State.STARTED, State.PAUSED)) {
            super.pause();
            state = State.PAUSED;
        }
    }

    @Override
    public void seekTo(int msec) {
        if (hasMedia()) {
            super.seekTo(msec);
        }
    }

    @Override
    public void release() {
        super.release();
        state = State.END;
    }

    @Override
    public boolean isPlaying() {
        return hasMedia() && super.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return hasMedia() ? super.getCurrentPosition() : 0;
    }

    /**
     * Duration in milliseconds, or -1 while it is unknown (before the player is prepared, after
     * an error or release, or for a stream without one).
     */
    @Override
    public int getDuration() {
        return hasMedia() ? super.getDuration() : -1;
    }

    /**
     * True in the states where the media is prepared and can be played, queried and sought.
     */
    private boolean hasMedia() {
        return isIn(State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED);
    }

    private boolean isIn(State... states) {
        for (State s : states) {
            if (state == s) {
                return true;
            }
        }
        return false;
    }
}
