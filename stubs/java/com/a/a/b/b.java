/*
 * Stand-in for the download SDK's HTTP exception (obfuscated com.a.a.b.b), handed to the failure
 * callback of a download.
 */
package com.a.a.b;

public class b extends Exception {
	private static final long serialVersionUID = 1L;

	public b(String message) {
		super(message);
	}
}
