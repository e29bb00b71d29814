/*
 * Draws the home-screen widget listing the eight daily times, with the next one in bold. On each
 * update it loads the stored coordinates through AlarmSettings and has PrayerTimes compute today's
 * times from them. It fills one RemoteViews with the eight labels and their HH:mm times. It then
 * replaces the first time more than a minute ahead with a bold copy and pushes the same views to
 * every widget of this provider.
 */
package com.evtarix;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import java.util.Calendar;

public class TutWidgetProvider extends AppWidgetProvider {
	
	@Override
	   public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) {

	      ComponentName thisWidget = new ComponentName(context, TutWidgetProvider.class);
	      // The passed ids are replaced by every id registered for this provider, so all instances
	      // refresh, not only those in the broadcast.
	      appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

	      RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
	        R.layout.vakit_appwidget_layout);

	      // get settings
	      AlarmSettings alarmSettings = new AlarmSettings(context);
	      alarmSettings.loadSettings();

	        // get prayer times
	      final Calendar today = Calendar.getInstance();
	      PrayerTimes prayerTimes = new PrayerTimes();

	      // PrayerTimes reads its coordinates from these fields, so they are set before calculate.
	      prayerTimes.latitude = alarmSettings.settings.latitude;
	      prayerTimes.longitude = alarmSettings.settings.longitude;
	      prayerTimes.altitude = alarmSettings.settings.altitude;

	      prayerTimes.calculate(today);
	      // The array is read as eight Calendars, indexes 0 to 7, one per label row; a shorter
	      // array would throw.
	      Calendar[] prayerTimesArray = prayerTimes.prayerTimes;
	      // The threshold is one minute ahead, so a time due in under a minute is passed over. For
	      // example, at 12:30:20 the threshold is 12:31:20, so a 12:31 entry is skipped and the
	      // next one is bolded.
	      Calendar nowShifted = Calendar.getInstance();
	      nowShifted.add(Calendar.MINUTE, +1);
	      for (int widgetId : appWidgetIds) {
	          // Set once the first upcoming time is bolded; each widget starts with its own, so
	          // every widget gets a bold label.
	          Boolean bSelected = false;



	          remoteViews.setTextViewText(R.id.lblhdr, context.getResources().getString(R.string.title_activity_main));

	          // Label n shows entry n of arrVakitler, the same index as prayerTimesArray, so the
	          // resource order must match the computed times.
	          remoteViews.setTextViewText(R.id.lbl1b, context.getResources().getStringArray(R.array.arrVakitler)[0]);
	          remoteViews.setTextViewText(R.id.lbl2b, context.getResources().getStringArray(R.array.arrVakitler)[1]);
	          remoteViews.setTextViewText(R.id.lbl3b, context.getResources().getStringArray(R.array.arrVakitler)[2]);
	          remoteViews.setTextViewText(R.id.lbl4b, context.getResources().getStringArray(R.array.arrVakitler)[3]);
	          remoteViews.setTextViewText(R.id.lbl5b, context.getResources().getStringArray(R.array.arrVakitler)[4]);
	          remoteViews.setTextViewText(R.id.lbl6b, context.getResources().getStringArray(R.array.arrVakitler)[5]);
	          remoteViews.setTextViewText(R.id.lbl7b, context.getResources().getStringArray(R.array.arrVakitler)[6]);
	          remoteViews.setTextViewText(R.id.lbl8b, context.getResources().getStringArray(R.array.arrVakitler)[7]);

	          // Every time is written plain first; the loop below overwrites at most one of them
	          // with bold text.
	          remoteViews.setTextViewText(R.id.lbl1d, DateFormat.format("HH:mm", prayerTimesArray[0].getTime()));
	          remoteViews.setTextViewText(R.id.lbl2d, DateFormat.format("HH:mm", prayerTimesArray[1].getTime()));
	          remoteViews.setTextViewText(R.id.lbl3d, DateFormat.format("HH:mm", prayerTimesArray[2].getTime()));
	          remoteViews.setTextViewText(R.id.lbl4d, DateFormat.format("HH:mm", prayerTimesArray[3].getTime()));
	          remoteViews.setTextViewText(R.id.lbl5d, DateFormat.format("HH:mm", prayerTimesArray[4].getTime()));
	          remoteViews.setTextViewText(R.id.lbl6d, DateFormat.format("HH:mm", prayerTimesArray[5].getTime()));
	          remoteViews.setTextViewText(R.id.lbl7d, DateFormat.format("HH:mm", prayerTimesArray[6].getTime()));
	          remoteViews.setTextViewText(R.id.lbl8d, DateFormat.format("HH:mm", prayerTimesArray[7].getTime()));


	          for (int l = 0; l < 8; l++) {

	              SpannableString spanString = new SpannableString(DateFormat.format("HH:mm", prayerTimesArray[l].getTime()));
	              // The span covers characters 0 to 5, the whole "HH:mm" text, for example all of
	              // "05:42".
	              spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 5, 0);
	              // Times are checked in index order, so only the first one past the threshold is
	              // bolded. When all eight are past, none is bold.
	              if (prayerTimesArray[l].after(nowShifted) && !bSelected) {

	                  switch (l) {
	                      case 0:
	                          remoteViews.setTextViewText(R.id.lbl1d, spanString);
	                          break;
	                      case 1:
	                          remoteViews.setTextViewText(R.id.lbl2d, spanString);
	                          break;
	                      case 2:
	                          remoteViews.setTextViewText(R.id.lbl3d, spanString);
	                          break;
	                      case 3:
	                          remoteViews.setTextViewText(R.id.lbl4d, spanString);
	                          break;
	                      case 4:
	                          remoteViews.setTextViewText(R.id.lbl5d, spanString);
	                          break;
	                      case 5:
	                          remoteViews.setTextViewText(R.id.lbl6d, spanString);
	                          break;
	                      case 6:
	                          remoteViews.setTextViewText(R.id.lbl7d, spanString);
	                          break;
	                      case 7:
	                          remoteViews.setTextViewText(R.id.lbl8d, spanString);
	                          break;
	                  }

	                  bSelected = true;
	              }

	          }
	          // Every id receives the same shared views, so all instances show identical content.
	          appWidgetManager.updateAppWidget(widgetId, remoteViews);
	      }
	   }

}
