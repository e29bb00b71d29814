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

	/**
	 * Reads the editor fields, stores them for the current prayer slot, persists them and
	 * reschedules the alarms.
	 */
	public final void onClick(View v) {
        ToggleButton alarmEnableToggle = (ToggleButton) alarm.findViewById(alarm.alarmToggleId);
        EditText minutesText = (EditText) alarm.findViewById(alarm.minutesTextId);
        // validate and save
        int minutes = 0;
        try {
            // An empty field counts as zero minutes; any other non-numeric text stops the save
            // with a message and changes nothing.
            minutes = minutesText.getText().toString().length() == 0 ? 0 : Integer.parseInt(minutesText.getText().toString());
        } catch(Exception e) {
            Toast.makeText(alarm.context,alarm.context.getString(R.string.msg_Numerik), Toast.LENGTH_LONG).show();;
            return;
        }

        alarm.alarmSettings.settings.enabled[alarm.prayerIndex] = alarmEnableToggle.isChecked();
        alarm.alarmSettings.settings.times[alarm.prayerIndex] = minutes;
        alarm.alarmSettings.settings.soundIndexes[alarm.prayerIndex] = alarm.selectedSound;

        // Settings are persisted before alarms are rescheduled, so the scheduler reads the new
        // values.
        alarm.alarmSettings.saveSettings();
        alarm.updateViews();
        alarm.alarmSettings.resetPlayer();
        alarm.hideEditor();
        alarm.scheduler.setAlarms(alarm.context);
    }
}
