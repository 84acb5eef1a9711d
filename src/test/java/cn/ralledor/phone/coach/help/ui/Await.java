/*
 * Shared helpers for the help/ui tests: until fails the test with "timed out" when
 * MainThread.runUntil gives up, and page reads a URL's whole body as UTF-8 text.
 */
package cn.ralledor.phone.coach.help.ui;

import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.host.MainThread;

/** Waits for the stand-in server's answers; reads the pages it serves. */
class Await {

	static void until(BooleanSupplier condition) throws Exception {
		assertTrue("timed out", MainThread.runUntil(condition));
	}

	/** The page the server serves at the URL. */
	static String page(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// "\\A" matches only the start of input, so next returns the whole body; an empty body
			// makes next throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}
