/*
 * Stand-in for the app framework's SQLite database pool (obfuscated com.ta.f.b.c_2), written from
 * MyApplication.openDatabase and EntityDao: one database file opened through Android's
 * SQLiteOpenHelper, handed out as one shared ORM connection (com.ta.f.b.b_2) that never blocks.
 */
package com.ta.f.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class c_2 {
	private final SQLiteOpenHelper helper;
	private final boolean writable;
	private b_2 database;

	private c_2(Context context, String name, int version, boolean writable) {
		this.writable = writable;
		// Tables are made per bean class by the ORM, so the helper itself creates nothing.
		this.helper = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The pool of the database file name in the given context. */
	public static c_2 a(Context context, String name, int version, boolean writable) {
		return new c_2(context, name, version, writable);
	}

	/** Opens the database. */
	public synchronized void a() {
		if (database == null) {
			database = new b_2(writable ? helper.getWritableDatabase() : helper.getReadableDatabase());
		}
	}

	/** Hands out the shared connection, opening the database first if needed. */
	public synchronized b_2 b() {
		a();
		return database;
	}

	/** Gives a connection back; the one shared connection stays open. */
	public void a(b_2 database) {
	}
}
