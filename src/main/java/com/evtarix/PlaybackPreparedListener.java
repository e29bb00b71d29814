/*
 * Runs when the media player finishes asynchronous preparation: it hides the activity's loading
 * dialog, then starts playback.
 */
package com.evtarix;

import android.media.MediaPlayer;

final class PlaybackPreparedListener
		implements MediaPlayer.OnPreparedListener {
    final Main activity;

    PlaybackPreparedListener(final Main main) {this.activity = main;}

    @Override
    public final void onPrepared(final MediaPlayer player) {
        activity.progressDialog.dismiss();
        player.start();
    }
}
