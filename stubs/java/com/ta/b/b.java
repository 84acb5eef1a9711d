/*
 * Stand-in for the app framework's field helpers (obfuscated com.ta.b.b), used by PreferencesStore
 * and the SQLite ORM com.ta.f.b.b_2 to pick the fields of a bean that are stored, and their keys.
 */
package com.ta.b;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class b {

	/** True when the field is not stored: static or transient. */
	public static boolean a(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers);
	}

	/** True when the field has a basic type: String, a primitive or its box, or a date. */
	public static boolean b(Field field) {
		Class<?> type = field.getType();
		return type.isPrimitive() || type == String.class || type == Integer.class
				|| type == Long.class || type == Short.class || type == Byte.class
				|| type == Float.class || type == Double.class || type == Boolean.class
				|| type == Character.class || type == java.util.Date.class
				|| type == java.sql.Date.class;
	}

	/** The key (or column name) of a field: its name. */
	public static String c(Field field) {
		return field.getName();
	}
}
