/*
 * Routes every click to Alarm.onButtonClick with the clicked view's id, so one listener serves
 * several buttons.
 */
package com.evtarix;

import android.view.View;

final class AlarmViewClickListener implements View.OnClickListener {
    final Alarm alarm;
    AlarmViewClickListener(Alarm alarm) {
        this.alarm = alarm;
    }

	public final void onClick(View v) {
        alarm.onButtonClick(v.getId());
    }
}
