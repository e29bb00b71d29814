package com.evtarix;

import android.view.View;
import android.widget.AdapterView;

final class AlarmSpinnerListener implements AdapterView.OnItemSelectedListener {
    final Alarm alarm;
    AlarmSpinnerListener(Alarm alarm) {
        this.alarm = alarm;
    }

	/**
	 * Plays a preview of the chosen sound and remembers the choice until it is saved.
	 */
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // the first selection only restores the stored sound, so it is not played
        if (!alarm.ignoreNextSelection) {
            alarm.settings.playSound(pos);
        }
        // Cleared after every selection so that only the one restoring selection stays silent.
        alarm.ignoreNextSelection = false;
        alarm.selectedSound = pos;
    }

	public final void onNothingSelected(AdapterView parent) {
        // Stops any preview when the selection is cleared.
        alarm.settings.resetPlayer();
    }
}
