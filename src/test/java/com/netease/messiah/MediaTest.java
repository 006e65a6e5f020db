/*
 * Robolectric tests for full-screen video playback and photo selection, driven through Platform
 * and Photo singletons on an activity started by Game.launch(). Each test fakes the media or image
 * data first, then follows the started intents: VideoPlayer for video, and camera or gallery, then
 * crop, for photos. The engine's replies are read back from Engine.calls. Many steps run only when
 * the main looper is idled, so idle calls sit between actions and assertions. Photo tests write
 * real JPEG files at the paths the code hands out, standing in for the camera, gallery and crop
 * screens.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.netease.game.Game;
import com.netease.game.MessiahNativeActivity;
import com.netease.tx.R;
import com.soundcloud.android.crop.Crop;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        activity = Game.launch().get();
    }

    /**
     * Starts a video through the platform, checks that the next started activity is VideoPlayer,
     * and builds that player from the same intent up to visible so its views and media player
     * exist.
     */
    private VideoPlayer play(String path, int scaleMode, int controlMode) {
        Platform.getInstance().playFullScreenVideo(path, scaleMode, controlMode);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayer.class, intent).create().start().resume().visible().get();
    }

    @Test
    public void videoEndsOnCompletionOrSkip() {
        // Registers the file with the media player shadow as lasting 3000 ms with no preparation
        // delay, so idling 3100 ms below carries playback past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoPlayer player = play("/sdcard/intro.mp4", 0, 0);
        // Control mode 0 hides the skip button; with mode 1 below it is visible.
        assertEquals(View.GONE, player.findViewById(R.id.button1).getVisibility());
        // Idling lets the player prepare, after which the progress bar is hidden while playback is
        // still short of its end.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, player.findViewById(R.id.progressBar1).getVisibility());
        assertTrue(Engine.calls("Platform.OnVideoPlayEnd").isEmpty());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("[Platform.OnVideoPlayEnd(/sdcard/intro.mp4)]", Engine.calls("Platform.OnVideoPlayEnd").toString());
        assertTrue(player.isFinishing());

        Engine.reset();
        player = play("/sdcard/intro.mp4", 1, 1);
        View skip = player.findViewById(R.id.button1);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals("[Platform.OnVideoPlayEnd(/sdcard/intro.mp4)]", Engine.calls("Platform.OnVideoPlayEnd").toString());
        assertTrue(player.isFinishing());

        // The Back key closes the player: the end is reported once, and playback stops.
        Engine.reset();
        // A fresh player is built from the earlier intent, because the previous one is already
        // finishing.
        org.robolectric.android.controller.ActivityController<VideoPlayer> back = Robolectric.buildActivity(VideoPlayer.class,
                player.getIntent()).create().start().resume().visible();
        ShadowLooper.idleMainLooper();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        assertEquals("[Platform.OnVideoPlayEnd(/sdcard/intro.mp4)]", Engine.calls("Platform.OnVideoPlayEnd").toString());
        // Idling past the 3000 ms length adds no second end call, so stopping the player also
        // stops completion from firing.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(1, Engine.calls("Platform.OnVideoPlayEnd").size());
    }

    @Test
    public void videoThatCannotPlayEnds() {
        // Setting the data source throws, so the player reports the end at once and finishes
        // without any idling.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/broken.mp4"), new java.io.IOException("bad file"));
        VideoPlayer player = play("/sdcard/broken.mp4", 0, 1);
        assertEquals("[Platform.OnVideoPlayEnd(/sdcard/broken.mp4)]", Engine.calls("Platform.OnVideoPlayEnd").toString());
        assertTrue(player.isFinishing());
    }

    /**
     * Writes a blank JPEG of the given size at quality 90, creating parent folders first, so the
     * photo code can decode a real file.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Opens the photo source dialog: the positive button starts the camera and the neutral button
     * starts the gallery, as the tests below use them; square asks for a 1:1 crop.
     */
    private AlertDialog selectPhoto(boolean square) {
        // The engine asks for the app's file directory first, which readies the photo folders.
        PlatformTest.invokeStatic("getAppFileDirectory");
        Photo.getInstance().selectPhoto(square);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cameraPhotoIsCroppedScaledAndReported() throws Exception {
        // The expected 100 by 100 result equals the 300 by 300 crop scaled to the first limit's
        // height of 100; the second call, with a zero width, is expected not to change that.
        Photo.getInstance().setMaxClipSize(200, 100);
        Photo.getInstance().setMaxClipSize(0, 50);
        selectPhoto(true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri captured = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the capture at the URI given to the camera, standing in for the camera
        // app.
        writeJpeg(new File(captured.getPath()), 400, 300);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // A square request fixes the crop aspect at 1:1, whatever the captured 400 by 300 size.
        assertEquals(1, crop.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.getIntExtra("aspect_y", 0));

        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), 300, 300);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        String call = Engine.calls("Photo.OnGetPhotoPathCallback").get(0);
        assertTrue(call, call.matches("Photo.OnGetPhotoPathCallback\\(.*/LocalData/capture_img/photo.jpg, 100, 100\\)"));
        // Takes the path between the opening parenthesis and the first comma of the recorded call.
        String path = call.substring(call.indexOf('(') + 1, call.indexOf(','));
        Bitmap photo = BitmapFactory.decodeFile(path);
        assertEquals(100, photo.getWidth());
        assertEquals(100, photo.getHeight());
        // After the final photo is made, both temporary files, the crop output and the capture,
        // are expected to be deleted.
        assertFalse(new File(output.getPath()).exists());
        assertFalse(new File(captured.getPath()).exists());
    }

    @Test
    public void libraryPhotoKeepsItsAspectAndCropErrorsAreDropped() throws Exception {
        selectPhoto(false).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 640, 480);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Without square, the crop aspect is the picked image's own size, 640 by 480, not a
        // reduced ratio.
        assertEquals(640, crop.getIntExtra("aspect_x", 0));
        assertEquals(480, crop.getIntExtra("aspect_y", 0));

        // A crop error result gives the engine no photo callback at all.
        shadowOf(activity).receiveResult(crop, Crop.RESULT_ERROR, new Intent().putExtra("error", new RuntimeException("crop failed")));
        assertTrue(Engine.calls("Photo.OnGetPhotoPathCallback").isEmpty());
    }

    @Test
    public void photoWithoutStorageAnswersEmpty() throws Exception {
        // Clears the private enable flag by reflection, so selectPhoto has no storage to work with
        // and answers at once with an empty path and a 0 by 0 size.
        java.lang.reflect.Field enable = Photo.class.getDeclaredField("m_enable");
        enable.setAccessible(true);
        enable.set(Photo.getInstance(), false);
        Photo.getInstance().selectPhoto(true);
        assertEquals("[Photo.OnGetPhotoPathCallback(, 0, 0)]", Engine.calls("Photo.OnGetPhotoPathCallback").toString());
    }
}
