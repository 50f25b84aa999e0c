/*
 * Shows play/pause and speaker buttons, a seek bar and played/remaining times for one audio URL,
 * driving a MediaPlayerService through a bound connection. Attaching to a window starts and binds
 * the service. onServiceConnected stores it and marks it attached, and update then redraws from
 * the service's state and reschedules itself every 100 ms. The host's onResume and onPause toggle
 * the service's attached flag, which update checks before drawing. Detaching unbinds and clears
 * service, so the next scheduled update returns without posting another.
 */
package de.velvitra.android.ui.views;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.velvitra.android.R;
import de.velvitra.android.media.MediaPlayerService;

import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class MediaPlayerControls extends FrameLayout implements ServiceConnection {

    @InjectView(R.id.mediaPlayerPlayPauseButton)
    ImageButton playPauseButton;

    @InjectView(R.id.mediaPlayerSpeakerButton)
    ImageButton speakerButton;

    @InjectView(R.id.mediaPlayerSeekBar)
    SeekBar seekBar;

    @InjectView(R.id.mediaPlayerPlayed)
    TextView playedView;

    @InjectView(R.id.mediaPlayerRemaining)
    TextView remainingView;

    private final Activity activity;
    private final Intent intent;
    private final AudioManager audioManager;
    private final PeriodFormatter formatter;

    private MediaPlayerService service;
    private String url;
    /**
     * True while the user drags the seek bar, so the polled update does not move the thumb out
     * from under the finger.
     */
    private boolean seeking;

    public MediaPlayerControls(Context context) {
        this(context, null);
    }

    public MediaPlayerControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayerControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The cast to Activity is skipped in edit mode, where the context is not an Activity.
        activity = isInEditMode() ? null : (Activity) context;
        intent = new Intent(activity, MediaPlayerService.class);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Minutes and seconds are printed with at least two digits and ':' between fields, so one
        // minute five seconds shows as "01:05".
        formatter = new PeriodFormatterBuilder().appendHours().appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSeparator(":")
                .printZeroAlways().minimumPrintedDigits(2).appendSeconds().toFormatter();

        // The layout must be inflated into this view before ButterKnife.inject, because injection
        // requires every child id to be present.
        inflate(context, R.layout.media_player_controls, this);
        ButterKnife.inject(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position is sent only when the drag ends. It is in milliseconds because
                // update sets the max and progress from millisecond values.
                seeking = false;
                if (service != null) {
                    service.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    public void setUrl(String url) {
        this.url = url;

        update();
    }

    /**
     * Must be called from the host's onResume. A paused update returned without rescheduling, so
     * the update call here restarts the polling loop.
     */
    public void onResume() {
        if (service != null) {
            service.setAttached(true);
        }
        update();
    }

    /**
     * Clearing the attached flag makes the next polled update return early, which stops polling
     * while the host is paused.
     */
    public void onPause() {
        if (service != null) {
            service.setAttached(false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // From here on the host activity's volume keys adjust the voice-call stream.
        activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // The service is started as well as bound, so it can outlive the unbind below and keep
        // playing until stopService is called.
        startService();
        bindService();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // During a configuration change the activity is recreated, so the service is left running
        // for the new instance to rebind. Otherwise it is stopped unless it is bound and playing.
        // For example, leaving while paused stops it, and leaving while playing keeps the audio
        // going.
        if (!activity.isChangingConfigurations()) {
            if (!isBound() || !service.isPlaying()) {
                stopService();
            }
        }

        // Detached as on pause, then without the service, which ends the polling.
        onPause();
        unbindService();
        // With service null, isBound is false, so button presses do nothing and any pending update
        // returns.
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // This assumes the service hands out a MediaPlayerService.Binder.
        service = ((MediaPlayerService.Binder) serviceBinder).getService();
        service.setAttached(true);

        update();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        service = null;
    }

    @OnClick(R.id.mediaPlayerPlayPauseButton)
    public void onPlay() {
        // There are three cases. If service.isUrl(url) is false, url is started. For the same URL,
        // play and pause toggle. While that URL is still preparing, the press is dropped without a
        // redraw.
        if (isBound()) {
            if (!service.isUrl(url)) {
                service.play(url);
            } else if (!service.isPreparing()) {
                if (!service.isPlaying()) {
                    service.play();
                } else {
                    service.pause();
                }
            } else {
                // Ignore button press if current play request is still processing
                return;
            }
            // Redraws at once so the icon flips without waiting for the next poll.
            update();
        }
    }

    @OnClick(R.id.mediaPlayerSpeakerButton)
    public void onSpeaker() {
        // Flips the system speakerphone state; the redraw swaps the mute/unmute icon to match.
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
        update();
    }

    private void startService() {
        activity.startService(intent);
    }

    private void bindService() {
        activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        activity.unbindService(this);
    }

    private void stopService() {
        activity.stopService(intent);
    }

    private boolean isBound() {
        return service != null;
    }

    private void update() {
        // Returning here without posting a new Runnable is the only way the polling chain ends.
        if (!isBound() || !service.isAttached()) {
            return;
        }

        boolean isUrl = service.isUrl(url);
        // If the service holds a different URL, these controls show the play icon and "--:--" even
        // while that other URL plays.
        boolean isPlaying = isUrl && service.isPlaying();

        speakerButton.setImageResource(audioManager.isSpeakerphoneOn() ? R.drawable.velvitra_mute :
                R.drawable.velvitra_unmute);
        playPauseButton.setImageResource(isPlaying ? R.drawable.velvitra_pause : R.drawable.velvitra_play);

        Duration position = isUrl ? service.getCurrentPosition() : null;
        Duration duration = isUrl ? service.getDuration() : null;
        Duration remaining = null;
        // Remaining time is duration minus position. For example, 3:00 total at 1:15 gives 1:45,
        // shown as "-" plus the formatted value.
        if (position != null && duration != null) {
            remaining = duration.minus(position);
        }

        playedView.setText(position != null ? formatter.print(position.toPeriod()) : "--:--");
        remainingView.setText(remaining != null ? "-" + formatter.print(remaining.toPeriod()) : "--:--");

        // The seek bar is left alone while the user drags it, so onStopTrackingTouch reads the
        // user's chosen progress.
        if (!seeking && position != null && duration != null) {
            // Millisecond values are cast to int, which holds durations up to about 24.8 days.
            seekBar.setMax((int) duration.getMillis());
            seekBar.setProgress((int) position.getMillis());
        }
        // Seeking is disabled for another URL and while the service is still preparing.
        seekBar.setEnabled(isUrl && !service.isPreparing());

        // Quick and dirty polling
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }, 100);
    }

}
