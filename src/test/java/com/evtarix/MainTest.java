/*
 * Robolectric tests of Main as the launcher starts it. They cover the WebView page of today's
 * times, the radio button and its pause during a ringing call, how a location fix is stored, and
 * the location and about menus. The static helpers launch, page, calculate and times also serve
 * AlarmTest, TutWidgetProviderTest, PrayerTimesTest and Launcher. Every test first starts
 * MapsStandIn, which answers the elevation and geocode queries with values built from the
 * coordinates. Afterwards each test clears Main's static radio fields so no stream carries over.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.Button;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import maps.MapsStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * This checks that the package's launch intent resolves to Main, then creates, starts and
     * resumes Main with that intent.
     */
    static Main launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evtarix");
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    /**
     * This returns the HTML of the latest `loadDataWithBaseURL` call, which is where Main shows
     * its times.
     */
    static String page(Main main) {
        return shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The place fields must be set before `calculate`, which fills the eight entries of
     * `prayerTimes` for the given day.
     */
    static PrayerTimes calculate(double latitude, double longitude, double altitude, Calendar day) {
        PrayerTimes prayerTimes = new PrayerTimes();
        prayerTimes.latitude = latitude;
        prayerTimes.longitude = longitude;
        prayerTimes.altitude = altitude;
        prayerTimes.calculate(day);
        return prayerTimes;
    }

    /**
     * Times are formatted as zero-padded 24-hour "HH:mm", the form the page and the widget are
     * compared against.
     */
    static String[] times(double latitude, double longitude, double altitude) {
        PrayerTimes prayerTimes = calculate(latitude, longitude, altitude, Calendar.getInstance());
        String[] result = new String[8];
        for (int i = 0; i < 8; i++) {
            result[i] = DateFormat.format("HH:mm", prayerTimes.prayerTimes[i].getTime()).toString();
        }
        return result;
    }

    @Before
    public void startMaps() throws Exception {
        // `start` returns at once when the servers already run, so calling it before every test
        // binds the ports only once.
        MapsStandIn.start();
    }

    @After
    public void stopRadio() {
        Main.radioFitratOn = false;
        Main.mediaPlayer = null;
    }

    @Test
    public void launcherShowsTodaysTimesForStoredPlaceAndSchedulesAlarm() {
        // Enabling prayer 3 gives the launch something to schedule.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("Alarm3", true).commit();

        Main main = launch();

        String html = page(main);
        String[] names = app.getResources().getStringArray(R.array.arrVakitler);
        // These coordinates and altitude are what a launch with no stored place uses. Each name
        // must appear directly beside its time in one table row.
        String[] expected = times(41.015895, 28.963978, 62);
        for (int i = 0; i < 8; i++) {
            assertTrue(html.contains(names[i] + "</td><td>" + expected[i]));
        }
        assertEquals("Radyo Fitrat", ((Button) main.findViewById(R.id.button_send)).getText().toString());
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    static void startRadio(Main main) {
        // a call that a phone's player refuses in its state, such as start while preparing, fails the test
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        // A 500 ms preparation delay keeps the player preparing for a while, which is when the
        // progress dialog shows.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://radio.example/stream.aspx"),
                new ShadowMediaPlayer.MediaInfo(60000, 500));
        main.findViewById(R.id.button_send).performClick();
    }

    @Test
    public void radioButtonStartsAndStopsStream() {
        Main main = launch();
        Button button = (Button) main.findViewById(R.id.button_send);

        startRadio(main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Radyo Fitrat Kapat", button.getText().toString());
        // Moving the clock one second passes the preparation, so playback starts and the dialog
        // closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(Main.mediaPlayer.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second click stops the stream, releases the player and sets `Main.mediaPlayer` to
        // null.
        button.performClick();
        assertNull(Main.mediaPlayer);
        assertEquals("Radyo Fitrat", button.getText().toString());
    }

    @Test
    public void ringingCallPausesRadioAndIdleLineResumesIt() {
        Main main = launch();
        startRadio(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The phone-state broadcast is delivered and processed before any call state changes.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The shadow TelephonyManager reports the new state at once, so no idling is needed before
        // checking the player.
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Main.mediaPlayer.isPlaying());
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Main.mediaPlayer.isPlaying());
    }

    @Test
    public void fixWithoutAltitudeTakesElevationAndAddressFromWebServices() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A network fix without altitude makes Main ask MapsStandIn for elevation and address.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.925);
        fix.setLongitude(32.837);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        String html = page(launch());

        // The page shows the coordinates to two decimals, so 39.925 and 32.837 appear as 39.93 and
        // 32.84.
        assertTrue(html.contains("39.93") && html.contains("32.84"));
        // MapsStandIn answers 39.925 + 32.837 = 72.762 metres, which the page shows as 73.
        assertTrue(html.contains("Yükseklik: 73 m"));
        assertTrue(html.contains("Konum 39.925, 32.837"));
        assertEquals("39.925", PreferenceManager.getDefaultSharedPreferences(app).getString("Enlem", null));
        assertEquals(app.getString(R.string.msg_Lokasyon_Ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationMenuWithoutFixOffersLocationSettings() {
        Main main = launch();
        // Toasts from the launch are cleared, so the check below reads only the menu's toast.
        ShadowToast.reset();

        // No provider is enabled and there is no fix, so the menu can only report that and offer
        // the system settings.
        shadowOf(main).clickMenuItem(R.id.id_Lokasyon);

        assertEquals(app.getString(R.string.msg_Lokasyon_NoSupport), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system's location source settings.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutMenuShowsDialog() {
        Main main = launch();

        shadowOf(main).clickMenuItem(R.id.id_Hakkinda);

        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.mnu_Hakkinda_Title), about.getTitle().toString());
        assertEquals(app.getString(R.string.mnu_Hakkinda_Body), about.getMessage().toString());
    }

    @Test
    public void fixWithAltitudeIsStoredWithIt() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.925);
        fix.setLongitude(32.837);
        // A fix that has its own altitude keeps it, so the page shows 938 rather than the 73 that
        // MapsStandIn would give.
        fix.setAltitude(938);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        assertTrue(page(launch()).contains("Yükseklik: 938 m"));
        // The altitude is stored as the string form of a double, so 938 reads back as "938.0".
        assertEquals("938.0", PreferenceManager.getDefaultSharedPreferences(app).getString("Yukseklik", null));
    }
}
