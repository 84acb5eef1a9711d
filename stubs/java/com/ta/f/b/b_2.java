/*
 * Stand-in for the app framework's SQLite ORM (obfuscated com.ta.f.b.b_2), written from EntityDao:
 * one table per bean class, a column per stored field (com.ta.b.b picks them, named like the
 * field), the field "_id" or "id" as primary key (else a hidden "id" autoincrement column), rows
 * inserted, queried, updated and deleted on Android's SQLite. Where clauses are the callers' SQL.
 */
package com.ta.f.b;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class b_2 {
	private final SQLiteDatabase db;

	b_2(SQLiteDatabase db) {
		this.db = db;
	}

	/** True when the table of the class exists. */
	public boolean a(Class<?> clazz) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { tableName(clazz) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Creates the table of the class if it does not exist. */
	public boolean b(Class<?> clazz) {
		Field key = primaryKey(clazz);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
		if (key == null) {
			sql.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
		}
		for (Field field : columns(clazz)) {
			if (sql.charAt(sql.length() - 1) != '(') {
				sql.append(", ");
			}
			sql.append(com.ta.b.b.c(field)).append(' ').append(columnType(field.getType()));
			if (field == key) {
				sql.append(isInteger(field.getType()) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		try {
			db.execSQL(sql.toString());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Drops the table of the class. */
	public boolean c(Class<?> clazz) {
		try {
			db.execSQL("DROP TABLE IF EXISTS " + tableName(clazz));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Inserts one row from the entity's fields; a SQL error (such as a taken key) throws. */
	public boolean a(Object entity) {
		return db.insertOrThrow(tableName(entity.getClass()), null, values(entity, true)) != -1;
	}

	/** SELECT [DISTINCT] * with the clauses that are not empty, as new instances of the class. */
	public <T> List<T> a(Class<T> clazz, boolean distinct, String where, String groupBy, String having,
			String orderBy, String limit) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor c = db.query(distinct, tableName(clazz), null, empty(where), null, empty(groupBy), empty(having),
				empty(orderBy), empty(limit));
		try {
			List<Field> fields = columns(clazz);
			while (c.moveToNext()) {
				T row = clazz.newInstance();
				for (Field field : fields) {
					int index = c.getColumnIndex(com.ta.b.b.c(field));
					if (index >= 0 && !c.isNull(index)) {
						field.set(row, read(c, index, field.getType()));
					}
				}
				list.add(row);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** Writes every stored field of the entity to the rows matching the where clause. */
	public boolean a(Object entity, String where) {
		try {
			db.update(tableName(entity.getClass()), values(entity, false), empty(where), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Deletes the rows matching the where clause; an empty clause deletes all rows. */
	public boolean a(Class<?> clazz, String where) {
		try {
			db.delete(tableName(clazz), empty(where), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String empty(String clause) {
		return clause == null || clause.trim().length() == 0 ? null : clause;
	}

	private static String tableName(Class<?> clazz) {
		return clazz.getName().replace('.', '_');
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			if (!com.ta.b.b.a(field) && com.ta.b.b.b(field) && !field.isSynthetic()) {
				field.setAccessible(true);
				list.add(field);
			}
		}
		return list;
	}

	private static Field primaryKey(Class<?> clazz) {
		Field id = null;
		for (Field field : columns(clazz)) {
			if ("_id".equals(field.getName())) {
				return field;
			}
			if ("id".equals(field.getName())) {
				id = field;
			}
		}
		return id;
	}

	private static boolean isInteger(Class<?> type) {
		return type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class;
	}

	private static String columnType(Class<?> type) {
		if (isInteger(type) || type == boolean.class || type == Boolean.class || type == java.util.Date.class
				|| type == java.sql.Date.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static ContentValues values(Object entity, boolean insert) {
		ContentValues values = new ContentValues();
		Field key = primaryKey(entity.getClass());
		for (Field field : columns(entity.getClass())) {
			try {
				Object value = field.get(entity);
				String name = com.ta.b.b.c(field);
				// A numeric key left 0 or null is given by SQLite on insert.
				if (insert && field == key && isInteger(field.getType())
						&& (value == null || ((Number) value).longValue() == 0)) {
					continue;
				}
				if (value == null) {
					values.putNull(name);
				} else if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof java.util.Date) {
					values.put(name, ((java.util.Date) value).getTime());
				} else if (value instanceof Double || value instanceof Float) {
					values.put(name, ((Number) value).doubleValue());
				} else if (value instanceof Number) {
					values.put(name, ((Number) value).longValue());
				} else {
					values.put(name, String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return values;
	}

	private static Object read(Cursor c, int index, Class<?> type) {
		if (type == String.class) {
			return c.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return c.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return c.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(index);
		} else if (type == char.class || type == Character.class) {
			String s = c.getString(index);
			return s.length() > 0 ? s.charAt(0) : '\0';
		} else if (type == java.util.Date.class) {
			return new java.util.Date(c.getLong(index));
		} else if (type == java.sql.Date.class) {
			return new java.sql.Date(c.getLong(index));
		}
		return null;
	}
}
