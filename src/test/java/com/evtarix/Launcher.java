package com.evtarix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import maps.MapsStandIn;

/**
 * Starts the app as the phone's launcher does, with Robolectric as the phone, and prints what the
 * screen shows: the radio button's text and the page given to the WebView. The Maps stand-in
 * answers the location's elevation and address.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        MapsStandIn.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.evtarix");
        Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
        System.out.println(((Button) main.findViewById(R.id.button_send)).getText());
        System.out.println(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }
}
