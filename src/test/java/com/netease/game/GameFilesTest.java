/*
 * Checks how the activity copies packaged assets into its file folder. It covers which prefixes
 * are extracted, how a version stamp lets a later run be skipped, and how single package files are
 * extracted and reported to the engine. It also checks how the chosen file folder is recorded in a
 * stamp and reused. Each test starts from a fresh launch.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameFilesTest {
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        activity = Game.launch().get();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipAssetsExtractsTheListedPrefixes() throws Exception {
        File dir = new File(MessiahNativeActivity.getAppFileDirectory());
        MessiahNativeActivity.unzipAssets();
        File version = new File(dir, "Engine/Config/Built.version");
        assertEquals("1.0.0\n", read(version));
        // Only the listed prefixes are copied, so TotalPackage stays absent.
        assertFalse(new File(dir, "TotalPackage").exists());
        File stamp = new File(activity.getFilesDir(), "messiah_unzip_tag");
        assertFalse(stamp.exists());

        // With the stamp on, a stamp equal to the built version skips the extraction.
        Game.set("unzipAssetOnce", true);
        version.delete();
        MessiahNativeActivity.unzipAssets();
        // The stamp holds the version without its trailing newline, and this run restored the
        // deleted file.
        assertEquals("1.0.0", read(stamp));
        assertTrue(version.delete());
        MessiahNativeActivity.unzipAssets();
        assertFalse(version.exists());
        Files.write(stamp.toPath(), "0.9".getBytes(StandardCharsets.UTF_8));
        // 0.9 differs from 1.0.0, so this run extracts again and the file comes back.
        MessiahNativeActivity.unzipAssets();
        assertTrue(version.exists());
    }

    @Test
    public void unzipPackageFileReportsItsOutcome() throws Exception {
        MessiahNativeActivity.unzipPackageFile("h5/index.html");
        // Package files land under LocalData/Patch in the app file folder.
        assertEquals("<html>h5</html>\n", read(new File(MessiahNativeActivity.getAppFileDirectory(), "LocalData/Patch/h5/index.html")));
        MessiahNativeActivity.unzipPackageFile("h5/missing.html");
        // Each call reports its own result in call order, with false for a missing file.
        assertEquals("[Platform.OnFileUnzipped(h5/index.html, true), Platform.OnFileUnzipped(h5/missing.html, false)]",
                Engine.calls("Platform.OnFileUnzipped").toString());
    }

    @Test
    public void unzipItemCopiesFoldersAndFiles() throws Exception {
        // unzipItem copies a folder together with its nested files; unzipFile copies one top-level
        // file.
        MessiahNativeActivity.unzipItem("TotalPackage");
        assertEquals("<html>h5</html>\n", read(new File(MessiahNativeActivity.getAppFileDirectory(), "TotalPackage/h5/index.html")));
        MessiahNativeActivity.unzipFile("assets.lst");
        assertEquals("Engine/\n", read(new File(MessiahNativeActivity.getAppFileDirectory(), "assets.lst")));
    }

    @Test
    public void appFileDirectoryIsStampedAndReused() throws Exception {
        String chosen = MessiahNativeActivity.getAppFileDirectory();
        File stamp = new File(activity.getFilesDir(), "messiah_app_file_directory");
        // The first call records its chosen folder in a stamp file and creates
        // LocalData/capture_img inside it.
        assertEquals(chosen, read(stamp));
        assertTrue(new File(chosen, "LocalData/capture_img").isDirectory());

        File other = new File(activity.getFilesDir(), "elsewhere");
        other.mkdirs();
        Files.write(stamp.toPath(), other.getPath().getBytes(StandardCharsets.UTF_8));
        // Clearing the guard makes the next call read the stamp again instead of returning the
        // folder it found before.
        Game.set("appFileDirectoryGuard", false);
        assertEquals(other.getPath(), MessiahNativeActivity.getAppFileDirectory());

        Files.write(stamp.toPath(), "/no/such/dir".getBytes(StandardCharsets.UTF_8));
        Game.set("appFileDirectoryGuard", false);
        // A stamp naming a missing folder is ignored, and the original choice comes back.
        assertEquals(chosen, MessiahNativeActivity.getAppFileDirectory());
    }
}
