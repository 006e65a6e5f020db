/*
 * Tests the static unisdkdctool facade with ShadowUnisdkdctool in place of the native library; the
 * shadow logs each call as a string, which actions() filters. unisdkdctool's state is static and
 * carries from one test to the next, so each test calls ntInitConfigOfdctool again with its own
 * context and callback. The first test checks that calls made before the library counts as loaded
 * are queued and later replayed in order. The later tests cover upload-id delivery, device
 * identifiers and the mapping of the active network to a type name.
 */
package com.netease.unisdk.dctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import engine.ShadowUnisdkdctool;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The queue test runs first: the library counts as loaded 8 s after the class is first used. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DctoolTest {
    /**
     * Upload ids passed to the callback given to ntInitConfigOfdctool.
     */
    private final List<String> ids = new ArrayList<String>();

    /**
     * Keeps, in logged order, only the calls starting with ntStart, ntManual or ntSetUserName, so
     * property and getter calls do not disturb the expected sequences.
     */
    private static List<String> actions() {
        List<String> actions = new ArrayList<String>();
        for (String call : ShadowUnisdkdctool.calls()) {
            if (call.startsWith("ntStart") || call.startsWith("ntManual") || call.startsWith("ntSetUserName")) {
                actions.add(call);
            }
        }
        return actions;
    }

    @Test
    public void a_requestsWaitForTheLibraryThenRunOldestFirst() throws Exception {
        // Until the library counts as loaded, nothing reaches the shadow: properties read as "",
        // the log is "" and no action is logged.
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), id -> ids.add(id));
        unisdkdctool.ntSetUserName("first");
        unisdkdctool.ntSetProp("zone", "east");
        unisdkdctool.ntStart();
        unisdkdctool.ntSetUserName("second");
        unisdkdctool.ntManualPing();
        assertEquals("", unisdkdctool.ntGetProp("zone"));
        assertEquals("", unisdkdctool.ntGetSDKLog());
        assertTrue(actions().isEmpty());

        // Polls every 100 ms for up to 15 s, until the four queued actions reach the shadow.
        for (int i = 0; i < 150 && actions().size() < 4; ++i) {
            Thread.sleep(100);
        }
        // Queued calls replay oldest first, each user name landing before the action that followed
        // it.
        assertEquals("[ntSetUserName [first], ntStart, ntSetUserName [second], ntManualPing]", actions().toString());
        // Two ids have arrived by now, and two more arrive after the trace and head calls below.
        assertEquals(2, ids.size());
        assertEquals("east", unisdkdctool.ntGetProp("zone"));
        assertTrue(unisdkdctool.ntGetSDKLog().contains("ntManualPing"));

        // Once loaded, a manual action is preceded by setting the current user name again, so
        // "third" appears before both the trace and the head.
        unisdkdctool.ntSetUserName("third");
        unisdkdctool.ntManualTrace();
        unisdkdctool.ntManualHead();
        assertEquals("[ntSetUserName [first], ntStart, ntSetUserName [second], ntManualPing, "
                + "ntSetUserName [third], ntManualTrace, ntSetUserName [third], ntManualHead]", actions().toString());
        assertEquals(4, ids.size());

        // ntResetDocument clears the stored properties.
        unisdkdctool.ntResetDocument();
        assertEquals("", unisdkdctool.ntGetProp("zone"));
    }

    /**
     * The callback gets an id only when it differs from the previous one, so A, A, B, A delivers
     * [A, B, A]; after a new init with a null callback, C is not delivered.
     */
    @Test
    public void b_uploadIdIsDeliveredOnceInARow() {
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), id -> ids.add(id));
        unisdkdctool.OnToolCallback("A");
        unisdkdctool.OnToolCallback("A");
        unisdkdctool.OnToolCallback("B");
        unisdkdctool.OnToolCallback("A");
        assertEquals("[A, B, A]", ids.toString());
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), null);
        unisdkdctool.OnToolCallback("C");
        assertEquals("[A, B, A]", ids.toString());
    }

    /**
     * Installs a connected network of the given type and subtype; the type name is set to WIFI or
     * MOBILE to match the type, and the subtype name is set as given.
     */
    private static void network(int type, int subtype, String subtypeName) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void c_deviceInfoAndNetworkType() throws Exception {
        // With no context: network "unknown", RAM "0.0" and a fixed placeholder UDID.
        unisdkdctool.ntInitConfigOfdctool(null, null);
        assertEquals("unknown", unisdkdctool.ntGetNetworktype());
        assertEquals("0.0", unisdkdctool.getRamMemory()[0]);
        assertEquals("unknown_activity_Notcreate_or_Notset", unisdkdctool.getDeviceUDID());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With an activity, the UDID is its ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        unisdkdctool.ntInitConfigOfdctool(activity, null);
        assertEquals("android-7", unisdkdctool.getDeviceUDID());
        // After a new init with the application context and READ_PHONE_STATE granted, the UDID is
        // the telephony device id.
        unisdkdctool.ntInitConfigOfdctool(RuntimeEnvironment.getApplication(), null);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", unisdkdctool.getDeviceUDID());

        // Wi-Fi reads as "wifi", and mobile subtypes map to generation names; subtype 17 with the
        // name TD-SCDMA reads as 3G, and NR is returned as "NR".
        network(ConnectivityManager.TYPE_WIFI, 0, "");
        assertEquals("wifi", unisdkdctool.ntGetNetworktype());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "EDGE");
        assertEquals("2G", unisdkdctool.ntGetNetworktype());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, "HSPAP");
        assertEquals("3G", unisdkdctool.ntGetNetworktype());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "LTE");
        assertEquals("4G", unisdkdctool.ntGetNetworktype());
        network(ConnectivityManager.TYPE_MOBILE, 17, "TD-SCDMA");
        assertEquals("3G", unisdkdctool.ntGetNetworktype());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, "NR");
        assertEquals("NR", unisdkdctool.ntGetNetworktype());

        // ntGetDeviceInfo returns JSON members without the outer braces, so the test wraps them
        // before parsing.
        JSONObject info = new JSONObject("{" + unisdkdctool.ntGetDeviceInfo() + "}");
        assertEquals("NR", info.getString("network_type"));
        assertEquals("356938035643809", info.getString("device_id"));
        // mem_total may use a comma as the decimal separator, which is swapped for a dot before
        // parsing.
        assertTrue(Float.parseFloat(info.getString("mem_total").replace(',', '.')) >= 0f);
        assertTrue(info.has("cpu_model") && info.has("cpu_clockspeed"));
    }
}
