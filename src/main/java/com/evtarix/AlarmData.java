/*
 * Plain holder for the location and eight per-slot alarm entries (minutes, sound index, enabled
 * flag) that AlarmSettings fills, loads and saves.
 */
package com.evtarix;

public final class AlarmData {
    //Alarm data
    double longitude;
    double latitude;
    double altitude;
    int times[];
    int soundIndexes[];
    Boolean enabled[];
    
    final AlarmSettings owner;
    public AlarmData(AlarmSettings alarmSettings) {
        owner = alarmSettings;
        times = new int[8];
        soundIndexes = new int[8];
        enabled = new Boolean[8];
    }
}
