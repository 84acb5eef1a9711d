/*
 * Stand-in for the download SDK's request callback (obfuscated com.a.a.c.a.d): start, progress
 * (total never 0), then success with the file or failure, all on the main thread.
 */
package com.a.a.c.a;

import com.a.a.b.b;

public abstract class d<T> {

	/** The download starts. */
	public void a() {
	}

	/** Bytes received so far of the total. */
	public void a(long total, long current, boolean isUploading) {
	}

	/** The download failed. */
	public abstract void a(b error, String msg);

	/** The download finished. */
	public abstract void a(com.a.a.c.d<T> responseInfo);
}
