/*
 * Saves the alarm editor's values for the selected slot when clicked. It reads the toggle and the
 * minutes field and writes them, with the chosen sound, into the shared AlarmData. It then
 * persists the data, refreshes the views, stops any preview sound, hides the editor and
 * reschedules the next alarm.
 */
package com.evtarix;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

final class AlarmSaveListener implements View.OnClickListener {
    final Alarm alarm;
    AlarmSaveListener(Alarm alarm) {
        this.alarm = alarm;
    }

	public final void onClick(View v) {
        ToggleButton alarmEnableToggle = (ToggleButton) alarm.findViewById(alarm.toggleId);
        EditText minutesText = (EditText) alarm.findViewById(alarm.timeInputId);
        // validate and save
        int minutes = 0;
        try {
            // An empty field counts as 0 minutes. Text such as "5a" fails to parse, shows an error
            // toast and returns before any setting changes.
            minutes = minutesText.getText().toString().length() == 0 ? 0 : Integer.parseInt(minutesText.getText().toString());
        } catch(Exception e) {
            Toast.makeText(alarm.appContext,alarm.appContext.getString(R.string.msg_Numerik), Toast.LENGTH_LONG).show();
            return;
        }

        alarm.settings.settings.enabled[alarm.selectedPrayer] = alarmEnableToggle.isChecked();
        alarm.settings.settings.times[alarm.selectedPrayer] = minutes;
        alarm.settings.settings.soundIndexes[alarm.selectedPrayer] = alarm.selectedSound;

        alarm.settings.saveSettings();
        alarm.updateViews();
        alarm.settings.resetPlayer();
        alarm.hideEditor();
        alarm.alarmReceiver.scheduleNextAlarm(alarm.appContext);
    }
}
