// Part of the engine stand-in (see Engine): CCChat's native methods, recorded instead of run.
package engine;

import com.netease.messiah.CCChat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CCChat.class)
public class ShadowCCChat {
    @Implementation
    protected static void NativeRegisterClass() {
        Engine.record("CCChat.NativeRegisterClass");
    }

    @Implementation
    protected static void OnGetJsonDataCallback(String result, int context) {
        Engine.record("CCChat.OnGetJsonDataCallback", result, context);
    }
}
