/*
 * Negative-button handler for the GPS settings dialog; it only cancels the dialog and leaves
 * location state unchanged.
 */
package com.evtarix;

import android.content.DialogInterface;

final class GpsCancelListener implements DialogInterface.OnClickListener {
    final LocationHelper locator;
    GpsCancelListener(LocationHelper locator) {
        this.locator = locator;
    }

	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
