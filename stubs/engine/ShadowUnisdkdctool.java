// Stand-in for the native library "unisdkdctool" (it runs the network probes and uploads their
// results), which is not rebuilt here: Robolectric shadows of unisdkdctool's native methods. Each
// value pushed and each action run is recorded (calls()); each start, head, ping and trace gives a
// new upload id through unisdkdctool.OnToolCallback; props and the log are answered from what it
// was given.
package engine;

import com.netease.unisdk.dctool.unisdkdctool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(unisdkdctool.class)
public class ShadowUnisdkdctool {
    private static final List<String> log = new ArrayList<String>();
    private static final Map<String, String> props = new HashMap<String, String>();
    /**
     * One counter serves start, head, ping and trace together, so the third such action in a run
     * reports "upload-3" whatever its kind, and ntResetDocument does not reset it.
     */
    private static int uploads = 0;

    private static synchronized void record(String name, Object... values) {
        log.add(values.length == 0 ? name : name + " " + Arrays.toString(values));
    }

    /** Every value pushed and action run, in order. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(log);
    }

    @Implementation
    protected static void ntResetDocumentwithNative() {
        record("ntResetDocument");
        // Only the props are cleared; the log and the upload counter keep what they held.
        props.clear();
    }

    @Implementation
    protected static void ntSetPropwithNative(String name, String prop) {
        record("ntSetProp", name, prop);
        props.put(name, prop);
    }

    @Implementation
    protected static void ntSetRegionURLwithNative(String RegionURL) {
        record("ntSetRegionURL", RegionURL);
    }

    @Implementation
    protected static void ntSetUploadURLwithNative(String UploadURL) {
        record("ntSetUploadURL", UploadURL);
    }

    @Implementation
    protected static void ntSetSaURLwithNative(String SaURL) {
        record("ntSetSaURL", SaURL);
    }

    @Implementation
    protected static void ntSetRegionwithNative(int Region) {
        record("ntSetRegion", Region);
    }

    @Implementation
    protected static void ntSetProductwithNative(String Product) {
        record("ntSetProduct", Product);
    }

    @Implementation
    protected static void ntSetOswithNative(String Os) {
        record("ntSetOs", Os);
    }

    @Implementation
    protected static void ntSetOsVersionwithNative(String OsVersion) {
        record("ntSetOsVersion", OsVersion);
    }

    @Implementation
    protected static void ntSetMobileTypewithNative(String MobileType) {
        record("ntSetMobileType", MobileType);
    }

    @Implementation
    protected static void ntSetNetworkTypewithNative(String NetworkType) {
        record("ntSetNetworkType", NetworkType);
    }

    @Implementation
    protected static void ntSetStartTypewithNative(String StartType) {
        record("ntSetStartType", StartType);
    }

    @Implementation
    protected static void ntSetUserNamewithNative(String UserName) {
        record("ntSetUserName", UserName);
    }

    @Implementation
    protected static void ntSetUserIdwithNative(String UserId) {
        record("ntSetUserId", UserId);
    }

    @Implementation
    protected static void ntSetDeviceIdwithNative(String DeviceId) {
        record("ntSetDeviceId", DeviceId);
    }

    @Implementation
    protected static void ntSetChannelNamewithNative(String ChannelName) {
        record("ntSetChannelName", ChannelName);
    }

    @Implementation
    protected static void ntSetUseHttpswithNative(boolean usehttps) {
        record("ntSetUseHttps", usehttps);
    }

    @Implementation
    protected static void ntSetLogOpenwithNative(boolean value) {
        record("ntSetLogOpen", value);
    }

    @Implementation
    protected static void ntSetScenewithNative(int value) {
        record("ntSetScene", value);
    }

    @Implementation
    protected static void ntSetChannelSDKInitialwithNative(boolean value) {
        record("ntSetChannelSDKInitial", value);
    }

    @Implementation
    protected static void ntSetChannelSDKSignInwithNative(boolean value) {
        record("ntSetChannelSDKSignIn", value);
    }

    @Implementation
    protected static void ntSetChannelSDKPaymentwithNative(boolean value) {
        record("ntSetChannelSDKPayment", value);
    }

    @Implementation
    protected static void ntSetManualURL1withNative(String value) {
        record("ntSetManualURL1", value);
    }

    @Implementation
    protected static void ntSetManualURL2withNative(String value) {
        record("ntSetManualURL2", value);
    }

    @Implementation
    protected static void ntSetManualURL3withNative(String value) {
        record("ntSetManualURL3", value);
    }

    @Implementation
    protected static void ntSetServerNamewithNative(String ServerName) {
        record("ntSetServerName", ServerName);
    }

    @Implementation
    protected static void ntSetServerIPwithNative(String ServerIP) {
        record("ntSetServerIP", ServerIP);
    }

    @Implementation
    protected static void ntSetServerPortwithNative(int ServerPort) {
        record("ntSetServerPort", ServerPort);
    }

    @Implementation
    protected static void ntSetServerListURLwithNative(String ServerListURL) {
        record("ntSetServerListURL", ServerListURL);
    }

    @Implementation
    protected static void ntSetPatchURLwithNative(String PatchURL) {
        record("ntSetPatchURL", PatchURL);
    }

    @Implementation
    protected static void ntSetPatchListURLwithNative(String PatchlistURL) {
        record("ntSetPatchListURL", PatchlistURL);
    }

    @Implementation
    protected static void ntSetGroupIdwithNative(String ServerName) {
        record("ntSetGroupId", ServerName);
    }

    @Implementation
    protected static void ntStartwithNative() {
        record("ntStart");
        // unisdkdctool.OnToolCallback is called directly with the next id, before this method
        // returns.
        unisdkdctool.OnToolCallback("upload-" + (++uploads));
    }

    @Implementation
    protected static void ntManualHeadwithNative() {
        record("ntManualHead");
        unisdkdctool.OnToolCallback("upload-" + (++uploads));
    }

    @Implementation
    protected static void ntManualPingwithNative() {
        record("ntManualPing");
        unisdkdctool.OnToolCallback("upload-" + (++uploads));
    }

    @Implementation
    protected static void ntManualTracewithNative() {
        record("ntManualTrace");
        unisdkdctool.OnToolCallback("upload-" + (++uploads));
    }

    @Implementation
    protected static String ntGetPropwithNative(String name) {
        // A name never set, or cleared by ntResetDocument, gives an empty string rather than null.
        String value = props.get(name);
        return value == null ? "" : value;
    }

    @Implementation
    protected static String ntGetSDKLogwithNative() {
        // The log holds only what record added, so neither ntGetProp nor this method leaves an
        // entry; the entries are joined with newlines.
        return String.join("\n", log);
    }
}
