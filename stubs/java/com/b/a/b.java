/*
 * Stand-in for the analytics SDK's agent (obfuscated com.b.a.b), called on page resume and pause,
 * for click events, at start-up and before the process is killed. It records nothing remote and
 * never fails.
 */
package com.b.a;

import android.content.Context;

public class b {

	/** A page was resumed. */
	public static void b(Context context) {
	}

	/** A page was paused. */
	public static void a(Context context) {
	}

	/** A click event with its id. */
	public static void a(Context context, String eventId) {
	}

	/** Start-up configuration. */
	public static void c(Context context) {
	}

	/** Flush before the process is killed. */
	public static void d(Context context) {
	}
}
