package com.evtarix;

/**
 * Season and latitude band that PrayerTimes.calculate picks for a date, numbered from 1.
 */
final class LatitudeSeason {
    static final int TEMPERATE_SUMMER = 1;
    static final int TEMPERATE_WINTER = 2;
    static final int HIGH_LATITUDE_SUMMER = 3;
    static final int HIGH_LATITUDE_WINTER = 4;

    static int[] values() {
        return new int[] { TEMPERATE_SUMMER, TEMPERATE_WINTER, HIGH_LATITUDE_SUMMER, HIGH_LATITUDE_WINTER };
    }
}
