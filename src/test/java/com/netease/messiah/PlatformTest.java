/*
 * Robolectric tests for the Platform singleton and private static helpers on
 * MessiahNativeActivity, covering the text input dialog, clipboard, device and network queries,
 * system receivers, brightness, URLs, vibration and permissions. Each test launches the game
 * activity, sets device state through Robolectric shadows or system settings, then checks either a
 * direct return value or the call recorded by Engine. Receiver-driven values arrive only after a
 * broadcast is sent and the main looper is idled. The static helpers last, invokeStatic and
 * invokeInt are also used by MediaTest.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.netease.game.Game;
import com.netease.game.MessiahNativeActivity;
import com.netease.tx.R;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private MessiahNativeActivity activity;
    private Platform platform;

    @Before
    public void start() {
        activity = Game.launch().get();
        platform = Platform.getInstance();
    }

    /**
     * Opens the input dialog and idles the looper, because the dialog only appears once
     * main-thread work has run; returns its edit_text box.
     */
    private EditText showInput(String text, int type, boolean hint) {
        platform.showInputView(text, type, hint, true);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (EditText) dialog.findViewById(R.id.edit_text);
    }

    @Test
    public void inputViewReportsTextAndFinish() {
        EditText edit = showInput("hello", Platform.TYPE_NORMAL, false);
        assertEquals("hello", edit.getText().toString());
        // The starting text is reported to the engine as a text change as soon as the box is
        // filled.
        assertEquals("Platform.OnTextChanged(hello)", last("Platform.OnTextChanged"));

        // Action 6 is the IME done action: it reports the finished text but leaves the dialog
        // open.
        edit.onEditorAction(6);
        assertEquals("[Platform.OnInputFinish(hello)]", Engine.calls("Platform.OnInputFinish").toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        edit.append(" world");
        Engine.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper();
        // The OK button reports a height of 0.0 on each side of the finish call, then closes the
        // dialog.
        assertEquals("[Platform.OnHeightChanged(0.0), Platform.OnInputFinish(hello world), Platform.OnHeightChanged(0.0)]",
                Engine.calls("Platform.On").toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inputViewHintFiltersAndCancel() {
        EditText edit = showInput("enter a number", Platform.TYPE_NUMBER, true);
        // With hint true, the text becomes the box's hint and the box itself starts empty.
        assertEquals("", edit.getText().toString());
        assertEquals("enter a number", edit.getHint().toString());
        edit.append("7");
        edit.append("a");
        edit.append("8b");
        // In a number box the lone letter "a" is rejected, but "8b" is kept whole, giving "78b".
        assertEquals("78b", edit.getText().toString());

        edit = showInput("", Platform.TYPE_EMAILADDRESS, false);
        edit.append("a");
        edit.append("#");
        edit.append("@");
        // The email filter drops "#" and keeps "@".
        assertEquals("a@", edit.getText().toString());

        // Each box has only its own filter: none for a plain box, letters after digits.
        edit = showInput("", Platform.TYPE_NORMAL, false);
        edit.append("#");
        assertEquals("Platform.OnTextChanged(#)", last("Platform.OnTextChanged"));
        showInput("", Platform.TYPE_NUMBER, false);
        assertEquals("ab", showInput("ab", Platform.TYPE_ALPHABET, false).getText().toString());

        Engine.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel_button).performClick();
        ShadowLooper.idleMainLooper();
        // Cancel reports only the two height changes, with no OnInputFinish.
        assertEquals("[Platform.OnHeightChanged(0.0), Platform.OnHeightChanged(0.0)]", Engine.calls("Platform.On").toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // closeInputView still returns true after the dialog was cancelled.
        assertTrue(platform.closeInputView());
    }

    @Test
    public void clipboardKeepsText() {
        platform.setClipboardText("copied");
        assertEquals("copied", platform.getClipboardText());
    }

    @Test
    public void countryCodeUsesTheSimThenTheLocale() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("cn");
        // A known SIM country gives its dialling code, for example "cn" gives "86".
        assertEquals("86", platform.getCountryCode());
        shadowOf(tm).setSimCountryIso("zz");
        // An unknown SIM country comes back as the country code itself, upper-cased.
        assertEquals("ZZ", platform.getCountryCode());
        shadowOf(tm).setSimCountryIso("");
        // With no SIM country the default locale is used; it is restored in finally because
        // Locale.setDefault changes the whole JVM and would leak into later tests.
        java.util.Locale saved = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.JAPAN);
        try {
            assertEquals("81", platform.getCountryCode());
        } finally {
            java.util.Locale.setDefault(saved);
        }
    }

    @Test
    public void batteryFollowsTheReceiver() {
        // Level 3 of scale 5 is 60 percent, and status 2 is the standard charging status.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 3).putExtra("scale", 5).putExtra("status", 2));
        ShadowLooper.idleMainLooper();
        assertTrue(last("Platform.SetBatteryInfo").matches("Platform.SetBatteryInfo\\(60\\.0\\d*, true\\)"));
        assertEquals(60f, platform.getBatteryLevel(), 0.001f);
        assertTrue(platform.isBatteryCharging());
        // Status 5 is the standard full status, which counts as not charging; with no level or
        // scale extras the reported level is 50.0.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 5));
        ShadowLooper.idleMainLooper();
        assertEquals("Platform.SetBatteryInfo(50.0, false)", last("Platform.SetBatteryInfo"));
        assertFalse(platform.isBatteryCharging());
    }

    @Test
    public void networkTypeFollowsTheReceiver() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_WIFI, platform.getNetworkType());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // TYPE_WIFI has the value 1, which the receiver passes to the engine unchanged.
        assertEquals("Platform.SetNetworkType(1)", last("Platform.SetNetworkType"));
        shadowOf(cm).setActiveNetworkInfo(null);
        // No active network gives -1, both from the direct query and from the receiver.
        assertEquals(-1, platform.getNetworkType());
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("Platform.SetNetworkType(-1)", last("Platform.SetNetworkType"));
    }

    @Test
    public void volumeAndSilentFollowTheReceiver() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        // A music stream volume of 0 counts as silent.
        assertEquals("Platform.OnSystemSilentChanged(true)", last("Platform.OnSystemSilentChanged"));
        assertTrue(platform.isSystemSilent());
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        ShadowLooper.idleMainLooper();
        assertEquals("Platform.OnSystemSilentChanged(false)", last("Platform.OnSystemSilentChanged"));
        assertEquals(4f, platform.getSystemVolume(), 0f);
    }

    @Test
    public void deviceQueries() {
        assertEquals(Build.VERSION.RELEASE, platform.getOsVersion());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("46001123456789");
        // The ISP is the first five digits of the subscriber id; an id shorter than that gives
        // "Unknown ISP Info".
        assertEquals("46001", platform.getIspInfo());
        shadowOf(tm).setSubscriberId("460");
        assertEquals("Unknown ISP Info", platform.getIspInfo());

        android.net.DhcpInfo dhcp = new android.net.DhcpInfo();
        // The netmask int is read low byte first: 0x00ffffff holds bytes ff, ff, ff, 00 in that
        // order, which prints as 255.255.255.0.
        dhcp.netmask = 0x00ffffff;
        shadowOf((android.net.wifi.WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The IP info has three comma-separated fields; the limit -1 keeps empty trailing fields,
        // so the count is exact.
        String[] ip = platform.getIpInfo().split(",", -1);
        assertEquals(3, ip.length);
        assertTrue(ip[0].matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        assertEquals("255.255.255.0", ip[1]);

        // Device info has six fields separated by "#", starting with manufacturer and model.
        String[] device = platform.getDeviceInfo().split("#", -1);
        assertEquals(Build.MANUFACTURER, device[0]);
        assertEquals(Build.MODEL, device[1]);
        assertEquals(6, device.length);

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", platform.getUDID());
        shadowOf(tm).setDeviceId("000000000000000");
        // An all-zero device id marks an emulator; a normal id with READ_PHONE_STATE granted does
        // not.
        assertTrue(platform.isEmulator());
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(platform.isEmulator());

        assertEquals(activity.getResources().getConfiguration().orientation, invokeInt("getScreenOrientation"));
        assertEquals(activity.getResources().getDisplayMetrics().densityDpi, invokeInt("getDensityDpi"));
        String dir = (String) invokeStatic("getAppFileDirectory");
        org.robolectric.shadows.ShadowStatFs.registerStats(dir, 4096, 3000, 2048);
        // 2048 available blocks of 4096 bytes make 8,388,608 bytes, reported in kilobytes as 8192.
        assertEquals(2048 * 4096 / 1024, invokeInt("getAvailableSize"));
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = 3L << 30;
        shadowOf((android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 3L << 30 is 3,221,225,472 bytes of free memory, more than an int holds, so it is
        // expected back as Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, invokeInt("getAvailableMemory"));
        // With no launch data the launch info prints as "null@null".
        assertEquals("null@null", platform.getLaunchInfo());
        assertEquals("", platform.getRunningProcess());
    }

    @Test
    public void deviceInfoByKeyComesFromTheCrashReporter() {
        assertEquals(Build.MODEL, invokeStatic("getDeviceInfo", "model"));
        // An unknown key gives an empty string.
        assertEquals("", invokeStatic("getDeviceInfo", "no such key"));
    }

    @Test
    public void brightnessIsReadAndSet() {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        // In manual mode (0) the setting 51 reads as 51 / 255 = 0.2.
        assertEquals(0.2f, platform.getBrightness(), 0.001f);
        platform.setBrightness(0.75f);
        ShadowLooper.idleMainLooper();
        assertEquals(0.75f, activity.getWindow().getAttributes().screenBrightness, 0f);
        // Setting 0 puts -1, the window's follow-the-system value, on the window; getBrightness
        // then returns -1 too, even though the system setting still holds 51.
        platform.setBrightness(0f);
        ShadowLooper.idleMainLooper();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(-1f, platform.getBrightness(), 0f);
    }

    @Test
    public void gotoUrlOpensTheBrowser() {
        platform.gotoUrl("example.com/page");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/page", opened.getDataString());
        platform.gotoUrl("https://example.com");
        assertEquals("https://example.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void vibrateAndRecordPermission() {
        // The space-separated pattern is 0, 100, 50 and 100 ms, and the shadow records its total
        // of 250 ms.
        invokeStatic("vibrate", "0 100 50 100");
        android.os.Vibrator vibrator = (android.os.Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250L, shadowOf(vibrator).getMilliseconds());
        assertTrue(shadowOf(vibrator).isVibrating());

        // "RECORD" stands for RECORD_AUDIO, which has not been granted yet.
        assertFalse((Boolean) invokeStatic("queryPermission", "RECORD"));
        invokeStatic("requestPermission", "RECORD");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A granted result is sent to the engine as 0.
        activity.onRequestPermissionsResult(0, new String[] { Manifest.permission.RECORD_AUDIO }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals("Platform.OnRequestPermissionsResult(RECORD, 0)", last("Platform.OnRequestPermissionsResult"));
        // An interrupted request comes back with no results.
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("Platform.OnRequestPermissionsResult(RECORD, -1)", last("Platform.OnRequestPermissionsResult"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue((Boolean) invokeStatic("queryPermission", "RECORD"));
        invokeStatic("requestPermission", "RECORD");
        // Once the permission is held, requestPermission answers 0 at once with no request, which
        // makes two such calls in all.
        assertEquals(2, Engine.calls("Platform.OnRequestPermissionsResult(RECORD, 0)").size());
    }

    /**
     * Returns the latest recorded engine call that starts with prefix, or null if there is none.
     */
    static String last(String prefix) {
        java.util.List<String> calls = Engine.calls(prefix);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * Calls a private static method of MessiahNativeActivity that takes either no arguments or one
     * String; any reflection or call failure becomes an AssertionError, so the test fails and
     * keeps the cause.
     */
    static Object invokeStatic(String name, String... arg) {
        try {
            java.lang.reflect.Method m = MessiahNativeActivity.class.getDeclaredMethod(name, arg.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
            m.setAccessible(true);
            return m.invoke(null, (Object[]) arg);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Unboxes the Integer result; a null or non-Integer result fails with an exception.
     */
    static int invokeInt(String name) {
        return (Integer) invokeStatic(name);
    }
}
