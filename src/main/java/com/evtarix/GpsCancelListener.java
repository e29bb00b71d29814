package com.evtarix;

import android.content.DialogInterface;

final class GpsCancelListener implements DialogInterface.OnClickListener {
    final LocationHelper locator;
    GpsCancelListener(LocationHelper locator1) {
        locator = locator1;
    }

	/**
	 * Only dismisses the dialog; location state is unchanged.
	 */
	public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
