/*
 * Computes one day's prayer and sun-event times from the latitude, longitude and altitude fields
 * the caller sets, and publishes them in fields and the prayerTimes array. calculate finds the
 * sun's declination and equation of time for the target's local midnight. It then runs
 * computeHalfArcs followed by computeTimes three times: with a season-adjusted latitude, with the
 * real latitude, and with an Asr-derived value. Each pass overwrites the shared times array, so
 * its eight values are copied into a field group before the next pass. The helpers read fields
 * that calculate sets first (declination, elevation, angles, solarNoon, daylightSaving), so they
 * only give meaningful results when run from calculate.
 */
package com.evtarix;

import java.util.Calendar;
import java.util.TimeZone;

public final class PrayerTimes {
    public double midnightTime;
    public double midnightAsr;
    public double midnightBase;
    public double year;
    public double month;
    public double dayOfMonth;
    /**
     * Inputs read by calculate, in decimal degrees with east longitude and north latitude
     * positive, as solarNoon and the hemisphere tests assume; set them before calling calculate.
     */
    public double longitude;
    public double latitude;
    public double longitudeDegrees;
    public double longitudeMinutes;
    public double latitudeDegrees;
    public double latitudeMinutes;
    public double timezoneHours;
    public double daylightSaving;
    /**
     * Input height, which calculate copies into elevation with negative values clamped to 0 so the
     * square root in computeHalfArcs stays real.
     */
    public double altitude;
    public double elevation;
    public double fajrTime;
    public double imsakTime;
    public double sunriseTime;
    public double dhuhaTime;
    public double asrTime;
    public double maghribTime;
    public double ishaTimeBase;
    public double fajrBase;
    public double imsakBase;
    public double asrBase;
    public double maghribBase;
    public double ishaTime;
    public double sunriseBase;
    public double fajrAsr;
    public double imsakAsr;
    public double sunriseAsr;
    public double asrAsr;
    public double ishaAsr;
    public double maghribAsr;
    /**
     * Eight results of calculate in the slot order of times: fajr angle, morning 8.5 or 9 degree
     * angle, sunrise, dhuha, asr, maghrib, evening 9 degree angle, evening 18 degree angle.
     */
    public Calendar[] prayerTimes;
    /**
     * Scratch output of computeTimes, overwritten on every pass.
     */
    double[] times;
    double sunriseHalfArc;
    double sunsetHalfArc;
    double fajrHalfArc;
    double imsakHalfArc;
    double ishaHalfArc;
    double maghribHalfArc;
    double asrHalfArc;
    double asrZenith;
    double asrAltitude;
    double standardMeridian;
    double julianCentury;
    double equationOfTime;
    double declination;
    double solarNoon;
    double latitudeRadians;
    double adjustment;
    /**
     * 90 minus 1.92 times the declination in degrees; for example, declination 23.44 gives about
     * 45, declination 0 gives 90, and any negative declination gives more than 90.
     */
    double highLatitudeLimit;
    long dateMillis;
    double fajrAngle;
    double sunriseAngle;
    double sunsetAngle;
    double ishaAngle;
    Calendar date;
    /**
     * Copy of the target taken before its time is zeroed; toCalendar clones it, so it is null
     * until calculate has run.
     */
    private Calendar baseCalendar;
    /**
     * A LatitudeSeason constant, used as a 1-based index into PrayerMethodMap.seasonCases.
     */
    private int method;

    /**
     * Both arrays hold the eight slots that computeTimes fills; method stays at
     * HIGH_LATITUDE_WINTER until calculate picks a season.
     */
    public PrayerTimes() {
        method = LatitudeSeason.HIGH_LATITUDE_WINTER;
        times = new double[8];
        prayerTimes = new Calendar[8];
    }

