package com.evtarix;

// case numbers of LatitudeSeason values for the switch in PrayerTimes.calculate
final class PrayerMethodMap {
    /**
     * Indexed by LatitudeSeason value minus one. Entries left 0 take the default branch.
     */
    static final int[] seasonCases = new int[LatitudeSeason.values().length];

    static {
        seasonCases[LatitudeSeason.HIGH_LATITUDE_SUMMER - 1] = 1;
        seasonCases[LatitudeSeason.HIGH_LATITUDE_WINTER - 1] = 2;
    }
}
