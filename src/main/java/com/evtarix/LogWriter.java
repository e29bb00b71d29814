/*
 * Static helper that appends one text line per call to a shared log file at the root of external
 * storage.
 */
package com.evtarix;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class LogWriter {

    /**
     * Appends "label:line" to app_log.txt in external storage. Failures are only logged under
     * LogYaz.
     */
    public static void writeLog(final String label, final String line) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + "app_log.txt");
            if (!file.exists()) {
                file.createNewFile();
            }

            // Append mode keeps earlier lines, and each call opens and closes its own writer, so
            // nothing stays open between calls.
            FileWriter fileWritter = new FileWriter(file, true);
            BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
            bufferWritter.write(label + ":" + line + "\n");
            bufferWritter.close();
        } catch (Exception e) {
            Log.d("LogYaz", e.getMessage());
        }
        
    }
}