    /* Spherical-Cosine rule */
    private void computeHalfArcs(double angle) {
        // Also stores the radians of the given latitude, which calculate later tests and negates
        // for southern values.
        latitudeRadians = Math.toRadians(angle);
        // Each half arc is the hour angle at which the sun reaches a given altitude, from cos H =
        // (sin a − sin δ sin φ)/(cos δ cos φ), in degrees divided by 15 to give hours. For sunrise
        // the altitude is −0.8333 degrees lowered by 0.0347·√elevation; at latitude 41,
        // declination 0 and elevation 0 this gives acos(−0.0193) ≈ 91.1 degrees, about 6.07 hours.
        sunriseHalfArc = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-0.8333 - 0.0347 * Math.sqrt(elevation))) - Math.sin(declination) * Math.sin(latitudeRadians)) / (Math.cos(declination) * Math.cos(latitudeRadians)))) / 15;
        // Maghrib uses a fixed −1 degree altitude.
        maghribHalfArc = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-1)) - Math.sin(declination) * Math.sin(latitudeRadians)) / (Math.cos(declination) * Math.cos(latitudeRadians)))) / 15;
        // The remaining four use depression angles already in radians, negated through −sin. When
        // the sun never reaches that altitude the acos argument leaves [−1, 1], the half arc is
        // NaN, and toCalendar turns it into 00:00.
        fajrHalfArc = Math.toDegrees(Math.acos((-Math.sin(fajrAngle) - Math.sin(declination) * Math.sin(latitudeRadians)) / (Math.cos(declination) * Math.cos(latitudeRadians)))) / 15;
        imsakHalfArc = Math.toDegrees(Math.acos((-Math.sin(sunriseAngle) - Math.sin(declination) * Math.sin(latitudeRadians)) / (Math.cos(declination) * Math.cos(latitudeRadians))) / 15);
        sunsetHalfArc = Math.toDegrees(Math.acos((-Math.sin(sunsetAngle) - Math.sin(declination) * Math.sin(latitudeRadians)) / (Math.cos(declination) * Math.cos(latitudeRadians))) / 15);
        ishaHalfArc = Math.toDegrees(Math.acos((-Math.sin(ishaAngle) - Math.sin(declination) * Math.sin(latitudeRadians)) / (Math.cos(declination) * Math.cos(latitudeRadians))) / 15);
    }

    /**
     * Apparent declination in degrees: the mean longitude plus the equation of centre C gives the
     * true longitude, the 0.00569 and 0.00478·sin Ω terms correct it to apparent longitude, and
     * asin(sin ε · sin λ) projects it onto the equator.
     */
    private static double sunDeclination(double julianCenturyParam) {
        double d = Math.toRadians(meanObliquity(julianCenturyParam));
        double omega = Math.toRadians(125.04 - 1934.136 * julianCenturyParam);
        double lambda = meanLongitude(julianCenturyParam);
        double msmb = Math.toRadians(meanAnomaly(julianCenturyParam));
        double C = Math.sin(1 * msmb) * (1.914602 - (0.004817 + 0.000014 * julianCenturyParam) * julianCenturyParam) + Math.sin(2 * msmb) * (0.019993 - 0.000101 * julianCenturyParam) + Math.sin(3 * msmb) * 0.000289;
        double Theta = Math.toRadians(lambda + C - 0.00569 - Math.sin(omega) * 0.00478);
        double e = Math.asin(Math.sin(d) * Math.sin(Theta));
        return Math.toDegrees(e);
    }

    /**
     * Returns minutes: the series is in radians, and multiplying by 4 before converting to degrees
     * applies 4 minutes per degree of rotation. A positive value moves solarNoon earlier.
     */
    private static double equationOfTime(double julianCenturyParam) {
        double e = Math.toRadians(meanObliquity(julianCenturyParam));
        double Eo = 0.016708634 - (0.000042037 + 0.0000001267 * julianCenturyParam) * julianCenturyParam;
        double l = Math.toRadians(meanLongitude(julianCenturyParam));
        double msm = Math.toRadians(meanAnomaly(julianCenturyParam));
        double t = Math.tan(e / 2);
        t = t * t;
        double equation = t * Math.sin(2 * l) - 2 * Eo * Math.sin(msm) + 4 * Eo * t * Math.sin(msm) * Math.cos(2 * l) - 0.5 * t * t * Math.sin(4 * l) - 1.25 * Eo * Eo * Math.sin(2 * msm);
        return Math.toDegrees(equation * 4);
    }

    /**
     * Obliquity in degrees, built as 23°26′ plus the polynomial in arcseconds, with the
     * 0.00256·cos Ω nutation term added.
     */
    private static double meanObliquity(double julianCenturyParam) {
        return (26 + (21.448 - julianCenturyParam * (46.815 + julianCenturyParam * (0.00059 - julianCenturyParam * (0.001813)))) / 60) / 60 + 23 + 0.00256 * Math.cos(Math.toRadians(125.04 - 1934.136 * julianCenturyParam));
    }

    private static double meanAnomaly(double julianCenturyParam) {
        return 357.52911 + julianCenturyParam * (35999.05029 - 0.0001537 * julianCenturyParam);
    }

    /**
     * Normalised to [0, 360), so 370 becomes 10; meanAnomaly is left unnormalised because it only
     * feeds sines.
     */
    private static double meanLongitude(double julianCenturyParam) {
        double l0 = 280.46646 + julianCenturyParam * (36000.76983 + 0.0003032 * julianCenturyParam);
        return l0 - Math.floor(l0 / 360) * 360;
    }

    /**
     * Turns decimal hours into a Calendar on the target's date, so calculate must have set
     * baseCalendar first.
     */
    public final Calendar toCalendar(double time, boolean adjust) {
        Calendar result;
        result = (Calendar) baseCalendar.clone();
        result.set(Calendar.HOUR_OF_DAY, 0);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        // A NaN time skips the block, which leaves the result at 00:00.
        if (!Double.isNaN(time)) {
            // Only one day is added or removed and the date never moves: 25.5 becomes 01:30 and
            // −0.5 becomes 23:30 on the same day.
            if (time > 24) {
                time = time - 24;
            }
            if (time < 0) {
                time = time + 24;
            }
            // Minutes are floored, and adjust then adds one, so 5.999 hours reads 05:59 without
            // adjust and 06:00 with it.
            int hour = (int) Math.floor(time);
            int mins = (int) Math.floor((time - hour) * 60);
            result.set(Calendar.HOUR_OF_DAY, hour);
            result.set(Calendar.MINUTE, mins);
            result.set(Calendar.SECOND, 0);
            result.set(Calendar.MILLISECOND, 0);
            if (adjust) {
                result.add(Calendar.MINUTE, 1);
            }
        }
        return result;
    }

    /**
     * Reads latitude, longitude and altitude and fills every result field and prayerTimes; the
     * target is cloned, so the caller's Calendar is not changed.
     */
    public final void calculate(Calendar target) {
        date = (Calendar) target.clone();

        // Floor rounds toward negative infinity, so −40.5 gives −41 degrees and 30 minutes. The
        // season tests use this floored value, so 45.9 counts as temperate while −45.2 counts as
        // high latitude.
        latitudeDegrees = Math.floor(latitude);
        latitudeMinutes = Math.floor((latitude - latitudeDegrees) * 60);
        longitudeDegrees = Math.floor(longitude);
        longitudeMinutes = Math.floor((longitude - longitudeDegrees) * 60);
        // Depression angles in degrees, switched at an absolute latitude of 45; they are converted
        // to radians further down, before computeHalfArcs reads them.
        if (Math.abs(latitude) < 45) {
            fajrAngle = 18;
            sunriseAngle = 9;
            sunsetAngle = 9;
            ishaAngle = 18;
        } else {
            fajrAngle = 17;
            sunriseAngle = 8.5;
            sunsetAngle = 9;
            ishaAngle = 18;
        }
        elevation = altitude < 0 ? 0 : altitude;

        baseCalendar = (Calendar) date.clone();
        // The season window takes its year and time of day from target.
        Calendar marchEquinox = (Calendar) date.clone();
        Calendar septemberEquinox = (Calendar) date.clone();
        marchEquinox.set(Calendar.MONTH, Calendar.MARCH);
        marchEquinox.set(Calendar.DAY_OF_MONTH, 21);
        septemberEquinox.set(Calendar.MONTH, Calendar.SEPTEMBER);
        septemberEquinox.set(Calendar.DAY_OF_MONTH, 23);
        adjustment = 0d;
        // The comparisons are strict and use target's own time of day, so a target on March 21 is
        // not after the window start and falls into the else branch. Inside the window the north
        // gets a summer season and the south a winter one; the else branch swaps them.
        if (date.after(marchEquinox) && date.before(septemberEquinox))
        {
            if (latitudeDegrees >= 0)   //kuzey
            {
                if (latitudeDegrees > 45) {
                    method = LatitudeSeason.HIGH_LATITUDE_SUMMER;
                } else {
                    method = LatitudeSeason.TEMPERATE_SUMMER;
                }
            } else {
                if (latitudeDegrees < -45) {
                    method = LatitudeSeason.HIGH_LATITUDE_WINTER;
                } else {
                    method = LatitudeSeason.TEMPERATE_WINTER;
                }
            }
        } else
        {
            if (latitudeDegrees >= 0)   //kuzey
            {
                if (latitudeDegrees > 45) {
                    method = LatitudeSeason.HIGH_LATITUDE_WINTER;
                } else {
                    method = LatitudeSeason.TEMPERATE_WINTER;
                }
            } else {
                if (latitudeDegrees < -45) {
                    method = LatitudeSeason.HIGH_LATITUDE_SUMMER;
                } else {
                    method = LatitudeSeason.TEMPERATE_SUMMER;
                }
            }
        }
        // Zeroing the time makes dateMillis the target's local midnight, so every sun quantity is
        // taken for that instant.
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        dateMillis = date.getTimeInMillis();
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH) + 1;
        dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        // ZONE_OFFSET excludes daylight saving, so 10800000 ms gives 3.0 hours; the extra hour is
        // added through daylightSaving instead.
        timezoneHours = date.get(Calendar.ZONE_OFFSET) / (60.0 * 60.0 * 1000.0);
        TimeZone timezone = date.getTimeZone();
        // Uses the target date's zone on that date. The result adds a whole hour in computeTimes.
        if (timezone.inDaylightTime(date.getTime())) {
            daylightSaving = 1;
        } else {
            daylightSaving = 0;
        }
        // Each hour of offset is 15 degrees of longitude.
        standardMeridian = 15 * timezoneHours;
        // Epoch milliseconds become days, adding 2440587.5 gives the Julian date, and subtracting
        // 2451545.0 and dividing by 36525 gives Julian centuries; millis 0 gives (2440587.5 −
        // 2451545) / 36525 = −0.3.
        julianCentury = (dateMillis / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;

        equationOfTime = equationOfTime(julianCentury);
        declination = sunDeclination(julianCentury);
        declination = Math.toRadians(declination);
        fajrAngle = Math.toRadians(fajrAngle);
        sunriseAngle = Math.toRadians(sunriseAngle);
        sunsetAngle = Math.toRadians(sunsetAngle);
        ishaAngle = Math.toRadians(ishaAngle);
        // Local clock hour of solar transit; an offset of +2 hours (meridian 30), longitude 29 and
        // equation of time 0 give 12 + 1/15 ≈ 12.067, about 12:04.
        solarNoon = 12.0 + (standardMeridian - longitude) / 15.0 - equationOfTime / 60.0;
        highLatitudeLimit = 90 - Math.toDegrees(declination) * 1.92;

        {
            double arcLatitude;
            // PrayerMethodMap maps HIGH_LATITUDE_SUMMER to case 1, HIGH_LATITUDE_WINTER to 2 and
            // the rest to 0. Only case 1 changes the latitude, reflecting it below
            // highLatitudeLimit: a limit of 45 and latitude 50 give 40.
            switch (PrayerMethodMap.seasonCases[method - 1]) {
                case 1:
                    arcLatitude = latitude > highLatitudeLimit ? (highLatitudeLimit - (latitude - highLatitudeLimit)) : latitude;
                    break;
                default:
                    arcLatitude = latitude;
                    break;
            }
            computeHalfArcs(arcLatitude);
        }

        // Saves the true-date values because the southern branch below overwrites them for the
        // first pass.
        final double tmpEot = equationOfTime;
        final double tmpDec = declination;
        final Calendar tmpDat = (Calendar) date.clone();

        // For a southern arc latitude the sign is dropped and the date moved back six months
        // before recomputing. The half arcs are already computed and solarNoon is not recomputed,
        // so only asrHalfArc in computeTimes sees the shifted declination.
        if (latitudeRadians < 0) {
            latitudeRadians = -latitudeRadians;
            date.add(Calendar.MONTH, -6);
            dateMillis = date.getTimeInMillis();
            julianCentury = (dateMillis / 86400000.0 + 2440587.5 - 2451545.0) / 36525.0;
            equationOfTime = equationOfTime(julianCentury);
            declination = sunDeclination(julianCentury);
            declination = Math.toRadians(declination);
        }

        // First pass, whose results fill most of prayerTimes.
        computeTimes();

        fajrTime = times[0];
        imsakTime = times[1];
        sunriseTime = times[2];
        dhuhaTime = times[3];
        asrTime = times[4];
        maghribTime = times[5];
        ishaTimeBase = times[6];
        midnightTime = times[7];

        // adjustment is 0 as set above, so in this season only Asr changes: it becomes the
        // midpoint of dhuha and maghrib, so 12.1 and 15.5 give 13.8.
        if (method == LatitudeSeason.HIGH_LATITUDE_WINTER) {
            fajrTime += adjustment;
            imsakTime += adjustment;
            sunriseTime += adjustment;
            maghribTime -= adjustment;
            ishaTimeBase -= adjustment;
            midnightTime -= adjustment;
            asrTime = (maghribTime + dhuhaTime) / 2;
        }

        // Restores the true date's values so the second and third passes use them.
        equationOfTime = tmpEot;
        declination = tmpDec;
        date = (Calendar) tmpDat.clone();

        // Second pass with the real latitude; its morning values replace the first pass's in the
        // high-latitude winter branch below.
        computeHalfArcs(latitude);

        if (latitudeRadians < 0) {
            latitudeRadians = -latitudeRadians;
        }

        computeTimes();

        fajrBase = times[0];
        imsakBase = times[1];
        sunriseBase = times[2];
        asrBase = times[4];
        maghribBase = times[5];
        ishaTime = times[6];
        midnightBase = times[7];

        // Third pass: a latitude derived from 81.5 minus the declination goes into
        // computeHalfArcs, and the results are stored in the Asr-suffixed fields.
        asrZenith = 81.5 - Math.toDegrees(declination);
        asrAltitude = asrZenith - (latitude - asrZenith) * asrZenith / (90 - asrZenith);
        computeHalfArcs(asrAltitude);
        if (latitudeRadians < 0) {
            latitudeRadians = -latitudeRadians;
        }

        computeTimes();

        fajrAsr = times[0];
        imsakAsr = times[1];
        sunriseAsr = times[2];
        asrAsr = times[4];
        maghribAsr = times[5];
        ishaAsr = times[6];
        midnightAsr = times[7];

        // Because an absolute latitude never exceeds 90, this branch needs a non-negative
        // declination; at declination 23.44 the limit is about 45.
        if (Math.abs(latitude) >= Math.abs(highLatitudeLimit)) {
            // Only here do the first three slots come from the second pass; slots 3 to 7 come from
            // the first pass in every branch.
            if (method == LatitudeSeason.HIGH_LATITUDE_WINTER) {
                // adjust rounds the minute up for fajr, dhuha, asr, maghrib and the 9 degree
                // evening slot; imsak, sunrise and slot 7 are floored.
                prayerTimes[0] = toCalendar(fajrBase, true);
                prayerTimes[1] = toCalendar(imsakBase, false);
                prayerTimes[2] = toCalendar(sunriseBase, false);
                prayerTimes[3] = toCalendar(dhuhaTime, true);
                prayerTimes[4] = toCalendar(asrTime, true);
                prayerTimes[5] = toCalendar(maghribTime, true);
                prayerTimes[6] = toCalendar(ishaTimeBase, true);
                prayerTimes[7] = toCalendar(midnightTime, false);
            } else {
                prayerTimes[0] = toCalendar(fajrTime, true);
                prayerTimes[1] = toCalendar(imsakTime, false);
                prayerTimes[2] = toCalendar(sunriseTime, false);
                prayerTimes[3] = toCalendar(dhuhaTime, true);
                prayerTimes[4] = toCalendar(asrTime, true);
                prayerTimes[5] = toCalendar(maghribTime, true);
                prayerTimes[6] = toCalendar(ishaTimeBase, true);
                prayerTimes[7] = toCalendar(midnightTime, false);
            }
        } else {
            prayerTimes[0] = toCalendar(fajrTime, true);
            prayerTimes[1] = toCalendar(imsakTime, false);
            prayerTimes[2] = toCalendar(sunriseTime, false);
            prayerTimes[3] = toCalendar(dhuhaTime, true);
            prayerTimes[4] = toCalendar(asrTime, true);
            prayerTimes[5] = toCalendar(maghribTime, true);
            prayerTimes[6] = toCalendar(ishaTimeBase, true);
            prayerTimes[7] = toCalendar(midnightTime, false);
        }
    }

    // times of the day from solar noon and the half arcs
    private void computeTimes() {
        // Asr altitude with a shadow factor of one, cot A = 1 + tan(φ − δ), then the same cosine
        // rule as computeHalfArcs turns it into an afternoon hour angle in hours. calculate drops
        // the sign of latitudeRadians before each call, so φ is the absolute latitude.
        asrHalfArc = Math.atan(1.0 / (1.0 + Math.tan(latitudeRadians - declination)));
        asrHalfArc = Math.sin(asrHalfArc) - Math.sin(declination) * Math.sin(latitudeRadians);
        asrHalfArc = asrHalfArc / (Math.cos(declination) * Math.cos(latitudeRadians));
        asrHalfArc = Math.acos(asrHalfArc);
        asrHalfArc = Math.toDegrees(asrHalfArc) / 15.0;

        // Morning events fall before solarNoon and the rest after it, each offset by its half arc
        // in hours.
        times[0] = solarNoon - fajrHalfArc;
        times[1] = solarNoon - imsakHalfArc;
        times[2] = solarNoon - sunriseHalfArc;

        // Dhuha slot, 1/30 hour or two minutes after solar noon.
        times[3] = solarNoon + 1.0 / 30.0;

        times[4] = solarNoon + asrHalfArc;
        times[5] = (solarNoon + maghribHalfArc);
        times[6] = solarNoon + sunsetHalfArc;
        times[7] = solarNoon + ishaHalfArc;

        // A one-hour daylight saving shift moves every slot, so 12.067 becomes 13.067.
        if (daylightSaving > 0) {
            times[0] = times[0] + daylightSaving;
            times[1] = times[1] + daylightSaving;
            times[2] = times[2] + daylightSaving;
            times[3] = times[3] + daylightSaving;
            times[4] = times[4] + daylightSaving;
            times[5] = times[5] + daylightSaving;
            times[6] = times[6] + daylightSaving;
            times[7] = times[7] + daylightSaving;
        }
    }
}
