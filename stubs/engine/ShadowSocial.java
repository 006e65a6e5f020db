// Part of the engine stand-in (see Engine): Social's native methods, recorded instead of run.
package engine;

import com.netease.messiah.Social;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Social.class)
public class ShadowSocial {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Social.NativeRegisterClass");
    }

    @Implementation
    protected static void NativeOnShareEnd(int platform, int code, String fail_msg) {
        Engine.record("Social.NativeOnShareEnd", platform, code, fail_msg);
    }
}
