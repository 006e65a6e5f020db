/*
 * Tests the APK update flow against a local HTTP server under Robolectric. Each test publishes a
 * config and a payload on the server and runs ApkLoader.startCheck through check(). It then
 * inspects three things: the files left in ApkLoader's folder, the requests the server recorded,
 * and the dialog that was shown. Before every test, start fills the payload, forces a Wi-Fi
 * connection and deletes any tx.apk left over. Static state of ApkLoader and CommonUpdater
 * outlives a single test, so it is read and written through reflection.
 */
package com.netease.ntunisdk.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.ntunisdk.base.update.apk.ApkLoader;
import com.netease.ntunisdk.base.update.common.CommonUpdater;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
    private LocalServer server;
    private Activity activity;
    /**
     * Payload served as the APK. start fills it with 7 and sets its first byte to 1, so its MD5 is
     * fixed and any truncated copy has a different size and hash.
     */
    private final byte[] apk = new byte[30000];
    private File dir;

    @Before
    public void start() throws Exception {
        Arrays.fill(apk, (byte) 7);
        apk[0] = 1;
        server = new LocalServer(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Wi-Fi is the default, because the first test relies on a mobile connection sending no
        // request at all.
        wifi(true);
        // ApkLoader keeps the external storage folder of the test that first loaded it.
        dir = ReflectionHelpers.getStaticField(ApkLoader.class, "PARENT_PATH");
        dir.mkdirs();
        // Without this delete, a valid tx.apk from an earlier test would be offered without any
        // download, breaking the download-count assertions.
        new File(dir, "tx.apk").delete();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The shadow ConnectivityManager returns this connected network, of type Wi-Fi or mobile, to
     * any code that asks for the active network.
     */
    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Lower-case hex of the MD5 digest, two digits per byte with a leading zero, so byte 0x0a
     * gives "0a" and the 16-byte digest gives 32 characters; DexUpdateTest reuses it for its
     * hash_value fields.
     */
    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The one entry maps versionKey to 2 and records the payload's size, the must flag, the name
     * tx.apk and the payload's MD5; the payload itself goes under /dl/tx.apk, and later tests pass
     * "any" as the key.
     */
    private void config(String versionKey, int must) throws Exception {
        server.put("/check/apk.config", "{\"com.netease.tx\": [{\"" + versionKey + "\": 2, \"size\": " + apk.length
                + ", \"must\": " + must + ", \"diff\": 0, \"apk_name\": \"tx.apk\", \"hash_value\": \"" + md5(apk)
                + "\", \"hash_type\": \"md5\"}]}");
        server.put("/dl/tx.apk", apk);
    }

    /**
     * Polls ApkLoader's sHasTaskRunning flag every 25 ms for at most 200 rounds, idling the main
     * looper each round so posted dialog work runs; the newest dialog is returned only if it is a
     * different object from the one before the call, so null means nothing was offered.
     */
    private AlertDialog check() throws Exception {
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        ApkLoader.startCheck(activity, server.url("/check"), server.url("/dl"));
        for (int i = 0; i < 200 && (Boolean) ReflectionHelpers.getStaticField(ApkLoader.class, "sHasTaskRunning"); ++i) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog() == before ? null : (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerApkIsDownloadedCheckedAndOffered() throws Exception {
        config("1", 0);
        wifi(false);
        // On mobile data the check shows no dialog and the server records no request.
        assertNull(check());
        assertTrue(server.requests.isEmpty());

        wifi(true);
        AlertDialog dialog = check();
        File target = new File(dir, "tx.apk");
        // The download must land whole in tx.apk, with the tx.apk_tmp staging file removed
        // afterwards.
        assertTrue(Arrays.equals(apk, Files.readAllBytes(target.toPath())));
        assertFalse(new File(target.getPath() + "_tmp").exists());
        // must is 0 here, so the negative button stays visible and the update can be declined.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE);
        // The positive button starts an install intent with the APK MIME type that points at the
        // downloaded file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getPath(), install.getData().getPath());

        // The file on disk is valid now: offered at once, as forced, without a download.
        config("any", 1);
        // Download count before the second check, so the check can be shown to add none.
        int downloads = server.requestsOf("/dl/").size();
        dialog = check();
        assertEquals(downloads, server.requestsOf("/dl/").size());
        // must 1 gives a dialog that cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());
        // Changed on shared storage after its check: not installed.
        Files.write(target.toPath(), Arrays.copyOf(apk, 10));
        // After the file is cut to 10 bytes, clicking install starts no activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void brokenDownloadsAndOlderEntriesOfferNothing() throws Exception {
        config("1", 0);
        // Only the first 100 of the 30000 bytes are served, so the download cannot match size or
        // hash; no dialog appears and no tx.apk is kept.
        server.put("/dl/tx.apk", Arrays.copyOf(apk, 100));
        assertNull(check());
        assertFalse(new File(dir, "tx.apk").exists());

        // This entry carries only versions ("1": 1, "any": 0); no dialog is shown and no download
        // is added beyond the broken one above.
        server.put("/check/apk.config", "{\"com.netease.tx\": [{\"1\": 1, \"any\": 0}]}");
        assertNull(check());
        assertEquals(1, server.requestsOf("/dl/").size());
    }

    @Test
    public void downloadContinuesFromTheStoredSize() throws Exception {
        config("1", 0);
        File tmp = new File(dir, "tx.apk_tmp");
        // Prepares a partial download: the first 1000 bytes sit in the tmp file, and
        // CommonUpdater's preferences hold size 1000 and the current time, keyed by the tmp path
        // plus "size" and "time".
        Files.write(tmp.toPath(), Arrays.copyOf(apk, 1000));
        ((android.content.SharedPreferences) ReflectionHelpers.getStaticField(CommonUpdater.class, "sSharedPreferences")).edit()
                .putLong(tmp.getPath() + "size", 1000).putLong(tmp.getPath() + "time", System.currentTimeMillis()).commit();
        AlertDialog dialog = check();
        assertTrue(dialog != null);
        // Exactly one download request, for a range starting at byte 1000, as LocalServer records
        // it.
        assertEquals("[/dl/tx.apk bytes=1000-]", server.requestsOf("/dl/").toString());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(dir, "tx.apk").toPath())));
    }
}
