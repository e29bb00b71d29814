/*
 * Owns the alarm configuration and sound preview. Each instance creates an AlarmData, fills it
 * with defaults and then overwrites it from the default SharedPreferences. saveSettings writes the
 * same keys back, so load and save must stay in step. playSound previews a sound by index, using a
 * MediaPlayer shared across all instances. Failures in loading, saving and playing show as toasts
 * instead of being thrown.
 */
package com.evtarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

public final class AlarmSettings {
    /**
     * soundNames and soundFiles are parallel, nine entries each, and soundIndexes stores an index
     * into both; for example, 7 pairs "Ezan" with "ezan.mp3".
     */
    String[] soundNames;
    String[] soundFiles;
    Context context;
    AlarmData settings;
    AlarmManagerBroadcastReceiver receiver;
    /**
     * Static, so every AlarmSettings shares the one player: Main's reset stops the sound that the
     * alarm receiver's settings started.
     */
    static MediaPlayer player = new MediaPlayer();

    public AlarmSettings(Context context) {
        soundNames = new String[] { "On Tanimli", "Alarm 1", "Alarm 2", "Alarm 3", "Bip 1", "Bip 2", "Bip 3", "Ezan", "Horoz" };
        soundFiles = new String[] { "default", "alarm1.mp3", "alarm2.mp3", "alarm3.mp3", "beep1.mp3", "beep2.mp3", "beep3.mp3", "ezan.mp3", "horoz.mp3" };
        // AlarmData must exist before initDefaults writes into it, and context must be set before
        // loadSettings reads preferences through it.
        settings = new AlarmData(this);
        this.context = context;
        initDefaults();
        loadSettings();
    }

    public AlarmSettings(Context context, AlarmManagerBroadcastReceiver alarmManagerBroadcastReceiver) {
        soundNames = new String[] { "On Tanimli", "Alarm 1", "Alarm 2", "Alarm 3", "Bip 1", "Bip 2", "Bip 3", "Ezan", "Horoz" };
        soundFiles = new String[] { "default", "alarm1.mp3", "alarm2.mp3", "alarm3.mp3", "beep1.mp3", "beep2.mp3", "beep3.mp3", "ezan.mp3", "horoz.mp3" };
        settings = new AlarmData(this);
        this.context = context;
        receiver = alarmManagerBroadcastReceiver;
        initDefaults();
        loadSettings();
    }

    /**
     * All eight slots start at 0 minutes, sound 0 and disabled; loadSettings uses the same
     * coordinates as its fallback strings.
     */
    private void initDefaults() {
        settings.latitude = 41.015895D;
        settings.longitude = 28.963978D;
        settings.altitude = 62D;
        for (int index = 0; index < 8; index++) {
            settings.times[index] = 0;
            settings.soundIndexes[index] = 0;
            settings.enabled[index] = false;
        }
    }

    /**
     * The player is stopped, released and replaced, so the next setDataSource starts on an idle
     * player; playSound calls this before every preview.
     */
    public final void resetPlayer() {
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = new MediaPlayer();
    }

    /**
     * Index 0 plays the default system alarm sound; other indexes load the matching asset
     * into a fresh player. Errors show as a toast.
     */
    public final void playSound(int index) {
        if (index == 0) {
            resetPlayer();
            Ringtone ringtone;
            try {
                ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                ringtone.play();
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                resetPlayer();
                // soundFiles[index] names an asset. An index of 9 or more, a negative index, or a
                // missing asset throws here and shows as a toast.
                AssetFileDescriptor assetfd = context.getAssets().openFd(soundFiles[index]);
                player.setDataSource(assetfd.getFileDescriptor(), assetfd.getStartOffset(), assetfd.getLength());
                assetfd.close();
                player.prepare();
                player.start();
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void loadSettings() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Coordinates are stored as strings, so a stored value that Double.parseDouble rejects
            // lands in the catch below.
            settings.latitude = Double.parseDouble(prefs.getString("Enlem", "41.015895"));
            settings.longitude = Double.parseDouble(prefs.getString("Boylam", "28.963978"));
            settings.altitude = Double.parseDouble(prefs.getString("Yukseklik", "62"));
            for (int index = 0; index < 8; index++) {
                // Per-slot keys append the slot number; for example, slot 3 reads "Zaman3",
                // "ZilSesi3" and "Alarm3".
                settings.times[index] = prefs.getInt("Zaman" + index, 0);
                settings.soundIndexes[index] = prefs.getInt("ZilSesi" + index, 0);
                settings.enabled[index] = prefs.getBoolean("Alarm" + index, false);
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            // A partial load is discarded in favour of defaults.
            initDefaults();
        }
    }

    public final void saveSettings() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            // String.valueOf keeps the full double, so loadSettings parses back the same value,
            // for example 62.0 for the default altitude.
            editor.putString("Enlem", String.valueOf(settings.latitude));
            editor.putString("Boylam", String.valueOf(settings.longitude));
            editor.putString("Yukseklik", String.valueOf(settings.altitude));
            for (int index = 0; index < 8; index++) {
                editor.putInt("Zaman" + index, settings.times[index]);
                editor.putInt("ZilSesi" + index, settings.soundIndexes[index]);
                editor.putBoolean("Alarm" + index, settings.enabled[index]);
            }
            editor.commit();
            editor.apply();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
