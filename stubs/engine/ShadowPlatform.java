// Part of the engine stand-in (see Engine): Platform's native methods, recorded instead of run.
package engine;

import com.netease.messiah.Platform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only appends its name and arguments to Engine's call list, so the game's input,
 * battery, network and patcher events can be checked afterwards with Engine.calls("Platform.").
 */
@Implements(Platform.class)
public class ShadowPlatform {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Platform.NativeRegisterClass");
    }

    @Implementation
    protected static void OnHeightChanged(float f_height) {
        Engine.record("Platform.OnHeightChanged", f_height);
    }

    @Implementation
    protected static void OnInputFinish(String f_text) {
        Engine.record("Platform.OnInputFinish", f_text);
    }

    @Implementation
    protected static void OnTextChanged(String f_text) {
        Engine.record("Platform.OnTextChanged", f_text);
    }

    @Implementation
    protected static void SetNetworkType(int f_type) {
        Engine.record("Platform.SetNetworkType", f_type);
    }

    @Implementation
    protected static void SetBatteryInfo(float f_level, boolean f_charging) {
        Engine.record("Platform.SetBatteryInfo", f_level, f_charging);
    }

    @Implementation
    protected static void OnSystemSilentChanged(boolean silent) {
        Engine.record("Platform.OnSystemSilentChanged", silent);
    }

    @Implementation
    protected static void Exit() {
        Engine.record("Platform.Exit");
    }

    @Implementation
    protected static void OnRequestPermissionsResult(String permissions, int grantResults) {
        Engine.record("Platform.OnRequestPermissionsResult", permissions, grantResults);
    }

    @Implementation
    protected static void OnVideoPlayEnd(String videoPath) {
        Engine.record("Platform.OnVideoPlayEnd", videoPath);
    }

    @Implementation
    protected static void OnPatcherAlert(int error) {
        Engine.record("Platform.OnPatcherAlert", error);
    }

    @Implementation
    protected static void OnPatcherRepair() {
        Engine.record("Platform.OnPatcherRepair");
    }

    @Implementation
    protected static void OnFileUnzipped(String key, boolean success) {
        Engine.record("Platform.OnFileUnzipped", key, success);
    }
}
