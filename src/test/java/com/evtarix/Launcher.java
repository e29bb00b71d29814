package com.evtarix;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Main main = MainTest.launch();
        System.out.println(((Button) main.findViewById(R.id.button_send)).getText());
        System.out.println(MainTest.page(main));
    }
}
