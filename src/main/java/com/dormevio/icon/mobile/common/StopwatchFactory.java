/*
 * Makes an already-running Guava Stopwatch timed by SystemClock.elapsedRealtimeNanos, which is
 * monotonic and keeps counting through deep sleep, so wall-clock changes don't affect measured
 * intervals.
 */
package com.dormevio.icon.mobile.common;

import com.google.common.base.Stopwatch;
import com.google.common.base.Ticker;

import android.os.SystemClock;

public class StopwatchFactory {
    public static Stopwatch createStarted() {
        Ticker stDeviceTimerTicker = new Ticker() {
            @Override
            public long read() {
                return SystemClock.elapsedRealtimeNanos();
            }
        };

        return Stopwatch.createStarted(stDeviceTimerTicker);
    }
}
