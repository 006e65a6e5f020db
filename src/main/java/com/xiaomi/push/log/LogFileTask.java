/*
 * Archives the log entries for a date range into a .logcache folder under the app's external files
 * dir, then queues that archive for upload. collectLogs must run before finishTask, since
 * finishTask reads the cacheFile it sets.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.StorageUtils;

import java.io.File;
import java.util.Date;

class LogFileTask extends LogManager.LogTask {
    File cacheFile;
    final int days;
    final Date startDate;
    final Date endDate;
    final String title;
    final String summary;
    final boolean uploadNow;
    final LogManager manager;

    LogFileTask(LogManager manager, int days, Date startDate, Date endDate, String title,
                String summary, boolean uploadNow) {
        // Inner-class constructor call binding this task to the given manager as its outer
        // instance.
        manager.super();
        this.manager = manager;
        this.days = days;
        this.startDate = startDate;
        this.endDate = endDate;
        this.title = title;
        this.summary = summary;
        this.uploadNow = uploadNow;
    }

    @Override
    public void collectLogs() {
        if (StorageUtils.isExternalStorageAvailable()) {
            try {
                final File dir = new File(manager.context.getExternalFilesDir(null) + "/.logcache");
                // The mkdirs result is ignored; the isDirectory check covers both a new and an
                // existing folder.
                dir.mkdirs();
                if (dir.isDirectory()) {

                    LogArchiver archiver = new LogArchiver();
                    archiver.setDays(days);
                    cacheFile = archiver.archive(manager.context, startDate, endDate, dir);
                }
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void finishTask() {
        // Only an archive that exists is queued; the next task is scheduled either way.
        if (cacheFile != null && cacheFile.exists()) {
            manager.pendingTasks.add(manager.new UploadTask(title, summary, cacheFile, uploadNow));
        }
        manager.scheduleNext(0L);
    }
}
