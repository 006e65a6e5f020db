/*
 * Picks the files that sit directly in the log folder and whose last-modified time falls in a
 * window, and writes them into one zip in the given folder. The window ends at end, or now, and
 * starts at start, or days before its end. setDays changes only that default length.
 */
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the push log files (the external files folder's MiPushLog) whose last change falls in a
 * date range, or in the last days when no range is given.
 */
class LogArchiver {
    static final String LOG_DIR = "MiPushLog";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private int days = 1;

    void setDays(int days) {
        this.days = days;
    }

    /** The archive in dir, or null when no log file is in the range. */
    File archive(Context context, Date start, Date end, File dir) {
        long to = end != null ? end.getTime() : System.currentTimeMillis();
        // days times DAY_MS is computed as a long, so days 3 gives a window of 259,200,000 ms.
        long from = start != null ? start.getTime() : to - days * DAY_MS;
        File[] logs = new File(context.getExternalFilesDir(null), LOG_DIR).listFiles();
        // listFiles returns null when the folder is missing or unreadable.
        if (logs == null) {
            return null;
        }
        List<File> inRange = new ArrayList<File>();
        for (File log : logs) {
            // Both bounds are inclusive, and subfolders are skipped.
            if (log.isFile() && log.lastModified() >= from && log.lastModified() <= to) {
                inRange.add(log);
            }
        }
        if (inRange.isEmpty()) {
            return null;
        }
        File zip = new File(dir, "log_" + System.currentTimeMillis() + ".zip");
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
            byte[] buffer = new byte[8192];
            for (File log : inRange) {
                out.putNextEntry(new ZipEntry(log.getName()));
                InputStream in = new FileInputStream(log);
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.closeEntry();
            }
            out.close();
        } catch (IOException e) {
            zip.delete();
            return null;
        }
        return zip;
    }
}
