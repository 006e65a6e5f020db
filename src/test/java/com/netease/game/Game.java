/*
 * Test helper that gives each test a freshly started activity. It resets the engine stub, clears
 * static flags the activity keeps between tests, and drives the full lifecycle up to visible.
 */
package com.netease.game;

import engine.Engine;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Starts the game as the launcher does, in a process that is new to it. */
public class Game {
    public static ActivityController<MessiahNativeActivity> launch() {
        Engine.reset();
        // Robolectric keeps the game's static state between tests; a real start begins without it.
        set("appFileDirectoryGuard", false);
        set("deviceInfoGuard", false);
        set("unzipAssetOnce", false);
        ActivityController<MessiahNativeActivity> controller =
                Robolectric.buildActivity(MessiahNativeActivity.class).create().start().resume().visible();
        // Runs the work the activity posted during start-up before the tests inspect it.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static void set(String field, Object value) {
        try {
            java.lang.reflect.Field f = MessiahNativeActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            // A null target works only for static fields; any failure becomes an AssertionError
            // that fails the test.
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
