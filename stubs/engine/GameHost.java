// Stand-in for the device that launches the game: starts MessiahNativeActivity under Robolectric
// (create, start, resume) with the engine stand-in, then prints what reached the engine.
package engine;

import com.netease.game.MessiahNativeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Robolectric.buildActivity(MessiahNativeActivity.class).create().start().resume().visible();
        ShadowLooper.idleMainLooper();
        System.out.println("Calls that reached the engine:");
        for (String call : Engine.calls()) {
            System.out.println("  " + call);
        }
    }
}
