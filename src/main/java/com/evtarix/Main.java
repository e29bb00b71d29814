/*
 * Main screen: computes the day's prayer times, renders them into an HTML template from assets in
 * a WebView, and keeps the next alarm booked. refreshLocation loads the page from the saved
 * location, then tries a live fix. On success it reloads with that fix, which also saves it as the
 * new default. Every page load ends by rescheduling the next alarm from the updated settings.
 * Returning from the alarm screen, or any resume after the first, reloads the page, so new times
 * and settings take effect.
 */
package com.evtarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Calendar;

public class Main extends Activity {

    Context appContext;
    ProgressDialog progressDialog;

    Calendar calendar;
    PrayerTimes prayerCalculator;
    LocationHelper locator;

    private AlarmManagerBroadcastReceiver alarmReceiver;
    AlarmSettings alarmSettings;

    /**
     * False until the first onResume, which directly follows onCreate's own page load and so skips
     * reloading.
     */
    private boolean resumed = false;
    /**
     * Request code for the alarm screen; onActivityResult reloads only for this code.
     */
    private int requestCode = 1;

    /**
     * Set by refreshLocation; when true, loadPrayerPage uses the coordinate fields below and
     * writes them into settings.
     */
    Boolean locationFound = false;

    double latitude;
    double longitude;
    double height;

    public static MediaPlayer mediaPlayer;

    /**
     * Static, so its state outlives this activity instance; updateFitratButton picks the button
     * text from it.
     */
    public static Boolean radioFitratOn = false;

