/*
 * Robolectric tests of LogManager's log upload against a LocalServer. Each test writes log files
 * with chosen ages into the log directory under the app's external files dir, calls
 * LogManager.upload, and then reads the multipart request that the server recorded. start points
 * the "xiaomi.push.log.url" property at the server's /upload path and mounts external storage.
 * stop shuts the server down and clears the property, so no test sees another test's server.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /**
     * One day in milliseconds, 86,400,000; the 24L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private LocalServer server;
    private Context context;
    private File logs;

    @Before
    public void start() throws Exception {
        // A non-null default answer makes every path, /upload included, answer 200 instead of 404.
        server = new LocalServer("");
        System.setProperty("xiaomi.push.log.url", server.url("/upload"));
        context = RuntimeEnvironment.getApplication();
        // The log directory lives on external storage, so the shadow must report it as mounted;
        // the second test switches it to MEDIA_REMOVED to leave nothing to collect.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logs = new File(context.getExternalFilesDir(null), LogArchiver.LOG_DIR);
        logs.mkdirs();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("xiaomi.push.log.url");
    }

    /**
     * Writes "push log <name>" and backdates the modification time by age ms; DAY / 2 gives a file
     * last modified twelve hours ago.
     */
    private File log(String name, long age) throws Exception {
        File file = new File(logs, name);
        Files.write(file.toPath(), ("push log " + name).getBytes(StandardCharsets.UTF_8));
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    @Test
    public void logsInRangeAreArchivedAndUploaded() throws Exception {
        log("log1.txt", DAY / 2);
        log("log0.txt", 10 * DAY);
        new LogManager(context).upload(2, null, null, "crash at login", "user 42", true);
        String upload = server.next();
        // Parts are matched in their raw multipart form (name header, blank line, value, CRLF),
        // since LocalServer leaves multipart bodies undecoded.
        assertTrue(upload.contains("name=\"title\"\r\n\r\ncrash at login\r\n"));
        assertTrue(upload.contains("name=\"summary\"\r\n\r\nuser 42\r\n"));
        assertTrue(upload.contains("log1.txt"));
        assertTrue(!upload.contains("log0.txt"));
        File cache = new File(context.getExternalFilesDir(null), ".logcache");
        assertTrue(cache.isDirectory());

        // A date range picks the older file.
        new LogManager(context).upload(0, new Date(System.currentTimeMillis() - 11 * DAY),
                new Date(System.currentTimeMillis() - 9 * DAY), "old", "range", true);
        // next() waits up to 10 s, so a missing upload shows up here as null and the assertion
        // fails.
        upload = server.next();
        assertTrue(upload.contains("log0.txt") && !upload.contains("log1.txt"));
    }

    @Test
    public void nothingToCollectStillRunsTheNextTask() throws Exception {
        log("log2.txt", DAY / 2);
        LogManager manager = new LogManager(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        manager.upload(1, null, null, "no storage", "", true);
        // Polls the private "running" field through reflection, at most 100 × 50 ms = 5 s, so the
        // storage-less task has finished before storage is mounted again.
        for (int i = 0; i < 100 && (Boolean) org.robolectric.util.ReflectionHelpers.getField(manager, "running"); ++i) {
            Thread.sleep(50);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // From the epoch to one day after it: no file is that old, so this task finds nothing, and
        // the next task must still run.
        manager.upload(1, new Date(0), new Date(DAY), "no logs", "", true);
        manager.upload(1, null, null, "last", "", true);
        String upload = server.next();
        assertTrue(upload.contains("name=\"title\"\r\n\r\nlast\r\n"));
        // Gives any stray upload from the earlier tasks 500 ms to arrive, so the count of one
        // proves that they sent nothing.
        Thread.sleep(500);
        assertEquals(1, server.requests.size());
        assertEquals(0, manager.pendingTasks.size());
    }

    @Test
    public void uploadNowGoesOutWhileAnotherWaitsForWifi() throws Exception {
        log("log3.txt", DAY / 2);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile one, not Wi-Fi: the task passed false is
        // expected to wait, and the one passed true to go out alone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        LogManager manager = new LogManager(context);
        manager.upload(1, null, null, "on wifi", "", false);
        manager.upload(1, null, null, "now", "", true);
        String upload = server.next();
        assertTrue(upload != null && upload.contains("name=\"title\"\r\n\r\nnow\r\n"));
        assertEquals(1, server.requests.size());
    }
}
