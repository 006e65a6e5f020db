// Part of the engine stand-in (see Engine): Push's native methods, recorded instead of run.
package engine;

import com.netease.messiah.Push;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Push.class)
public class ShadowPush {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Push.NativeRegisterClass");
    }
}
