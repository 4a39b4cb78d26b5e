/*
 * Shared test helper that drives Robolectric's paused main looper while real threads finish their
 * work.
 */
package com.caltevex.hdcall.xvideolivetalk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public class MainLooper {
    /** Runs the paused main looper while network and background threads answer, for 6 s at most. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 300 rounds with a 20 ms sleep give the 6 s limit. On timeout it returns quietly, and the
        // caller's next assertion fails instead.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
