package com.evtarix;

import android.app.ProgressDialog;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Toast;

/**
 * Toggles the stream. The player and on/off flag are static on Main, shared across instances.
 */
final class RadioToggleListener implements View.OnClickListener {
    final Main activity;

    RadioToggleListener(final Main main) {
        this.activity = main;
    }

    @Override
    public final void onClick(View v) {
        final Main main = activity;
        if (Main.radioFitratOn) {
            // Nulled after release so the next click builds a fresh player.
            Main.mediaPlayer.release();
            Main.mediaPlayer = null;
            Main.radioFitratOn = false;
        } else {
            // Not cancelable; closed only by PlaybackPreparedListener or the catch.
            main.progressDialog = new ProgressDialog(main);
            main.progressDialog.setTitle(main.getString(R.string.btnRadyoFitrat));
            main.progressDialog.setMessage(main.getString(R.string.msg_RadyoFitrat_Yukleniyor));
            main.progressDialog.setCancelable(false);
            main.progressDialog.show();
            try {
                main.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                Main.mediaPlayer = new MediaPlayer();
                Main.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Main.mediaPlayer.setDataSource("http://radio.example/stream.aspx");
                Main.mediaPlayer.prepareAsync(); // prepare async to not block main thread
                Main.mediaPlayer
                        .setOnPreparedListener(new PlaybackPreparedListener(main));
                Main.radioFitratOn = true;
            } catch (final Exception e) {
                main.progressDialog.dismiss();
                if (Main.mediaPlayer != null) Main.mediaPlayer.release();
                Main.mediaPlayer = null;
                Main.radioFitratOn = false;
                Toast.makeText(main.getBaseContext(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
        // Refreshes the button after either branch.
        main.updateFitratButton();
    }
}
