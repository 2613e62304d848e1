/*
 * Wraps one SQLite file at a fixed path behind synchronized methods, so calls on the same instance
 * run one at a time. open() either opens the existing file and runs the subclass's onUpgrade when
 * the stored version is lower, or calls onCreate to build it; initWithSQLs is available for that.
 * Each data method checks mDb first and, when no database is open, returns false, 0 or null or
 * does nothing instead of throwing. close() resets mDb to null, so open() must be called again
 * before further use.
 */
package com.calterio.base.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calterio.base.common.MfwCommon;
import com.calterio.base.model.DbModelItem;
import com.calterio.base.utils.MfwLog;

import java.io.File;
import java.util.ArrayList;

public abstract class DataBaseHelper {

	/**
	 * Null before open(), after close(), and after a failed initWithSQLs.
	 */
	protected SQLiteDatabase mDb;
	protected String mFile;
	/**
	 * Target schema version, which open() compares with the version stored in the file.
	 */
	protected int mVersion;

	public DataBaseHelper(String file, int version) {
		super();

		mFile = file;
		mVersion = version;
	}

	public synchronized void open() {
		boolean needCreate = false;
		File f = new File(mFile);
		if (f.exists()) {
			try {
				mDb = SQLiteDatabase.openDatabase(mFile, null,
						SQLiteDatabase.OPEN_READWRITE);
				// Example: stored version 2 and mVersion 3 call onUpgrade(2, 3) and then record 3.
				// The version is written only after onUpgrade returns, so an exception there goes
				// to the catch with the version unchanged and mDb still open.
				if (mDb != null && mDb.getVersion() < mVersion) {
					onUpgrade(mDb.getVersion(), mVersion);
					mDb.setVersion(mVersion);
				}
				if (mDb == null) {
					needCreate = true;
				}
			} catch (Exception e) {
				if (MfwCommon.DEBUG) {
					e.printStackTrace();
				}
				// Any failure to open or upgrade leads to onCreate rather than propagating.
				needCreate = true;
			}
		} else {
			needCreate = true;
		}
		if (MfwCommon.DEBUG) {
			MfwLog.d("DataBaseHelper", "open fail -->>" + needCreate);
		}
		if (needCreate) {
			onCreate();
			// onCreate may already have set mDb, for example through initWithSQLs. If not, this
			// opens the file read-write without a create flag, so the file must exist by this
			// point.
			if (mDb == null) {
				mDb = SQLiteDatabase
						.openDatabase(mFile, null,
								SQLiteDatabase.OPEN_READWRITE);
			}
		}
	}
	
	/**
	 * Runs the statements in order without a transaction; the first SQLException skips the rest,
	 * closes the database and deletes its file.
	 */
	public synchronized void initWithSQLs(String[] sqls){
		try {
			mDb = SQLiteDatabase.openOrCreateDatabase(mFile, null);
			for (int i = 0; i < sqls.length; i++) {
				mDb.execSQL(sqls[i]);
			}
		}catch(SQLException e){
			// close() nulls mDb, so after a failed script each data method does nothing until
			// open() succeeds.
			close();
			File f = new File(mFile);
			f.delete();
		}
	}

	public abstract void onCreate();

	public abstract void onUpgrade(int oldVersion, int newVersion);

	public synchronized void close() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	public synchronized void beginTransation() {
		if (mDb != null) {
			mDb.beginTransaction();
		}
	}

	public synchronized void endTransation() {
		if (mDb != null) {
			mDb.endTransaction();
		}
	}

	public synchronized void setTransationSuccessful() {
		if (mDb != null) {
			mDb.setTransactionSuccessful();
		}
	}

	public synchronized boolean insert(String table, String nullColumnHack,
			ContentValues values) {
		boolean res = false;
		if (mDb == null) {
			if (MfwCommon.DEBUG) {
				MfwLog.d("DataBaseHelper", "insert mDb == null)-->>");
			}
		} else {
			long r = mDb.insert(table, nullColumnHack, values);
			if (MfwCommon.DEBUG) {
				MfwLog.d("DataBaseHelper", "insert -r->>" + r);
			}
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the row id is
			// the only error signal here.
			if (r != -1) {
				res = true;
			}
		}
		return res;
	}

	public synchronized boolean insert(String table, DbModelItem item) {
		boolean res = false;
		if (mDb != null) {
			long r = mDb.insert(table, null, item.getContentValues());
			if (r != -1) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * The result reflects only exceptions. The false results from insert(table, item) are not
	 * checked, so the batch commits and returns true even when some rows were not inserted, and
	 * also when no database is open. endTransation in finally rolls back when
	 * setTransationSuccessful was not reached.
	 */
	public synchronized boolean insert(String table, ArrayList<DbModelItem> items){
		try{
			beginTransation();
			for (DbModelItem item : items) {
				insert(table, item);
			}
			setTransationSuccessful();
			return true;
		}catch(Exception e){
			return false;
		}finally{
			endTransation();
		}
	}

	public synchronized void execSQL(String sql) {
		if (mDb != null) {
			mDb.execSQL(sql);
		}
	}

	public synchronized void execSQL(String sql, Object[] bindArgs) {
		if (mDb != null) {
			mDb.execSQL(sql, bindArgs);
		}
	}

	/**
	 * whereClause is used without bind arguments, and a null clause updates every row. Returns the
	 * number of rows changed, or 0 with no database.
	 */
	public synchronized int update(String table, String whereClause,
			ContentValues values) {
		if (mDb != null) {
			return mDb.update(table, values, whereClause, null);
		}
		return 0;
	}

	public synchronized int delete(String table, String whereClause) {
		if (mDb != null) {
			return mDb.delete(table, whereClause, null);
		}
		return 0;
	}

	public synchronized int delete(String table, String whereClause,
			String[] whereArgs) {
		if (mDb != null) {
			return mDb.delete(table, whereClause, whereArgs);
		}
		return 0;
	}

	public synchronized Cursor rawQuery(String sql) {
		if (mDb != null) {
			return mDb.rawQuery(sql, null);
		}
		return null;
	}

	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		if (mDb != null) {
			return mDb.rawQuery(sql, selectionArgs);
		}
		return null;
	}

	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		if (mDb != null) {
			return mDb.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy);
		}
		return null;
	}
	
	public synchronized Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy,
			String limit) {
		if (mDb != null) {
			return mDb.query(table, columns, selection, selectionArgs, groupBy,
					having, orderBy, limit);
		}
		return null;
	}

	/**
	 * Builds one item per row, using itemClass's no-argument constructor and then its parseCursor.
	 * An empty result gives an empty list; any exception, or no open database, gives null rather
	 * than a partial list. The cursor is closed on every path.
	 */
	public synchronized <T extends DbModelItem> ArrayList<T> query(
			Class<T> itemClass, String sql) {
		if (mDb != null) {
			ArrayList<T> res = new ArrayList<T>();
			Cursor c = mDb
					.rawQuery(sql, null);
			try {
				while (c.moveToNext()) {
					T t = itemClass.newInstance();
					t.parseCursor(c);
					res.add(t);
				}
				return res;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return null;
	}
}
