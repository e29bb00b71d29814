/*
 * Positive-button handler for LocationHelper's GPS dialog. It starts the system location-source
 * settings screen through the helper's context, and the dialog button closes the dialog as usual.
 */
package com.evtarix;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

final class GpsSettingsListener implements DialogInterface.OnClickListener {
    final LocationHelper locator;
    GpsSettingsListener(LocationHelper locator) {
        this.locator = locator;
    }

	public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        locator.context.startActivity(intent);
    }
}
