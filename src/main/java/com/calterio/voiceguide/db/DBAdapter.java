/*
 * Wraps the static SQLite handle inherited from DBHandler with insert, update, delete and query
 * helpers that take raw table names and where strings. Most of these helpers call verifyDb first,
 * so they throw IllegalArgumentException instead of using a null handle. Because the handle is
 * static, every DBAdapter instance, including the one addColumn creates, works on the same
 * database.
 */
package com.calterio.voiceguide.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DBAdapter extends DBHandler{
	
	/**
	 * 插入指定表。
	 * @param tableName
	 * @param values
	 * @return 插入是否成功
	 */
	public boolean insert(String tableName, ContentValues values) {
		verifyDb();
		// SQLiteDatabase.insert returns the new row id or -1 on failure, so this turns -1 into
		// false.
		return database.insert(tableName, null, values) != -1;
	}
	
	/**
	 * 给指定表添加整型列，并把pkg表的down_state置为0
	 * @param table
	 * @param column 新列名
	 */
	public void addColumn(String table, String column) {
		// For table "pkg" and column "size" this builds "alter table pkg add column size
		// integer;".
		String sql = "alter table " + table + " add column " + column +" integer;";
		DBAdapter db = new DBAdapter();
		db.openDb();
		db.addColumn(sql);
		ContentValues values = new ContentValues();
		values.put("down_state", 0);
		// A null where clause matches every row, so down_state becomes 0 across the whole pkg
		// table, whichever table received the new column.
		db.update("pkg", null, values);
	}

	/**
	 * 更新指定表中指定行。
	 * @param tableName
	 * @param where
	 * @param values
	 * @return 更新的行数
	 */
	public int update(String tableName, String where, ContentValues values) {
		verifyDb();
		return database.update(tableName, values, where, null);
	}
	
	/**
	 * 删除指定表中指定行。
	 * @param tableName
	 * @param where
	 * @return 删除的行数
	 */
	public int delete(String tableName, String where) {
		verifyDb();
		return database.delete(tableName, where, null);
	}
	
	/**
	 * 查询接口
	 * @param sql
	 * @return 查询结果
	 */
	public Cursor select(String sql) {
		return database.rawQuery(sql, null);
	}
	
	/**
	 * 检测数据库
	 * @param sql
	 * @return 检测结果
	 */
	public Cursor checkSql(String sql) {
		verifyDb();
		return database.rawQuery(sql, null);
	}

	public void beginTransation(){}	
	public void setTransationSuccessful(){}
	public void endTransation(){}
	
	public SQLiteDatabase getDataBase() {
		
		if(database.isOpen()){
			return database;
		}else{
			openDb();
		}
		return database;
	}
	/**
	 * 执行添加列的语句，出错时忽略
	 * @param sql
	 */
	public void addColumn(String sql) {
		verifyDb();
		try{			
			database.execSQL(sql);
		}catch(Exception e){
			
		}
	}
	
	public String selectString(String table, String column, String id) {
		String result = null;
		Cursor cursor = null;
		try {
			cursor = database.query(table,
					new String[] { column }, id, null, null, null, null);
			// Only the first row's first column is read; no rows, or any exception, leaves result
			// null, and finally closes the cursor in every case.
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		return result;
	}
}
