/*
 * Stand-in for the analytics SDK's global switch (obfuscated com.b.a.a_2), set by the splash
 * screen. It records nothing remote and never fails.
 */
package com.b.a;

public class a_2 {

	public static void a(boolean enabled) {
	}
}
