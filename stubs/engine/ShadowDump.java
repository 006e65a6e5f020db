// Part of the engine stand-in (see Engine): Dump's native methods, recorded instead of run.
package engine;

import android.content.res.AssetManager;
import com.netease.messiah.Dump;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each query ignores its AssetManager and returns the matching static field of Engine, so a run
 * sets those fields before the activity starts.
 */
@Implements(Dump.class)
public class ShadowDump {
    @Implementation
    protected static String NativeGetProjectId(AssetManager assetManager) {
        Engine.record("Dump.NativeGetProjectId");
        return Engine.projectId;
    }

    @Implementation
    protected static String NativeGetAppKey(AssetManager assetManager) {
        Engine.record("Dump.NativeGetAppKey");
        return Engine.appKey;
    }

    @Implementation
    protected static String NativeGetEngineVersion(AssetManager assetManager) {
        Engine.record("Dump.NativeGetEngineVersion");
        return Engine.engineVersion;
    }

    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Dump.NativeRegisterClass");
    }

    @Implementation
    protected static String NativeGetScriptStack() {
        Engine.record("Dump.NativeGetScriptStack");
        return Engine.scriptStack;
    }
}
