/*
 * Stand-in for the app framework's configuration store interface (obfuscated com.ta.f.a.a_2),
 * implemented by PreferencesStore: a string setter and a bean loaded field by field.
 */
package com.ta.f.a;

public interface a_2 {

	/** Stores a string under the key. */
	void a(String key, String value);

	/** Builds a new bean of the class from the stored fields. */
	<T> T a(Class<T> clazz);
}
