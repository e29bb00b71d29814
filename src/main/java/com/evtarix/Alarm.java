/*
 * Lets the user view and edit per-prayer alarm settings in one TableLayout that is rebuilt in
 * place. onCreate builds the list view: a header, eight rows each with a prayer name and a button
 * showing its alarm offset, and a confirm button. onButtonClick turns a prayer button's id into a
 * showAlarmDetail call. That call clears the table and refills it with that prayer's on/off
 * toggle, signed minute offset and sound spinner, plus a save button. updateViews rebuilds the
 * list. The settings object, selectedPrayer and the fixed widget ids are the state the listeners
 * share, since each listener is handed this activity.
 */
package com.evtarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class Alarm extends Activity {

    /**
     * Both start at -1 in the constructor; selectedPrayer holds the index of the prayer whose
     * detail is shown and goes back to -1 in hideEditor.
     */
    Integer pendingIndex;
    Integer selectedPrayer;

    /**
     * Null until showAlarmDetail sets it true or hideEditor sets it false, so unboxing it before
     * either call throws.
     */
    Boolean selected;
    /**
     * Raised just before showAlarmDetail makes its programmatic spinner selection.
     */
    boolean ignoreNextSelection;
    int selectedSound;
    /**
     * Fixed ids 100, 101 and 102 for the detail view's toggle, time input and spinner, distinct
     * from the prayer button ids 0 to 7.
     */
    int toggleId;
    int timeInputId;
    int spinnerId;

    /**
     * Holds the enabled flags, minute offsets and sound indexes per prayer plus the sound names;
     * every per-prayer array is read at indexes 0 to 7.
     */
    AlarmSettings settings;
    Context appContext;
    AlarmManagerBroadcastReceiver alarmReceiver;

    public Alarm() {
        selectedPrayer = -1;
        toggleId = 100;
        timeInputId = 101;
        spinnerId = 102;
        pendingIndex = -1;
    }

    /**
     * Fills tblAlarm with the list view. Rows are only appended, so a rebuild must call clearTable
     * first, as updateViews does, and settings must already exist, as onCreate arranges.
     */
    final void buildTable() {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tblAlarm);
        // Every column stretches, so the name and button columns share the full width.
        tableLayout.setStretchAllColumns(true);

        TableRow tableRow = new TableRow(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(lp);

        TextView textView = new TextView(appContext);
        textView.setText(getString(R.string.lbl_Vakit));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#323232"));
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        tableRow.addView(textView);

        textView = new TextView(appContext);
        textView.setText(getString(R.string.lbl_Alarm));
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.parseColor("#323232"));
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);

        tableRow.addView(textView);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // One row per prayer; the count 8 must not exceed the length of arrVakitler or of any
        // settings array, or indexing throws.
        for (int idx = 0; idx < 8; idx++) {
            // create a new TableRow
            tableRow = new TableRow(this);

            // set the LayoutParams
            lp = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(lp);

            // add prayer name
            textView = new TextView(appContext);
            textView.setText(getResources().getStringArray(R.array.arrVakitler)[idx]);
            textView.setTextColor(Color.BLACK);
            tableRow.addView(textView);

            // create alarm button
            Button button = new Button(appContext);
            // The id doubles as the prayer index that onButtonClick later receives.
            button.setId(idx);
            button.setTextColor(Color.BLACK);

            // An enabled prayer shows its minute offset, for example -10 for ten minutes early; a
            // disabled one shows the plain alarm label.
            if (settings.settings.enabled[idx]) {
                button.setText(Integer.toString(settings.settings.times[idx]));
            } else {
                button.setText(R.string.lbl_Alarm);
            }

            button.setOnClickListener(new AlarmViewClickListener(this));
            tableRow.addView(button);

            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        // add row for confirm button
        tableRow = new TableRow(this);
        // set the LayoutParams
        lp = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(lp);

        // These are the params just set on the row, given span 2 and then reused as the button's
        // params so the confirm button covers both columns.
        TableRow.LayoutParams rowParams = (TableRow.LayoutParams) tableRow.getLayoutParams();
        rowParams.span = 2;

        Button button = new Button(appContext);

        button.setLayoutParams(rowParams);

        button.setText(R.string.btn_Tamam);
        button.setTextColor(Color.BLACK);

        button.setOnClickListener(new AlarmFinishListener(this));

        tableRow.addView(button);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    // shows the alarm settings of a single prayer in place of the table
    final void showAlarmDetail(Integer prayerIndex) {
        // Stored before the table is cleared so the listeners created below can read which prayer
        // is open.
        selectedPrayer = prayerIndex;
        selected = true;
        // The list view is dropped and the detail rows below take its place in the same table.
        clearTable();

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tblAlarm);
        tableLayout.setStretchAllColumns(true);

        // prayer name row
        TableRow tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(appContext);
        textView.setText(getString(R.string.lbl_Vakit));
        textView.setTextColor(Color.BLACK);
        tableRow.addView(textView);

        textView = new TextView(appContext);
        textView.setText(getResources().getStringArray(R.array.arrVakitler)[prayerIndex]);
        textView.setTextColor(Color.BLACK);
        tableRow.addView(textView);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // alarm on/off row
        tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        textView = new TextView(appContext);
        textView.setText(getString(R.string.lbl_Alarm));
        textView.setTextColor(Color.BLACK);
        tableRow.addView(textView);

        ToggleButton toggleButton = new ToggleButton(appContext);
        toggleButton.setTextOff(getString(R.string.chk_Kapali));
        toggleButton.setTextOn(getString(R.string.chk_Acik));
        // Initial state mirrors the saved enabled flag for this prayer.
        toggleButton.setChecked(settings.settings.enabled[prayerIndex]);
        toggleButton.setTextColor(Color.BLACK);
        toggleButton.setHeight(10);
        // The fixed id lets code holding this activity find the toggle with findViewById when
        // saving.
        toggleButton.setId(toggleId);
        tableRow.addView(toggleButton);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // alarm time offset row
        tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        textView = new TextView(appContext);
        textView.setText(getString(R.string.lbl_Zaman));
        textView.setTextColor(Color.BLACK);
        tableRow.addView(textView);

        EditText timeInput = new EditText(appContext);
        timeInput.setText(Integer.toString(settings.settings.times[prayerIndex]));
        timeInput.setTextColor(Color.BLACK);
        timeInput.setId(timeInputId);
        // Signed numeric input, because the offset is added to the prayer time in minutes:
        // negative rings before it, positive after.
        timeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        timeInput.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));
        tableRow.addView(timeInput);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // ringtone row
        tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        textView = new TextView(appContext);
        textView.setText(getString(R.string.lbl_ZilSesi));
        textView.setTextColor(Color.BLACK);
        tableRow.addView(textView);

        Spinner spinner = new Spinner(appContext);
        spinner.setId(spinnerId);

        // Copies the names in order so adapter position i equals sound index i, which is what
        // soundIndexes stores.
        List<Object> soundList = new ArrayList<>();
        for (int i = 0; i < settings.soundNames.length; i++) {
            soundList.add(settings.soundNames[i]);
        }

        ArrayAdapter<Object> adapter = new ArrayAdapter<>(appContext,
                android.R.layout.simple_spinner_item, soundList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Set before setSelection because the spinner reports a selection made in code to its
        // listener later, after layout, so the flag is already up when the listener attached below
        // receives it.
        ignoreNextSelection = true;
        // selectedPrayer equals prayerIndex here; the saved index must be a valid position in
        // soundNames.
        spinner.setSelection(settings.settings.soundIndexes[selectedPrayer]);
        spinner.setBackgroundColor(Color.parseColor("#B58C7E"));
        spinner.setOnItemSelectedListener(new AlarmSpinnerListener(this));
        tableRow.addView(spinner);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // add row for confirm button
        tableRow = new TableRow(this);
        tableRow.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        TableRow.LayoutParams rowParams = (TableRow.LayoutParams) tableRow.getLayoutParams();
        rowParams.span = 2;

        Button button = new Button(appContext);
        button.setLayoutParams(rowParams);
        button.setText(R.string.btn_Tamam);
        button.setTextColor(Color.BLACK);
        button.setOnClickListener(new AlarmSaveListener(this));
        tableRow.addView(button);

        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * removeAllViewsInLayout drops every row without requesting a layout pass; the rows added
     * afterwards trigger one.
     */
    final void clearTable() {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.tblAlarm);
        tableLayout.removeAllViewsInLayout();
    }

    // a prayer button's id is its index
    final void onButtonClick(int id) {
        // Opens the detail view for the clicked prayer.
        showAlarmDetail(id);
    }

    // shows the table again with the saved values
    final void updateViews() {
        // Clearing first matters because buildTable only appends; without it the header and all
        // rows would appear twice.
        clearTable();
        buildTable();
    }

    /**
     * Only resets the selection state and leaves the table as it is; updateViews is what rebuilds
     * the list.
     */
    final void hideEditor() {
        selectedPrayer = -1;
        selected = false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity itself serves as the context for views and settings.
        appContext = this;
        alarmReceiver = new AlarmManagerBroadcastReceiver();
        // Settings are created before buildTable, which reads them.
        settings = new AlarmSettings(appContext, alarmReceiver);

        LayoutInflater layoutInflater = (LayoutInflater)appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.alarm, null);

        // Wrapping the inflated layout in a ScrollView lets the ten-row table scroll when it is
        // taller than the screen.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);

        setContentView(scrollView);

        // Must follow setContentView, because buildTable looks up tblAlarm in the content view.
        buildTable();
    }
}
