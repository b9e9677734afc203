/*
 * Makes SystemClock.sleep block for real time under Robolectric, while keeping the paused clock
 * shadow's other behaviour.
 */
package com.meltara.bbus.speed;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep waits for real, as on a device (Robolectric's own clock only moves its fake time),
 * so a timed download runs through its whole measuring window. Everything else stays Robolectric's.
 */
@Implements(SystemClock.class)
public class ShadowRealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long ms) {
		long end = System.nanoTime() + ms * 1000000L;
		// Left is worked out again from a nanosecond deadline, so waking after 200 of 500 ms
		// sleeps the last 300 ms; an ms of zero or less returns at once.
		for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				// 与SystemClock.sleep一样不可中断
			}
		}
	}
}
