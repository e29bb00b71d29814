/*
 * Robolectric tests of the prayer alarm feature: the Alarm form started from Main's menu, the
 * times stored in default shared preferences, the scheduling done by
 * AlarmManagerBroadcastReceiver, and what a fired alarm does. The tests share state only through
 * the preferences, whose keys "Alarm", "Zaman" and "ZilSesi" are suffixed with the prayer index,
 * and through the static AlarmSettings.player. They borrow launch, page and calculate from
 * MainTest. Expected times are recomputed with the same coordinates the app uses, so assertions
 * hold whatever the clock says.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Each test gets a fresh instance, so these fields reach the application and the system
     * services that the app code under test also uses.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * This gives every data source a 60-second duration and no preparation delay, so any player
     * the app creates can prepare and start at once.
     */
    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * This runs the tasks posted to the main looper, so work that a click or a fired alarm posts
     * finishes before the assertions read its effects.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the confirm button in the last row of the table or form
    static View ok(Alarm alarm) {
        // The table is rebuilt as a list or as a form, and in both cases the confirm button is the
        // first child of the last row.
        TableLayout table = (TableLayout) alarm.findViewById(R.id.tblAlarm);
        return ((TableRow) table.getChildAt(table.getChildCount() - 1)).getChildAt(0);
    }

    /**
     * `commit` writes synchronously, so the receiver or the activity reads these values on its
     * very next call.
     */
    void store(int prayer, int minutes, int sound) {
        prefs.edit().putBoolean("Alarm" + prayer, true).putInt("Zaman" + prayer, minutes)
                .putInt("ZilSesi" + prayer, sound).commit();
    }

    @Test
    public void formSavesPrayerAlarmShowsTableAndSchedulesIt() {
        // This starts with a different sound, so `setSelection(7)` below is a change that fires
        // the spinner's listener.
        prefs.edit().putInt("ZilSesi3", 2).commit();
        Main main = MainTest.launch();
        shadowOf(main).clickMenuItem(R.id.id_Alarmlar);
        // The activity is built from the exact intent Main started for a result, so
        // `receiveResult` below can match it.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Alarm alarm = Robolectric.buildActivity(Alarm.class, started).setup().get();

        // The prayer's button carries the prayer index as its view id, so id 3 opens the form for
        // prayer 3 and later shows its offset.
        alarm.findViewById(3).performClick();
        idle();
        assertFalse(AlarmSettings.player.isPlaying());
        ((Spinner) alarm.findViewById(alarm.spinnerId)).setSelection(7);
        idle();
        assertTrue(AlarmSettings.player.isPlaying());
        ((ToggleButton) alarm.findViewById(alarm.toggleId)).setChecked(true);
        ((EditText) alarm.findViewById(alarm.timeInputId)).setText("-10");
        ok(alarm).performClick();

        assertTrue(prefs.getBoolean("Alarm3", false));
        assertEquals(-10, prefs.getInt("Zaman3", 0));
        assertEquals(7, prefs.getInt("ZilSesi3", 0));
        assertEquals("-10", ((Button) alarm.findViewById(3)).getText().toString());
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // After saving, the last row holds the list's confirm button, and clicking it finishes the
        // activity.
        ok(alarm).performClick();
        assertTrue(alarm.isFinishing());
        WebView webView = (WebView) main.findViewById(R.id.webview);
        // This empties the page first, so the check below only passes if Main reloads the times
        // when the result comes back.
        webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
        // Even a cancelled result makes Main redraw its page.
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(MainTest.page(main).contains(app.getResources().getStringArray(R.array.arrVakitler)[3]));
    }

    @Test
    public void emptyMinutesSaveAsZeroAndTextIsRefused() {
        store(3, 5, 0);
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        alarm.findViewById(3).performClick();
        idle();

        ((EditText) alarm.findViewById(alarm.timeInputId)).setText("1a");
        ok(alarm).performClick();
        assertEquals(app.getString(R.string.msg_Numerik), ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs.getInt("Zaman3", -1));

        ((EditText) alarm.findViewById(alarm.timeInputId)).setText("");
        ok(alarm).performClick();
        assertEquals(0, prefs.getInt("Zaman3", -1));
    }

    /**
     * Tomorrow is taken from hour 0, so calculate works on the whole next day.
     */
    static long prayerTime(int prayer, boolean nextDay) {
        Calendar day = Calendar.getInstance();
        if (nextDay) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            day.set(Calendar.HOUR_OF_DAY, 0);
        }
        return MainTest.calculate(41.015895, 28.963978, 62, day).prayerTimes[prayer].getTimeInMillis();
    }

    @Test
    public void scheduleTakesFirstEnabledPrayerPlusOffsetAfterNow() {
        new AlarmManagerBroadcastReceiver().scheduleNextAlarm(app);
        // No prayer is enabled yet, so nothing is scheduled.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        long today = prayerTime(3, false);
        // offsets that put today's alarm an hour from now, or an hour ago
        int ahead = (int) ((System.currentTimeMillis() - today) / 60000) + 60;
        store(3, ahead, 0);
        new AlarmManagerBroadcastReceiver().scheduleNextAlarm(app);
        assertEquals(today + ahead * 60000L, shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);

        store(3, ahead - 120, 0);
        new AlarmManagerBroadcastReceiver().scheduleNextAlarm(app);
        assertEquals(prayerTime(3, true) + (ahead - 120) * 60000L,
                shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
        // Scheduling again replaces the pending alarm instead of adding a second one.
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    /**
     * This enables prayer 4 with no offset and sound 8. The shadow fires the alarm at once
     * whatever its trigger time.
     */
    MediaPlayer fireAlarm() {
        store(4, 0, 8);
        new AlarmManagerBroadcastReceiver().scheduleNextAlarm(app);
        ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        shadowOf(alarmManager).fireAlarm(alarm);
        idle();
        return AlarmSettings.player;
    }

    @Test
    public void firedAlarmPlaysSoundToastsVibratesNotifiesAndSchedulesNext() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "app_log.txt");
        // The log is deleted first, so finding "onReceive" proves this firing wrote it.
        log.delete();

        assertTrue(fireAlarm().isPlaying());

        String prayer = app.getResources().getStringArray(R.array.arrVakitler)[4];
        assertEquals(prayer, ShadowToast.getTextOfLatestToast());
        assertEquals(2000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(app.getString(R.string.msg_Namaz_Vakti_Geldi), shadowOf(notification).getContentTitle().toString());
        assertEquals(prayer, shadowOf(notification).getContentText().toString());
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("onReceive"));
    }

    @Test
    public void mainComingToFrontStopsAlarmSound() {
        MediaPlayer playing = fireAlarm();
        assertTrue(playing.isPlaying());

        // Bringing Main to the front must stop the sound that the fired alarm started.
        MainTest.launch();

        assertFalse(playing.isPlaying());
    }
}
