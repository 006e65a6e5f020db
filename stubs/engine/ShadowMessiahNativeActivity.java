// Part of the engine stand-in (see Engine): MessiahNativeActivity's native methods, recorded instead of run.
package engine;

import com.netease.game.MessiahNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MessiahNativeActivity.class)
public class ShadowMessiahNativeActivity extends ShadowNativeActivity {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("MessiahNativeActivity.NativeRegisterClass");
    }
}
