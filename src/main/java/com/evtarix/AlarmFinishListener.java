/*
 * Click handler that calls finish on the Alarm it was built with, whatever view was clicked.
 */
package com.evtarix;

import android.view.View;

final class AlarmFinishListener implements View.OnClickListener {
    final Alarm alarm;
    AlarmFinishListener(Alarm alarm) {
        this.alarm = alarm;
    }

	public final void onClick(View v) {
        alarm.finish();
    }
}
