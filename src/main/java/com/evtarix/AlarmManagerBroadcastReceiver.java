/*
 * Schedules and handles prayer alarms through AlarmManager, keeping a single pending broadcast.
 * scheduleNextAlarm loads the saved location and per-prayer settings and computes prayer times day
 * by day. It books the first enabled prayer that, once shifted by its minute offset, falls more
 * than a minute from now. When that broadcast arrives, onReceive books the following alarm first,
 * then plays the prayer's sound, shows a toast, vibrates and posts a notification. The settings
 * object, context and intent fields are the state the two methods share.
 */
package com.evtarix;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    /**
     * Created lazily by scheduleNextAlarm and replaced with a fresh instance in onReceive.
     */
    AlarmSettings alarmSettings;
    int prayerIndex;
    Context context;
    Intent intent;

    /**
     * Looks ahead up to seven days from today. If no enabled prayer qualifies in that window, it
     * returns without touching the alarm already booked, because cancelling happens only once a
     * time is found.
     */
    @SuppressLint("SimpleDateFormat")
    public final void scheduleNextAlarm (Context context) {

        this.context = context;

        // alarm ayarları okunuyor.
        if (alarmSettings == null) {
            alarmSettings = new AlarmSettings(context, this);
        }

        // Reloaded on every call so flags and offsets saved since the object was built are used.
        alarmSettings.loadSettings();

        // Used only to format the log lines.
        SimpleDateFormat timeFormat = new SimpleDateFormat("E yyyy.MM.dd 'at' HH:mm:ss a zzz");

        Calendar calendar = Calendar.getInstance();

        PrayerTimes calculator = new PrayerTimes();
        calculator.latitude = alarmSettings.settings.latitude;
        calculator.longitude = alarmSettings.settings.longitude;
        calculator.altitude = alarmSettings.settings.altitude;

        // Fills prayerTimes with today's eight times for the saved coordinates.
        calculator.calculate(calendar);
        Calendar[] prayerTimes = calculator.prayerTimes;

        Calendar today = Calendar.getInstance();
        // The threshold is now plus one minute. Example: a prayer at 12:30 with offset -10 gives
        // 12:20; at 12:19:30 the threshold is 12:20:30, so 12:20 is skipped and a later enabled
        // prayer is taken.
        today.add(Calendar.MINUTE, 1);

        for ( int i = 0; i < 7; i++ ) {

            for ( int idx = 0; idx < 8; idx++ ) {
                // Cloned so adding the offset leaves the calculator's array unchanged.
                Calendar alarmTime = (Calendar) prayerTimes[idx].clone();
                alarmTime.add(Calendar.MINUTE, alarmSettings.settings.times[idx]);

                // The first prayer in index order that passes both tests is the one booked.
                if (alarmTime.after(today) && alarmSettings.settings.enabled[idx]) {

                    LogWriter.writeLog("Sistem Zamanı        : " , timeFormat.format(today.getTime()));
                    LogWriter.writeLog("Alarm Çalacak Zaman  : " , timeFormat.format(alarmTime.getTime()));
                    LogWriter.writeLog("Hangi Vaktin Alarmi  : " , Integer.toString(idx));
                    LogWriter.writeLog("Milisaniye Cinsinden : " , Long.toString(alarmTime.getTimeInMillis()));

                    long nextTime = alarmTime.getTimeInMillis();

                    int currentapiVersion = Build.VERSION.SDK_INT;

                    try {
                        Intent cancelIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);

                        // Request code 0 and this receiver's class match the alarm booked below,
                        // and extras don't count when PendingIntents are matched, so cancelling
                        // this clears the previous booking.
                        PendingIntent sender = PendingIntent.getBroadcast(context, 0, cancelIntent, 0);
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                        alarmManager.cancel(sender);
                        alarmManager.notify();


                    } catch (Exception ex) {
                        //
                    }

                    Intent alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
                    // Both extras are strings; onReceive parses vakit back into the prayer index.
                    alarmIntent.putExtra("vakit", String.valueOf(idx));
                    alarmIntent.putExtra("zaman", String.valueOf(nextTime));

                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Before KitKat, set is already exact. From KitKat up to M, setExact is used.
                    // From M on, setExactAndAllowWhileIdle lets the alarm also fire in Doze idle
                    // mode.
                    if ( Build.VERSION_CODES.KITKAT > currentapiVersion ) {
                        // FLAG_CANCEL_CURRENT replaces any matching PendingIntent, so the new
                        // extras take effect rather than the old ones.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                    }
                    else {
                        if ( Build.VERSION_CODES.KITKAT <=currentapiVersion && currentapiVersion < Build.VERSION_CODES.M) {
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                        }
                        else if (currentapiVersion >= Build.VERSION_CODES.M) {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                        }
                    }

                    // Only one alarm is booked per call.
                    return;
                }
            }

            // Moves to midnight of the next day and recomputes, so the next pass checks tomorrow's
            // times against the same threshold.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            calculator.calculate(calendar);
            prayerTimes = calculator.prayerTimes;
        }
    }

    /**
     * The vakit extra must be present and numeric; otherwise parseInt throws before anything else
     * runs.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        LogWriter.writeLog("BİLGİ: onReceive", "Başladı");

        // set context object for being used by methods
        this.context = context;
        this.intent = intent;

        // read index of prayer from intent sent by AlarmManager
        prayerIndex = Integer.parseInt(intent.getStringExtra("vakit"));

        // Rebooking comes before the sound, toast and notification, so the chain of alarms
        // continues even if one of those later steps throws.
        LogWriter.writeLog("BİLGİ: onReceive", "Yeni Alarmi kuracak");

        // schedule next alarm
        scheduleNextAlarm(this.context);

        LogWriter.writeLog("BİLGİ: onReceive", "MP3 çalacak");

        // A fresh settings object replaces the one scheduleNextAlarm just used.
        alarmSettings = new AlarmSettings(this.context, this);

        // Plays the sound saved for this prayer.
        alarmSettings.playSound(alarmSettings.settings.soundIndexes[prayerIndex]);

        LogWriter.writeLog("BİLGİ: onReceive", "Ekrana mesaj verecek");

        String prayer = context.getResources().getStringArray(R.array.arrVakitler)[prayerIndex];
        Toast toast = Toast.makeText(this.context, prayer, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        LogWriter.writeLog("BİLGİ: onReceive", "Titresim yapacak");

        try {
            Vibrator vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 2000 ms. Failures here and in the notification step are logged and
            // swallowed, so one failing doesn't stop the other.
            vibrator.vibrate(2 * 1000);
        }
        catch (Exception ex) {
            LogWriter.writeLog("BİLGİ: TitresimYap", ex.getMessage());
        }

        LogWriter.writeLog("BİLGİ: onReceive", "Notification verecek");

        try {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this.context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.msg_Namaz_Vakti_Geldi))
                            .setContentText(context.getResources().getStringArray(R.array.arrVakitler)[prayerIndex])
                            .setAutoCancel(true);

            NotificationManager mNotificationManager =

                    (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

            // With the fixed id 0, each alarm's notification replaces the previous one;
            // setAutoCancel removes it when tapped.
            mNotificationManager.notify(0, mBuilder.build());
        }
        catch(Exception ex) {
            LogWriter.writeLog("HATA: NotificationVer", ex.getMessage());
        }
    }
}
