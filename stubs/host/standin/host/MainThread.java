package standin.host;

// Part of the host (Robolectric, paused main looper): the app's requests run on other threads and
// post their answers to the main thread, so a test or the start runs the main thread's messages
// until what it waits for has happened (at most 20 s).

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

public class MainThread {

	/**
	 * Runs main-thread messages until the condition holds; false if it did not within 20 s. While
	 * waiting, a condition that throws (what it reads is not there yet) counts as not holding.
	 */
	public static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 800 && !holds(condition); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	private static boolean holds(BooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException notYet) {
			return false;
		}
	}
}
