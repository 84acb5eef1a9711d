/*
 * Stand-in for the download SDK's response info (obfuscated com.a.a.c.d): field a holds the result,
 * the downloaded file.
 */
package com.a.a.c;

public class d<T> {
	public T a;
}
