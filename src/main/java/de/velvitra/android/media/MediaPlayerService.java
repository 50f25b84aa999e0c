/*
 * Runs one audio stream from a URL as a bound Android service, keeping the Wi-Fi radio and the CPU
 * awake while it plays. Clients bind through the inner Binder, call play(url) to prepare the
 * stream asynchronously, and the prepared listener then starts playback. The attached flag, set by
 * clients, decides whether a playing stream runs in the foreground with a notification. The flag
 * and the binding count also decide, when a stream completes, whether the player is released and
 * whether the service stops itself. The player, url, binding count and Wi-Fi lock are shared by
 * all of these methods.
 */
package de.velvitra.android.media;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.util.SaneMediaPlayer;

import org.joda.time.Duration;

import timber.log.Timber;

public class MediaPlayerService extends Service {
    /**
     * Every onBind returns this same instance, so all clients reach the same service through
     * getService().
     */
    private final IBinder binder = new Binder();
    /**
     * onBind adds one and onUnbind subtracts one; isBound() is true while the count is above zero.
     */
    private int bindings = 0;

    private SaneMediaPlayer player;
    /**
     * Set by play(url) and cleared by stop(); isUrl compares against it.
     */
    private String url;

    /**
     * While true, the service stays out of the foreground and a completed stream keeps its player.
     */
    private boolean attached;

    private WifiManager.WifiLock wifiLock;

    @Override
    public void onCreate() {
        super.onCreate();

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // WIFI_MODE_FULL keeps the Wi-Fi radio active while the lock is held.
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "de.velvitra.media");
        // Not reference counted, so the single release() in stop() frees the lock no matter how
        // often acquire() ran. play(url) acquires it again for each new stream.
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stop();
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Attaching always removes the notification. Detaching promotes the service to the foreground
     * only if a stream is playing right now; a paused or still-preparing stream stays in the
     * background.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;

        if (attached) {
            stopForeground();
        } else if (isPlaying()) {
            startForeground();
        }
    }

    public boolean isBound() {
        return bindings > 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        ++bindings;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        --bindings;
        return super.onUnbind(intent);
    }

    public boolean isUrl(String url) {
        // Throws NullPointerException for a null argument, and returns false after stop() because
        // the stored url is then null.
        return url.equals(this.url);
    }

    public boolean isPreparing() {
        // True only while the player reports PREPARING, which lasts from prepareAsync() until the
        // stream can start.
        return player != null && player.getState().equals(SaneMediaPlayer.State.PREPARING);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public Duration getCurrentPosition() {
        return player == null ? null : Duration.millis(player.getCurrentPosition());
    }

    public Duration getDuration() {
        if (player == null) {
            return null;
        } else {
            // MediaPlayer gives -1 when no duration is known, for example for a live stream, and
            // that case maps to null rather than a zero Duration.
            int millis = player.getDuration();
            return millis == -1 ? null : Duration.millis(millis);
        }
    }

    /**
     * Each call builds a fresh player, even for the same url: the old one is released, the Wi-Fi
     * lock is taken again and preparation starts. Playback begins later, from the prepared
     * listener. Calling play("a") and then play("b") drops the player for "a" before "b" is
     * prepared.
     */
    public void play(String url) {
        this.url = url;

        if (player != null) {
            // release old player
            player.release();
        }

        initPlayer();
        wifiLock.acquire();

        if (player != null) {
            player.prepareAsync();
        }
    }

    /**
     * Starts or resumes the current player; also called from the prepared listener. It does
     * nothing when no player exists.
     */
    public void play() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(int msec) {
        if (player != null) {
            player.seekTo(msec);
        }
    }

    /**
     * Releases the player and drops it with its url, so a later play(url) starts the stream anew.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        url = null;
        // Runs even when the player is already null, so the lock is freed after an error or a
        // second stop().
        wifiLock.release();
    }

    private void initPlayer() {
        player = new SaneMediaPlayer();
        // Plays on the voice-call audio stream, not the music stream.
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

        try {
            // A failure here is only logged and shown as a toast; the method goes on configuring
            // this same player.
            player.setDataSource(url);
        } catch (Exception e) {
            Timber.e(e, "Could not set data source on MediaPlayer");
            Toast.makeText(this, R.string.media_player_data_source_failure, Toast.LENGTH_SHORT)
                    .show();
        }

        // MediaPlayer holds a partial wake lock while playing, so the CPU keeps running with the
        // screen off; this needs the WAKE_LOCK permission.
        player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                play();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Drops the notification. The player, its url and the Wi-Fi lock are released only
                // if no client is attached, and the service ends only if nothing is bound.
                stopForeground();

                if (!isAttached()) {
                    stop();
                }

                if (!isBound()) {
                    stopSelf();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Timber.e("MediaPlayer onError callback activated: what = %d, extra = %d",
                        what, extra);
                Toast.makeText(MediaPlayerService.this, R.string.media_player_error, Toast
                        .LENGTH_LONG).show();
                // Releasing and clearing the reference turns later controls into no-ops. Returning
                // true marks the error as handled, so the completion listener is not called.
                mp.release();
                player = null;
                return true;
            }
        });
    }

    /**
     * A fixed id, so each startForeground() replaces the same notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 1001;

    private void startForeground() {
        startForeground(NOTIFICATION_ID, createNotification());
    }

    private void stopForeground() {
        stopForeground(true);
    }

    private Notification createNotification() {
        // Marked ongoing, so the user cannot swipe the notification away while the service is in
        // the foreground.
        return new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Playing ...")
                .setSmallIcon(R.drawable.ic_stat_notify_play)
                .setOngoing(true)
                .build();
    }

    public class Binder extends android.os.Binder {
        /**
         * Returns the outer service so that clients in the same process call its methods directly.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
}
