/*
 * Drives the launched activity through start-up, patch dialogs, a configuration change and sensor
 * events. Each outcome is checked through window flags, the dialogs Robolectric tracks and the
 * calls the engine stub records. Much of the work is posted to the main thread, so the tests idle
 * the main looper before asserting.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.tx.R;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
        // The shadow sensor manager has no light sensor until one is added, so it must be added
        // before launch.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        controller = Game.launch();
        activity = controller.get();
    }

    @Test
    public void startSetsUpEveryModule() {
        // Each native class is registered exactly once per launch, both the activity's own and
        // every module's.
        assertEquals(Engine.calls("MessiahNativeActivity.NativeRegisterClass").size(), 1);
        for (String module : new String[] { "Dump", "Platform", "CCChat", "Photo", "Social", "Push" }) {
            assertEquals(module, 1, Engine.calls(module + ".NativeRegisterClass").size());
        }
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        // The latest dialog after launch is the splash, recognised by its patch tip view.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertNotNull(splash.findViewById(R.id.patchtip));

        // The activity itself is the sensor listener while it is resumed.
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sensors).hasListener(activity));
        // Pausing must unregister the activity as a sensor listener.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    @Test
    public void patcherAlertAnswersAndIsReplaced() {
        MessiahNativeActivity.showPatcherAlert("first", "Patch");
        // The looper is idled after each call, so work posted to the main thread has run before
        // the dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        MessiahNativeActivity.showPatcherAlert("second", "Patch");
        ShadowLooper.idleMainLooper();
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // A new alert dismisses the one still showing, so one replaces the other.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());

        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button reports 1 to the engine and the negative one reports 0.
        assertEquals("[Platform.OnPatcherAlert(1)]", Engine.calls("Platform.OnPatcherAlert").toString());
        MessiahNativeActivity.showPatcherAlert("third", "Patch");
        ShadowLooper.idleMainLooper();
        AlertDialog third = (AlertDialog) ShadowDialog.getLatestDialog();
        third.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Platform.OnPatcherAlert(0)", Engine.calls("Platform.OnPatcherAlert").get(1));

        MessiahNativeActivity.showPatcherAlert("fourth", "Patch");
        ShadowLooper.idleMainLooper();
        AlertDialog fourth = (AlertDialog) ShadowDialog.getLatestDialog();
        // closePatcherAlert dismisses the current alert once the looper runs.
        MessiahNativeActivity.closePatcherAlert();
        ShadowLooper.idleMainLooper();
        assertFalse(fourth.isShowing());
    }

    @Test
    public void patcherTextsStayOnTheSplashUntilItIsRemoved() {
        Dialog splash = ShadowDialog.getLatestDialog();
        MessiahNativeActivity.showPatcherHint("checking", "10%");
        MessiahNativeActivity.showPatcherRepair("repair");
        ShadowLooper.idleMainLooper();
        // A hint sets both the tip and the progress view; a repair text sets its own view on the
        // same splash.
        assertEquals("checking", ((TextView) splash.findViewById(R.id.patchtip)).getText().toString());
        assertEquals("10%", ((TextView) splash.findViewById(R.id.patchprogress)).getText().toString());
        TextView repair = (TextView) splash.findViewById(R.id.patchrepair);
        assertEquals("repair", repair.getText().toString());

        activity.onClickPatchRepair(repair);
        // Clicking the repair text forwards one OnPatcherRepair call to the engine.
        assertEquals(1, Engine.calls("Platform.OnPatcherRepair").size());

        // A rotation to another screen size rebuilds the splash with the same texts.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // New qualifiers make the resources match the rotated size before the change is delivered.
        org.robolectric.RuntimeEnvironment.setQualifiers("w900dp-h400dp-land");
        activity.onConfigurationChanged(landscape);
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertTrue(rebuilt != splash && rebuilt.isShowing() && !splash.isShowing());
        assertEquals("checking", ((TextView) rebuilt.findViewById(R.id.patchtip)).getText().toString());
        assertEquals("repair", ((TextView) rebuilt.findViewById(R.id.patchrepair)).getText().toString());

        // Once the splash is removed, later hints no longer reach the old dialog's views.
        com.netease.messiah.Platform.getInstance().removeEngineSplash();
        assertFalse(rebuilt.isShowing());
        MessiahNativeActivity.showPatcherHint("dropped", "0%");
        ShadowLooper.idleMainLooper();
        assertEquals("checking", ((TextView) rebuilt.findViewById(R.id.patchtip)).getText().toString());
    }

    @Test
    public void illuminanceFollowsTheLightSensor() {
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        activity.onSensorChanged(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(light).setValues(new float[] { 321f }).build());
        // The sensor's first value, 321 lux here, becomes the platform's illuminance exactly, with
        // a tolerance of 0.
        assertEquals(321f, com.netease.messiah.Platform.getInstance().getIlluminance(), 0f);
    }
}
