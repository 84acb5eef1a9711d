/*
 * Stand-in for the download SDK's request parameters (obfuscated com.a.a.c.c): the headers sent
 * with a download.
 */
package com.a.a.c;

import java.util.LinkedHashMap;
import java.util.Map;

public class c {
	public final Map<String, String> headers = new LinkedHashMap<String, String>();

	public c() {
	}

	/** Adds a request header. */
	public void a(String name, String value) {
		headers.put(name, value);
	}
}
