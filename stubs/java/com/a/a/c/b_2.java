/*
 * Stand-in for the download SDK's request handle (obfuscated com.a.a.c.b_2): cancels a download,
 * after which no callback is made.
 */
package com.a.a.c;

public class b_2 {
	public volatile boolean cancelled;
	public Thread thread;

	/** Cancels the download, interrupting its thread when asked. */
	public void a(boolean mayInterrupt) {
		cancelled = true;
		if (mayInterrupt && thread != null) {
			thread.interrupt();
		}
	}
}
