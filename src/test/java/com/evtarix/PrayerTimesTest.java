package com.evtarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class PrayerTimesTest {

    static Calendar day(String zone, int year, int month, int dayOfMonth) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(zone));
        day.set(year, month, dayOfMonth, 12, 0, 0);
        return day;
    }

    static int minuteOfDay(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    @Test
    public void timesFollowTheTargetDatesSeasonAndDaylightSaving() {
        // Berlin's noon prayer is about 12:17 in January and 13:14 in July, on summer time
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(12, MainTest.calculate(52.52, 13.40, 34, day("Europe/Berlin", year, Calendar.JANUARY, 15)).prayerTimes[3].get(Calendar.HOUR_OF_DAY));
        assertEquals(13, MainTest.calculate(52.52, 13.40, 34, day("Europe/Berlin", year, Calendar.JULY, 15)).prayerTimes[3].get(Calendar.HOUR_OF_DAY));

        // last year's midsummer is summer too, so fajr is taken from the mirrored latitude
        Calendar fajr = MainTest.calculate(52.52, 13.40, 34, day("Europe/Berlin", year - 1, Calendar.JUNE, 21)).prayerTimes[0];
        assertTrue(fajr.get(Calendar.HOUR_OF_DAY) > 0);
    }

    @Test
    public void southernAsrUsesTheSunOfItsOwnSeason() {
        // Sydney in midwinter: noon at 11:57 and a shadow of its length plus the noon shadow by
        // 14:36, from declination 23.44 and latitude -33.87
        Calendar asr = MainTest.calculate(-33.87, 151.21, 58, day("Australia/Sydney", 2026, Calendar.JUNE, 21)).prayerTimes[4];
        assertTrue(Math.abs(minuteOfDay(asr) - (14 * 60 + 36)) <= 3);
    }

    @Test
    public void undefinedTimeStaysAtTheStartOfTheDay() {
        // in Tromsø's polar night the sun never reaches 1 degree below the horizon
        Calendar maghrib = MainTest.calculate(69.65, 18.96, 10, day("Europe/Oslo", 2026, Calendar.DECEMBER, 21)).prayerTimes[5];
        assertEquals(0, minuteOfDay(maghrib));
        assertEquals(21, maghrib.get(Calendar.DAY_OF_MONTH));
    }
}
