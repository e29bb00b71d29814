/*
 * Button handler that toggles a network radio stream held in Main's static fields mediaPlayer and
 * radioFitratOn. Turning off releases and clears the player. Turning on shows a non-cancelable
 * progress dialog and starts asynchronous preparation; PlaybackPreparedListener later dismisses
 * that dialog and starts playback.
 */
package com.evtarix;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

final class RadioToggleListener implements View.OnClickListener {
    final Main activity;

    RadioToggleListener(final Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(View v) {
        if (Main.radioFitratOn) {
            // Release frees the player's native resources, and nulling the field lets the next
            // click build a new player.
            Main.mediaPlayer.release();
            Main.mediaPlayer = null;
            Main.radioFitratOn = false;
        } else {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setTitle(activity.getString(R.string.btnRadyoFitrat));
            activity.progressDialog.setMessage(activity.getString(R.string.msg_RadyoFitrat_Yukleniyor));
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.show();
            try {
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                Main.mediaPlayer = new MediaPlayer();
                Main.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Main.mediaPlayer.setDataSource("http://radio.example/stream.aspx");
                Main.mediaPlayer.prepareAsync(); // prepare async to not block main thread
                Main.mediaPlayer
                        .setOnPreparedListener(new PlaybackPreparedListener(activity));
                // The flag turns on as soon as preparation starts, before any sound plays.
                Main.radioFitratOn = true;
            } catch (final Exception e) {
                // Undoes the partial setup so the state matches a stopped radio and the next click
                // retries.
                activity.progressDialog.dismiss();
                if (Main.mediaPlayer != null) Main.mediaPlayer.release();
                Main.mediaPlayer = null;
                Main.radioFitratOn = false;
                Toast.makeText(activity.getBaseContext(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
        activity.updateFitratButton();
    }
}
