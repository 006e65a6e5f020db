/*
 * Tests the dex updater through DexLoader.startCheck, which takes a game id, a channel-to-version
 * map, the base versions "1.2" and "3", the dex folder, check and download URLs, and separate jar
 * and patch callbacks. check() returns startCheck's immediate value. It then waits until both
 * callbacks have written into results, after which tests inspect the files in dexDir, the
 * unisdk_dynamic_info preferences and the server's request log. start clears DexUpdater's cached
 * preferences, so every test reads the fresh per-test store. A separate test calls
 * Crypto.rsaVerify directly with a freshly generated key pair.
 */
package com.netease.ntunisdk.base.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.netease.ntunisdk.base.update.common.LogReq;
import com.netease.ntunisdk.base.update.common.UpdateCallback;
import com.netease.ntunisdk.base.update.dex.DexLoader;
import com.netease.ntunisdk.base.utils.Crypto;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DexUpdateTest {
    private LocalServer server;
    private Context context;
    private File dexDir;
    private SharedPreferences sp;
    /**
     * Index 0 holds the jar callback's result and index 1 the patch callback's; -1 means not yet
     * called, which is what check() waits on.
     */
    private final int[] results = { -1, -1 };
    // The updater holds its callbacks weakly, as a caller keeps its own.
    private final UpdateCallback jarCallback = (result, bundle) -> results[0] = result;
    private final UpdateCallback patchCallback = (result, bundle) -> results[1] = result;

    @Before
    public void start() throws Exception {
        server = new LocalServer(null);
        context = RuntimeEnvironment.getApplication();
        dexDir = new File(context.getFilesDir(), "dex");
        sp = context.getSharedPreferences("unisdk_dynamic_info", Context.MODE_PRIVATE);
        // The updater keeps the preferences of the test that first used it; a new process has none.
        ReflectionHelpers.setStaticField(Class.forName("com.netease.ntunisdk.base.update.dex.DexUpdater"), "sPreferences", null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each of up to 400 rounds sleeps 25 ms and advances the main looper by 6 seconds, so work the
     * updater posts with a delay still runs during the wait.
     */
    private int check(String gameId, Map<String, String> channels) throws Exception {
        int applied = DexLoader.startCheck(context, gameId, channels, "1.2", "3", dexDir, server.url("/check"),
                server.url("/dl"), jarCallback, patchCallback);
        for (int i = 0; i < 400 && (results[0] < 0 || results[1] < 0); ++i) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        }
        return applied;
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, e.g. ("quick", "1.0(1)",
     * "other", "2.0") gives {quick=1.0(1), other=2.0}; an odd count makes the last key read past
     * the array and throw.
     */
    private static Map<String, String> channels(String... pairs) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The "quick" channel at local 1.0(1) matches the second entry of its config; the "other"
     * channel at 2.0 has an entry for 3.0, which is not downloaded.
     */
    @Test
    public void channelJarIsUpdatedPerChannel() throws Exception {
        byte[] jar = "new quick jar".getBytes("UTF-8");
        // The first entry is for another local version.
        server.put("/check/dex.config", "{\"quick\": [{\"0.9(1)\": \"0.9(2)\"}, {\"1.0(1)\": \"1.0(2)\", \"size\": " + jar.length + ", \"must\": 0,"
                + " \"uni_sdk_name\": \"quick\", \"hash_value\": \"" + ApkUpdateTest.md5(jar) + "\", \"hash_type\": \"md5\","
                + " \"game_id\": \"g0, g1\"}], \"other\": [{\"2.0\": \"3.0\", \"size\": 1, \"must\": 1, \"uni_sdk_name\": \"other\","
                + " \"hash_value\": \"x\", \"hash_type\": \"md5\", \"game_id\": \"any\"}]}");
        // The jar is served under the channel name followed by the new version.
        server.put("/dl/quick_1.0(2).jar", jar);
        // Game g1 appears in the entry's game_id list "g0, g1"; the check returns 10 and the jar
        // callback reports 1.
        assertEquals(10, check("g1", channels("quick", "1.0(1)", "other", "2.0")));
        assertEquals(1, results[0]);
        // The downloaded jar is stored as unisdk_dynamic_<channel>.jar, and the channel's status
        // and new version are recorded in the preferences.
        assertEquals("new quick jar", new String(Files.readAllBytes(new File(dexDir, "unisdk_dynamic_quick.jar").toPath()), "UTF-8"));
        assertEquals(1, sp.getInt("quick_status", -1));
        assertEquals("1.0(2)", sp.getString("quick_unisdk_ver", ""));
        // "other" is a new major version: no same prefix, no download.
        assertEquals(0, sp.getInt("other_status", -1));
        assertTrue(server.requestsOf("/dl/other").isEmpty());

        // Both results are reset so the second check() waits for fresh callbacks.
        results[0] = results[1] = -1;
        // With an empty game id, the jar callback reports 0 while startCheck still returns 10.
        assertEquals(10, check("", channels("quick", "1.0(1)")));
        assertEquals(0, results[0]);
    }

    /**
     * Every patch built here has the same hash_value and size 5, with download_url equal to its
     * name; extra is pasted in raw, so it must start with a comma.
     */
    private static String patch(String ver, String name, String channel, String extra) {
        return "{\"unisdk_ver\": \"" + ver + "\", \"name\": \"" + name + "\", \"channel\": \"" + channel
                + "\", \"hash_value\": \"c2lnbmF0dXJl\", \"size\": 5, \"download_url\": \"" + name + "\"" + extra + "}";
    }

    @Test
    public void patchesAreMatchedDownloadedAndRejectedWithoutTheSignature() throws Exception {
        // The base config offers same.dex at the current 1.2(3) and p_base.dex at 1.3(0), the
        // latter for games g0 and g1 and any app version.
        server.put("/check/uni/base_1.2.config", "{\"data\": [" + patch("1.2(3)", "same.dex", "base", "") + ", "
                + patch("1.3(0)", "p_base.dex", "base", ", \"game_id\": \"g0,g1\", \"app_ver\": \"*\"") + "]}");
        // The quick config is a bare object rather than a data array, and its name contains a
        // parent-directory segment; it is never downloaded, but it appears in the logged events
        // with its slash escaped as JSON escapes it.
        server.put("/check/uni/quick_1.0.config", patch("1.0(2)", "../evil.dex", "quick", ""));
        // Each extras entry differs in one field (game id, probability, package name, udid, an
        // already applied name, channel, or missing fields); of all of them only e7.dex, with
        // wildcard device fields, is downloaded.
        server.put("/check/uni/extras_1.0.config", "{\"data\": [" + patch("2", "e1.dex", "e", ", \"game_id\": \"g9\"") + ", "
                + patch("2", "e2.dex", "e", ", \"probability\": \"0\"") + ", "
                + patch("2", "e3.dex", "e", ", \"package_name\": \"com.other\"") + ", "
                + patch("2", "e4.dex", "e", ", \"udid\": \"not-this-device\"") + ", "
                + patch("2", "old.dex", "e", "") + ", "
                + patch("2", "e5.dex", "last", "") + ", "
                + "{\"unisdk_ver\": \"2\", \"name\": \"e6.dex\"}, "
                + patch("2", "e7.dex", "e", ", \"mobile_ver\": \"*\", \"mac\": \"*\"") + "]}");
        server.put("/dl/p_base.dex", "dex-1");
        server.put("/dl/e7.dex", "dex-7");
        // One patch applied before, whose signature does not verify.
        File old = new File(dexDir, "old.dex");
        dexDir.mkdirs();
        Files.write(old.toPath(), "dex-0".getBytes("UTF-8"));
        // Records one applied patch: count 1, its path, a stored hash, and a last_hash_value equal
        // to the hash of every patch above.
        sp.edit().putInt("KEY_PATCH_DEX_CNT", 1).putString("KEY_PATCH_DEX_0", old.getPath())
                .putString("KEY_PATCH_DEX_0_hash_value", "b2xk").putString("last_hash_value", "c2lnbmF0dXJl").commit();

        // The check returns 11 and the patch callback reports 0.
        assertEquals(11, check("g1", channels("quick", "1.0(1)")));
        assertEquals(0, results[1]);
        // Exactly two downloads, one each of p_base.dex and e7.dex.
        assertEquals(2, server.requestsOf("/dl/").size());
        assertEquals(1, server.requestsOf("/dl/p_base.dex").size());
        assertEquals(1, server.requestsOf("/dl/e7.dex").size());
        // The downloaded patch does not pass verification, so neither the file nor its tmp file is
        // kept and the applied count stays at 1.
        assertFalse(new File(dexDir, "p_base.dex").exists());
        assertFalse(new File(dexDir, "p_base.dex_tmp").exists());
        assertEquals(1, sp.getInt("KEY_PATCH_DEX_CNT", 0));
        // Events are stored as a JSON string in the preferences under LogReq.KEY; a download
        // success is logged, but no verify success.
        String events = sp.getString(LogReq.KEY, "");
        assertTrue(events.contains("\"download_patch_success\""));
        assertTrue(events.contains("..\\/evil.dex"));
        assertFalse(events.contains("verify_patch_success"));
    }

    /**
     * Signs with SHA1withRSA under a 2048-bit key and passes the signature and the encoded public
     * key as Base64 without line breaks; changed data or a string that is not a signature must
     * give false rather than throw.
     */
    @Test
    public void rsaVerifyChecksTheSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("0123abcd".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(Crypto.rsaVerify("0123abcd".getBytes("UTF-8"), signature, key));
        assertFalse(Crypto.rsaVerify("0123abce".getBytes("UTF-8"), signature, key));
        assertFalse(Crypto.rsaVerify("0123abcd".getBytes("UTF-8"), "bad", key));
    }
}
