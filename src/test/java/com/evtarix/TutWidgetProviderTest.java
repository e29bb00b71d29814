/*
 * Robolectric test of the home-screen widget. It checks that TutWidgetProvider shows eight prayer
 * names with their times, computed for the place and the altitude in preferences. Only the first
 * time still ahead is bold, a rule it rebuilds from the current clock.
 */
package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutWidgetProviderTest {

    /**
     * A time counts as bold when its text carries any StyleSpan.
     */
    static boolean bold(TextView view) {
        CharSequence text = view.getText();
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0;
    }

    @Test
    public void widgetShowsStoredPlacesTimesWithNextOneBold() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored altitude is a string, read from the same preferences the app uses.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Yukseklik", "2500").commit();
        String[] expected = MainTest.times(41.015895, 28.963978, 2500);
        // Altitude 2500 has to move time 2 compared with altitude 0, or the test could not show
        // that the widget reads the stored altitude.
        assertNotEquals(MainTest.times(41.015895, 28.963978, 0)[2], expected[2]);

        // Creating the widget runs the provider's update and inflates the layout it filled.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(TutWidgetProvider.class, R.layout.vakit_appwidget_layout);
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);

        assertEquals(app.getString(R.string.title_activity_main),
                ((TextView) widget.findViewById(R.id.lblhdr)).getText().toString());
        String[] names = app.getResources().getStringArray(R.array.arrVakitler);
        int[] nameIds = { R.id.lbl1b, R.id.lbl2b, R.id.lbl3b, R.id.lbl4b, R.id.lbl5b, R.id.lbl6b, R.id.lbl7b, R.id.lbl8b };
        int[] timeIds = { R.id.lbl1d, R.id.lbl2d, R.id.lbl3d, R.id.lbl4d, R.id.lbl5d, R.id.lbl6d, R.id.lbl7d, R.id.lbl8d };
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 1);
        // Zero-padded "HH:mm" strings sort like times. At 13:05, for example, `soonText` is
        // "13:06": a time of 13:06 or earlier stays plain and the first later one is bold. After
        // the last prayer of the day nothing is bold.
        String soonText = String.format("%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        boolean boldSeen = false;
        for (int i = 0; i < 8; i++) {
            assertEquals(names[i], ((TextView) widget.findViewById(nameIds[i])).getText().toString());
            TextView time = (TextView) widget.findViewById(timeIds[i]);
            assertEquals(expected[i], time.getText().toString());
            boolean next = !boldSeen && expected[i].compareTo(soonText) > 0;
            assertEquals(next, bold(time));
            boldSeen |= next;
        }
    }
}
