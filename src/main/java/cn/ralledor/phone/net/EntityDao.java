/*
 * Wraps one table object, taken from the application's database through its b() call, for a single
 * entity class, and forwards insert, query, update, delete and reset calls to it with that class.
 */
package cn.ralledor.phone.net;

import cn.ralledor.phone.MyApplication;

import com.ta.f.b.b_2;
import com.ta.f.b.c_2;

import java.util.List;

/**
 * 数据库访问类
 */
public class EntityDao<T> {
	private Class<T> type;
	private c_2 database;
	private b_2 table;

	public EntityDao(Class<T> type) {
		this.type = type;
		database = MyApplication.getInstance().getDatabasePool();
		table = database.b();
		// b(type) is called only when the table is non-null and a(type) returns false for this
		// entity class.
		if (table != null && !table.a(type))
			table.b(type);
	}

	public boolean insert(T data) {
		boolean resultInsert = false;
		// Any exception from the table is printed and reported as false, so a thrown error and a
		// plain false look the same to callers.
		try{
			resultInsert=table.a(data);
		}catch (Exception e) {
			System.out.println("数据库插入异常："+e.getMessage());
		}
		return resultInsert;
	}

	public List<T> query(boolean distinct, String selection, String orderBy,
			String selectionArgs, String groupBy, String having) {

		return table.a(type, distinct, selection, orderBy, selectionArgs,
				groupBy, having);
	}

	public boolean update(T data, String whereClause) {
		return table.a(data, whereClause);
	}

	public boolean delete(String whereClause) {
		return table.a(type, whereClause);
	}

	public void initTable() {
		this.database.a(this.table);
	}

	/***
	 * 重置表
	 */
	public boolean resetTable() {
		// Runs c(type) and then b(type); only the second call decides the result.
		this.table.c(type);
		return this.table.b(type);
	}
}