    final void updateFitratButton() {
        Button button = (Button)findViewById(R.id.button_send);
        if (radioFitratOn) {
            button.setText(getString(R.string.btnRadyoFitratKapa));
        }
        else {
            button.setText(getString(R.string.btnRadyoFitrat));
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPrayerPage() {

        // Loaded first so the saved location is current before it is used or overwritten.
        alarmSettings.loadSettings();

        calendar = Calendar.getInstance();
        prayerCalculator = new PrayerTimes();

        // With a fresh fix the live coordinates win and become the saved default; otherwise the
        // saved ones are used.
        if (locationFound) {

            prayerCalculator.latitude = latitude;
            prayerCalculator.longitude = longitude;
            prayerCalculator.altitude = height;

            alarmSettings.settings.latitude = prayerCalculator.latitude;
            alarmSettings.settings.longitude = prayerCalculator.longitude;
            alarmSettings.settings.altitude = prayerCalculator.altitude;

        } else {

            prayerCalculator.latitude = alarmSettings.settings.latitude;
            prayerCalculator.longitude = alarmSettings.settings.longitude;
            prayerCalculator.altitude = alarmSettings.settings.altitude;

        }

        // Saved in both cases, so the alarm receiver, which reads the location from settings, sees
        // the same coordinates.
        alarmSettings.saveSettings();

        prayerCalculator.calculate(calendar);

        // set the webview that will show prayer times
        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLightTouchEnabled(true);

        // load html page for webview to display which is loacated in /assets
        webSettings.setJavaScriptEnabled(true);
        AssetManager assetManager = getAssets();

        // replace the placeholders of the page template with the calculated values
        try {

            InputStream input = assetManager.open("vakit.txt");
            // The whole asset is read into one buffer and decoded with the platform default
            // charset.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            String html = new String(buffer);

            Calendar[] prayerTimes = prayerCalculator.prayerTimes;

            // first fill in prayers and their time
            for (int i = 0; i < 8; i++) {
                // Example: if prayer 3 falls at 5:07, {3_0} becomes 05 and {3_1} becomes 07.
                html = html.replace("{" + i + "_0}", String.format("%02d", prayerTimes[i].get(Calendar.HOUR_OF_DAY)));
                html = html.replace("{" + i + "_1}", String.format("%02d", prayerTimes[i].get(Calendar.MINUTE)));
                html = html.replace("{vakit" + i + "}", getResources().getStringArray(R.array.arrVakitler)[i]);
            }

            // now fill the rest of values
            html = html.replace("{kalansure}", getString(R.string.web_kalan_vakit));
            html = html.replace("{web_Vakif_Adi}", getString(R.string.web_Vakif_Adi));
            html = html.replace("{web_Uygulama_Adi}", getString(R.string.web_Uygulama_Adi));
            html = html.replace("{web_Enlem}", getString(R.string.web_Enlem));
            html = html.replace("{web_Boylam}", getString(R.string.web_Boylam));
            html = html.replace("{web_Yukseklik}", getString(R.string.web_Yukseklik));
            html = html.replace("{web_YazSaati}", getString(R.string.web_YazSaati));
            // Coordinates show two decimals and altitude none; for example, 41.0082 becomes 41.01.
            html = html.replace("{teknik_en}", String.format("%.2f", prayerCalculator.latitude));
            html = html.replace("{teknik_boy}", String.format("%.2f", prayerCalculator.longitude));
            html = html.replace("{teknik_yuk}", String.format("%.0f", prayerCalculator.altitude));

            // display calculated gmt hours as string
            prayerCalculator.toCalendar(prayerCalculator.timezoneHours, false);
            html = html.replace("{teknik_gmt}", String.format("%.2f", prayerCalculator.timezoneHours));


            html = html.replace("{teknik_yaz}",
                    (prayerCalculator.daylightSaving != 0) ?
                            getString(R.string.lbl_YazSaati_Evet) : getString(R.string.lbl_YazSaati_Hayir));
            // locator is set in refreshLocation before the first load; an exception anywhere in
            // this block skips loading the page.
            html = html.replace("{geolokasyon}", locator.adres);

            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Rescheduling follows the try, so a failure while building the page doesn't skip the
        // alarm update.
        alarmReceiver.scheduleNextAlarm(appContext);

    }

    /**
     * When a fix is found the page loads twice: first from saved values, then again with the live
     * coordinates.
     */
    private void refreshLocation() {

        alarmSettings.loadSettings();
        latitude = alarmSettings.settings.latitude;
        longitude = alarmSettings.settings.longitude;
        height = alarmSettings.settings.altitude;
        locator = new LocationHelper(this);
        loadPrayerPage();

        if (locator.canGetLocation) {
            // A reading of exactly 0,0 counts as no fix and leads to the settings dialog.
            if (locator.latitude != 0 || locator.longitude != 0) {
                latitude = locator.latitude;
                longitude = locator.longitude;
                height = locator.altitude;

                locationFound = true;

                loadPrayerPage();
                showToast(getString(R.string.msg_Lokasyon_Ok));
            } else {
                locationFound = false;
                showToast(getString(R.string.msg_Lokasyon_NoSupport));
                locator.showSettingsDialog();
            }
        } else {
            locationFound = false;
            showToast(getString(R.string.msg_Lokasyon_NoSupport));
            locator.showSettingsDialog();
        }

        // Updates are stopped on every path once the reading has been used.
        locator.stopUpdates();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the alarm screen, whatever its resultCode, reloads the page, which also
        // reschedules the alarm with the edited settings.
        if (requestCode == this.requestCode) {
            loadPrayerPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Lifts StrictMode's main-thread checks, so disk or network access done in these handlers
        // isn't flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The application context is what is stored in the settings and passed to
        // scheduleNextAlarm.
        appContext = getApplicationContext();

        alarmReceiver = new AlarmManagerBroadcastReceiver();
        alarmSettings = new AlarmSettings(appContext, alarmReceiver);

        setContentView(R.layout.vakit);

        // The text reflects the static flag, which may already be on from an earlier instance.
        updateFitratButton();

        final Button button = (Button) findViewById(R.id.button_send);
        button.setOnClickListener(new RadioToggleListener(this));

        // try to refresh current location
        refreshLocation();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.id_Alarmlar:

                // Opened for a result so onActivityResult can reload the page on return.
                startActivityForResult(new Intent(this, Alarm.class), requestCode);

                break;

            case R.id.id_Lokasyon:

                refreshLocation();

                break;

            case R.id.id_Hakkinda:

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(R.string.mnu_Hakkinda_Title);
                alertDialog.setMessage(R.string.mnu_Hakkinda_Body);
                alertDialog.setNeutralButton(R.string.mnu_Hakkinda_Ok, new DialogDismissListener(this));
                alertDialog.show();

                break;
        }

        // Every item, handled or not, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        LogWriter.writeLog("BİLGİ: onResume", "MP3 durdurulacak");

        // Runs on every resume, including the first.
        alarmSettings.resetPlayer();

        super.onResume();

        if (!resumed) {
            resumed = true;
        } else {
            // Later resumes reload the page, so the times and the booked alarm follow the current
            // date and settings.
            loadPrayerPage();
        }
    }
}
