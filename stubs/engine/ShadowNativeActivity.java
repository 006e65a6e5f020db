// Part of the engine stand-in (see Engine): NativeActivity's start loads the engine's native
// code, which cannot run here, so onCreate does only what Activity.onCreate does.
package engine;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    private NativeActivity realActivity;

    /**
     * Android's own NativeActivity.onCreate also takes the window's surface and input queue, sets
     * its soft-input mode and pixel format, and installs its own focused content view; this
     * version skips all of that.
     */
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        Engine.record("NativeActivity.onCreate");
        reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }
}
