// Part of the engine stand-in (see Engine): Channel's native methods, recorded instead of run.
package engine;

import com.netease.messiah.Channel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Channel.class)
public class ShadowChannel {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("Channel.NativeRegisterClass");
    }
}
