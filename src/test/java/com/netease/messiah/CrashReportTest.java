/*
 * Sends script errors, other reports and a crash to a local HTTP server and checks the multipart
 * bodies that arrive. Each test points the crash handler at the server through a system property,
 * sets the project id and launches the game. The report parts are matched by their exact form-data
 * framing.
 */
package com.netease.messiah;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.game.Game;

import engine.Engine;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = new LocalServer("");
        // Set before launch and cleared after each test, so no other test posts to this server.
        System.setProperty("androidcrashhandler.url", server.url("/crash"));
        Engine.projectId = "tx-project";
        // Cleared so that the default handler afterwards is the one this launch installs, which
        // the crash test calls directly.
        Thread.setDefaultUncaughtExceptionHandler(null);
        Game.launch();
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("androidcrashhandler.url");
    }

    private String next() throws InterruptedException {
        String report = server.next();
        assertNotNull("no report reached the server", report);
        return report;
    }

    private static void assertParam(String report, String name, String value) {
        // Matches a plain form field: its name header, a blank line, the value, then CRLF.
        assertTrue(report, report.contains("name=\"" + name + "\"\r\n\r\n" + value + "\r\n"));
    }

    private static void assertFile(String report, String name, String content) {
        // Matches a file part: its filename, a text/plain type, a blank line, the content, then
        // CRLF.
        assertTrue(report, report.contains("filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n"));
    }

    @Test
    public void scriptErrorsAndOtherReportsReachTheServer() throws Exception {
        Dump dump = Dump.getInstance();
        dump.setEntityParam("uid", "42");
        dump.setResVersion("r7");
        // A script error named main becomes the file main.script and carries the entity params and
        // the resource version as fields.
        dump.postScriptError("main", "Traceback: boom");
        ShadowLooper.idleMainLooper();
        String report = next();
        assertParam(report, "project", "tx-project");
        assertParam(report, "appkey", Engine.appKey);
        assertParam(report, "engine_version", Engine.engineVersion);
        assertParam(report, "uid", "42");
        assertParam(report, "res_version", "r7");
        assertFile(report, "main.script", "Traceback: boom");

        // With an identifier, the id fills the identify field and names the file, as in
        // id-1.script.
        dump.postScriptErrorWithIdentifier("id-1", "Traceback: again");
        report = next();
        assertParam(report, "identify", "id-1");
        assertFile(report, "id-1.script", "Traceback: again");

        // Other reports carry error_type OTHER and a .other file.
        dump.postOther("lag", "frame took 2s");
        report = next();
        assertParam(report, "error_type", "OTHER");
        assertFile(report, "lag.other", "frame took 2s");

        dump.postOtherWithIdentifier("id-2", "memory low");
        report = next();
        assertParam(report, "identify", "id-2");
        assertParam(report, "error_type", "OTHER");
        assertFile(report, "id-2.other", "memory low");
    }

    @Test
    public void crashPostsItsReportWithTheScriptStack() throws Exception {
        // A stubbed script stack, reset in finally so later tests see an empty one.
        Engine.scriptStack = "script.py:12 in update";
        try {
            // Calls the installed handler directly, so no thread actually dies.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Engine.scriptStack = "";
        }
        String report = next();
        String identity = com.netease.androidcrashhandler.AndroidCrashHandler.getInstance().getCrashIdentity();
        assertParam(report, "error_type", "CRASH");
        assertParam(report, "project", "tx-project");
        // The crash file is named after the handler's crash identity and holds the script stack
        // the engine returned.
        assertFile(report, identity + ".stack", "script.py:12 in update");
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        // Shows that the stack was fetched from the engine during the crash.
        assertTrue(Engine.calls().contains("Dump.NativeGetScriptStack()"));
    }
}
