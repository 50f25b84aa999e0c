/*
 * Binds the five views of a MediaPlayerControls layout to the target's fields and connects the two
 * buttons' clicks to its onPlay and onSpeaker methods. inject looks up each id through the
 * ButterKnife finder in the given source, casts the view to the field's type and stores it. reset
 * nulls the same five fields so the target no longer holds the views.
 */
package de.velvitra.android.ui.views;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import de.velvitra.android.R;

public class MediaPlayerControls$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MediaPlayerControls target, Object source) {
    View view;
    // The description string names the field and method that need this id, and it is reported if
    // the required view is missing.
    view = finder.findRequiredView(source, R.id.mediaPlayerPlayPauseButton, "field 'playPauseButton' and method 'onPlay'");
    target.playPauseButton = (ImageButton) view;
    // The listener captures the final target, so every click calls onPlay on the same controls
    // instance that received the views.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onPlay();
        }
      });
    view = finder.findRequiredView(source, R.id.mediaPlayerSpeakerButton, "field 'speakerButton' and method 'onSpeaker'");
    target.speakerButton = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onSpeaker();
        }
      });
    // The seek bar and the two time labels only get fields assigned; no listeners are attached to
    // them here.
    view = finder.findRequiredView(source, R.id.mediaPlayerSeekBar, "field 'seekBar'");
    target.seekBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.mediaPlayerPlayed, "field 'playedView'");
    target.playedView = (TextView) view;
    view = finder.findRequiredView(source, R.id.mediaPlayerRemaining, "field 'remainingView'");
    target.remainingView = (TextView) view;
  }

  public static void reset(MediaPlayerControls target) {
    target.playPauseButton = null;
    target.speakerButton = null;
    target.seekBar = null;
    target.playedView = null;
    target.remainingView = null;
  }
}
