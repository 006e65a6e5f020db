// Part of the engine stand-in (see Engine): Channel's native methods, recorded instead of run.
package engine;

import com.netease.messiah.Channel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each callback here only appends its name and arguments to Engine's call list, so a run reads the
 * game's results back with Engine.calls(prefix).
 */
@Implements(Channel.class)
public class ShadowChannel {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Channel.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnInitFinished(int code) {
        Engine.record("Channel.NativeOnInitFinished", code);
    }

    @Implementation
    protected static void NativeOnLoginDone(int code, String uid, String session) {
        Engine.record("Channel.NativeOnLoginDone", code, uid, session);
    }

    @Implementation
    protected static void NativeOnLogoutDone(int code) {
        Engine.record("Channel.NativeOnLogoutDone", code);
    }

    @Implementation
    protected static void NativeOnOrderCheckDone(String orderId, int status, String reason) {
        Engine.record("Channel.NativeOnOrderCheckDone", orderId, status, reason);
    }

    @Implementation
    protected static void NativeOnExitApp() {
        Engine.record("Channel.NativeOnExitApp");
    }

    @Implementation
    protected static void NativeOnOpenExitViewFailed() {
        Engine.record("Channel.NativeOnOpenExitViewFailed");
    }
}
