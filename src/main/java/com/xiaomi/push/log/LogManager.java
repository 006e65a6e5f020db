/*
 * Queues log upload requests and drains them on one worker thread, one task at a time. upload adds
 * a LogFileTask and starts a drain only when none is running. Each drain step polls one task and
 * runs it, and the chain goes on only when a task calls scheduleNext again, as UploadTask does.
 * UploadTask sends a zip as multipart form data and deletes it once the server answers with 2xx.
 */
package com.xiaomi.push.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Collects the push logs and uploads them to the log server (the system property
 * "xiaomi.push.log.url"). Queued tasks run one after another off the main thread.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static final long WIFI_RETRY_MS = 60 * 1000L;
    final Context context;
    /**
     * A concurrent queue, because upload adds to it from caller threads while the worker polls it.
     */
    final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
    /**
     * A single thread, so no two tasks or retries run at the same time.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Guarded by this; true from the moment a drain starts until a poll finds the queue empty.
     */
    private boolean running = false;

    public LogManager(Context context) {
        // Keeps the application context, so the manager does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Collects the logs of the last days, or of the range from startDate to endDate when both are
     * given, and uploads them with the title and summary; without uploadNow the upload waits for
     * Wi-Fi.
     */
    public void upload(int days, Date startDate, Date endDate, String title, String summary, boolean uploadNow) {
        pendingTasks.add(new LogFileTask(this, days, startDate, endDate, title, summary, uploadNow));
        // The check and the flag change share a lock with the poll in scheduleNext. A task added
        // just as the queue empties is therefore either polled by that drain or starts a new one,
        // and is never stranded.
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        scheduleNext(0L);
    }

    void scheduleNext(long delay) {
        worker.schedule(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (LogManager.this) {
                    task = pendingTasks.poll();
                    // An empty queue ends the chain; the next upload call restarts it.
                    running = task != null;
                }
                if (task != null) {
                    task.run();
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    abstract class LogTask implements Runnable {
        public abstract void collectLogs();

        public abstract void finishTask();

        @Override
        public void run() {
            // collectLogs always finishes before finishTask starts; this base run never calls
            // scheduleNext itself.
            collectLogs();
            finishTask();
        }
    }

    class UploadTask implements Runnable {
        final String title;
        final String summary;
        final File file;
        final boolean uploadNow;

        UploadTask(String title, String summary, File file, boolean uploadNow) {
            this.title = title;
            this.summary = summary;
            this.file = file;
            this.uploadNow = uploadNow;
        }

        @Override
        public void run() {
            // An upload that waits for Wi-Fi retries on its own, so later tasks are not held up.
            if (!uploadNow && !isWifi()) {
                worker.schedule(this, WIFI_RETRY_MS, TimeUnit.MILLISECONDS);
            } else if (send()) {
                // The zip is removed only after a 2xx answer; on failure it stays on disk and is
                // not retried here.
                file.delete();
            }
            // Reached on every run, including each delayed retry, so every run triggers one more
            // poll of the queue.
            scheduleNext(0L);
        }

        private boolean isWifi() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected network of type Wi-Fi counts; mobile data keeps the upload waiting.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
        }

        private boolean send() {
            String url = System.getProperty("xiaomi.push.log.url");
            if (url == null || url.isEmpty()) {
                Log.w(TAG, "no log server set, " + file + " kept");
                return false;
            }
            // A random boundary keeps the separator from matching bytes inside the zip or the
            // texts.
            String boundary = "----" + UUID.randomUUID();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                // Writes three parts in order: title, summary, then the file as application/zip
                // under its own name.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n" + title
                        + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"summary\"\r\n\r\n" + summary
                        + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                in.close();
                // The closing boundary ends with two dashes, which marks the end of the multipart
                // body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
                int code = connection.getResponseCode();
                connection.disconnect();
                // 200 counts as sent; 302 or 500 give false, and the file is kept.
                return code / 100 == 2;
            } catch (IOException e) {
                Log.w(TAG, "log upload failed: " + e);
                return false;
            }
        }
    }
}
