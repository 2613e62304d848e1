/*
 * Keeps one shared access point over the DbHelper singleton for the app's SQLite tables: a
 * key/value cache, per-package download records, category and voice lists, favorites and search
 * history. Most methods open the helper, run one query or an update/insert pair, and close it in a
 * finally block. Exceptions are swallowed, so failure shows up as null, false, 0 or a partly
 * filled list. Strings are put straight into the SQL text after escape doubles their quote
 * character.
 */
package com.calterio.voiceguide.db;

import android.database.Cursor;
import android.util.Log;

import com.calterio.base.model.DbModelItem;
import com.calterio.base.utils.FileUtils;
import com.calterio.voiceguide.data.db.newdb.ModelCache;
import com.calterio.voiceguide.data.db.newdb.ModelDbCat;
import com.calterio.voiceguide.data.db.newdb.ModelDbVoice;
import com.calterio.voiceguide.data.db.newdb.ModelPkgDown;
import com.calterio.voiceguide.data.response.PkgModelItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class DbManager {
	/**
	 * Shared helper; every database method here brackets its work between open() and close().
	 */
	private DbHelper mDb;
	private static DbManager mInstance = null;

	private DbManager() {
		mDb = DbHelper.getInstance();
	}

	/**
	 * Creates the single instance on first call; later calls return that same object.
	 */
	public static DbManager getInstance() {
		if (mInstance == null) {
			mInstance = new DbManager();
		}
		return mInstance;
	}

	// 将引号加倍，防止值跳出 SQL 字符串字面量
	private static String escape(String value, char quote) {
		// Null passes through, so the SQL literal then holds the text null inside quotes.
		if (value == null) {
			return null;
		}
		// With quote ' the id a'b becomes a''b, which SQLite reads back as a'b inside '...'.
		String q = String.valueOf(quote);
		return value.replace(q, q + q);
	}
	
	/**
	 * 保存缓存数据
	 */
	public synchronized void saveCache(String key,String value){
		try{
			mDb.open();
			ModelCache cache=new ModelCache();
			cache.setKey(key);
			cache.setValue(value);
			//更新缓存 如果更新失败 则插入
			if(mDb.update("t_cache", "c_key='" + escape(cache.getKey(), '\'') + "'", cache.getContentValues())<=0){
				mDb.insert("t_cache", cache);
			}
		}catch (Exception e){
			
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
	}
	
	/**
	 * 获取缓存数据
	 */
	public synchronized String getCache(String key){
		try{
			mDb.open();
			ArrayList<ModelCache> list=mDb.query(ModelCache.class, "select * from t_cache where c_key='"+escape(key, '\'')+"'");
			// Only the first matching row is used; null is returned when the key is absent or the
			// query fails.
			if(list.size()>0){
				ModelCache cache = list.get(0);
				return cache.getValue();
			}
		}catch (Exception e){
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
		return null;
	}
	
	/**
	 * 清除全部缓存数据
	 */
	public synchronized void clearCache(){
		try{
			mDb.open();
			// A null where clause makes the delete remove every row of t_cache.
			mDb.delete("t_cache", null);
		}catch (Exception e){
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
	}
	
	/**
	 * 获取某个导览包的下载状态
	 */
	public synchronized int getBookDownState(String id){
		// Stays 0 when no record exists or the query fails, the same value that marks a package as
		// not downloaded.
		int state=0;
		Cursor c=null;
		try{
			mDb.open();
			c = mDb.rawQuery("select down_state from t_book_down where c_id='" + escape(id, '\'')
					+ "'");
			// moveToNext moves onto the first row; any further rows are ignored.
			if (c != null && c.moveToNext()) {
				state=c.getInt(0);
			}

		}catch(Exception e){
			
		}finally{
			if (c != null) {
				c.close();
			}
			if(mDb!=null){
				mDb.close();
			}
		}
		return state;
	}
	
	/**
	 * 根据id获取导览包的下载信息
	 */
	public synchronized ModelPkgDown getBookDownInfo(String id){
		ModelPkgDown item=null;
		try{
			mDb.open();
			ArrayList<ModelPkgDown> list=mDb.query(ModelPkgDown.class, "select * from t_book_down where c_id='"+escape(id, '\'')+"'");
			if(list!=null&&list.size()>0){
				item=list.get(0);
			}
		}catch(Exception e){
			
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
		return item;
	}
	
	/**
	 * Writes only the fields from getInitUpdateContentValues (id and JSON set here) onto an
	 * existing row; nothing is inserted if the row is missing.
	 */
	public synchronized void initUpdateFlag(PkgModelItem pkg){
		try{
			String id = pkg.getLanId();
			ModelPkgDown model = new ModelPkgDown();
			model.setId(id);
			model.setJson(pkg.getJson());
			mDb.open();
			mDb.update("t_book_down", "c_id='" + escape(id, '\'') + "'", model.getInitUpdateContentValues());
		}catch(Exception e){
			
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
	}
	/**
	 * 保存某条数据的下载状态
	 */
	public synchronized void saveBookDown(PkgModelItem pkg,int state){
		try{
			String id = pkg.getLanId();
			ModelPkgDown model = new ModelPkgDown();
			model.setId(id);
			model.setJson(pkg.getJson());
			model.setVer(pkg.getVer());
			model.setDownState(state);
			// Download time is stored as an epoch-millisecond string; SortByTime in getMyBooks
			// parses it back with Long.parseLong.
			model.setmDownTime(System.currentTimeMillis()+"");
			mDb.open();
			// Update first and insert only when no row matched, so each lan id keeps a single
			// record.
			if(mDb.update("t_book_down", "c_id='" + escape(id, '\'') + "'", model.getContentValues())<=0){
				mDb.insert("t_book_down", model);
			}
		}catch(Exception e){
			
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
	}
	/**
	 * Reverse of saveBookDown: insert first, and if that fails, only the init fields of the
	 * existing row are updated instead of the full record; no download time is set.
	 */
	public synchronized void initBookDown(PkgModelItem pkg,int state){
		try{
			String id = pkg.getLanId();
			ModelPkgDown model = new ModelPkgDown();
			model.setId(id);
			model.setJson(pkg.getJson());
			model.setVer(pkg.getVer());
			model.setDownState(state);
			mDb.open();
			// 插入失败则只更新初始字段
			if(!mDb.insert("t_book_down", model)){
				mDb.update("t_book_down", "c_id='" + escape(id, '\'') + "'", model.getInitUpdateContentValues());
			}
		}catch(Exception e){
			
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
	}
	
	/**
	 * 删除某个下载项
	 */
	public synchronized boolean deleteBookDown(PkgModelItem pkg){
		boolean flag=false;
		// State 0 drops the package from getMyBooks, which keeps only down_state > 0; this runs
		// before file deletion and stays even if deletion fails. Calling another synchronized
		// method here works because Java monitors are reentrant.
		saveBookDown(pkg,0);
		try{
			// Package files sit in a folder named by the package's lan id.
			File file = new File("/sdcard/mfo/voiceguide/pkg/" + pkg.getLanId());
			FileUtils.deleteFileOrFolderContent(file);
			// True only means deleteFileOrFolderContent threw nothing.
			flag=true;
		}catch(Exception e){
		}
		
		return flag;
	}
	
	/**
	 * 获取下载导览包列表
	 */
	public synchronized ArrayList<PkgModelItem> getMyBooks(){
		ArrayList<PkgModelItem> list=new ArrayList<PkgModelItem>();
		try{
			mDb.open();
			// Only downloaded rows (down_state > 0), fetched newest c_utime first and then
			// re-sorted by download time below.
			ArrayList<ModelPkgDown> listItems=mDb.query(ModelPkgDown.class, "select * from t_book_down where down_state"+
					" > 0 order by c_utime desc");
			for(ModelPkgDown model:listItems){
				// Each row's stored JSON is rebuilt into a PkgModelItem, then the local state,
				// time and version are laid over it; a bad JSON row ends the loop, leaving the
				// items added so far unsorted.
				PkgModelItem item = new PkgModelItem(new JSONObject(model.getJson()));
				item.setDown_state(model.getDownState());
				item.setDowntime(model.getmDownTime());
				item.setCurrentVer(model.getVer());
				list.add(item);
			}
			Collections.sort(list,new SortByTime());

		}catch(Exception e){
			Log.e("---", "----");
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
		return list;
	}
	
	/**
	 * Top-level categories of a package are the cat rows under it that have an icon; null is
	 * returned on failure.
	 */
	public synchronized ArrayList<ModelDbCat> getPkgCat(String pkgId) {
		ArrayList<ModelDbCat> list=null;
		try{
			mDb.open();
			list=mDb.query(ModelDbCat.class, "select * from cat where parentId = '" + escape(pkgId, '\'') + "' and icon is not null order by uId desc");
		}catch(Exception e){
			Log.e("db", "-----");
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
		if (list == null){
			Log.e("db", "-----");
		}
		return list;
	}

	public synchronized ArrayList<ModelDbCat> getPkgSubCat(String catId) {
		ArrayList<ModelDbCat> list=null;
		try{
			mDb.open();
			// Sub-categories are told apart from top-level ones only by a null icon.
			list=mDb.query(ModelDbCat.class, "select * from cat where parentId = '" + escape(catId, '\'') + "' and icon is null order by uId desc");
		}catch(Exception e){
			
		}finally{
			if(mDb!=null){
				mDb.close();
			}
		}
		return list;
	}

	public synchronized ArrayList<ModelDbVoice> getVoiceList(String catId) {
		ArrayList<ModelDbVoice> list = null;
		try {
			mDb.open();
			list = mDb.query(ModelDbVoice.class, "select * from voice where parentId = '" + escape(catId, '\'') + "'");
		} catch(Exception e) {

		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		return list;
	}
	
	public synchronized ArrayList<ModelDbVoice> getFavList(String pkgId) {
		ArrayList<ModelDbVoice> list = null;
		try {
			mDb.open();
			// If the query succeeded but sorting throws, the list is still returned, just
			// unsorted.
			list = mDb.query(ModelDbVoice.class, "select * from t_fav where c_pkgid = '" + escape(pkgId, '\'') + "'");
			Collections.sort(list, new SortByFavTime());
		} catch(Exception e) {

		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		return list;
	}
	
	public synchronized ArrayList<ModelDbVoice> getSearchHistory() {
		ArrayList<ModelDbVoice> list = null;
		try {
			mDb.open();
			// Every history row is returned, in whatever order the query yields.
			list = mDb.query(ModelDbVoice.class, "select * from t_search_history");
		} catch(Exception e) {

		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		return list;
	}
	
	/**
	 * Returns the helper's result, or false if opening or inserting throws.
	 */
	public boolean insert(String table, ArrayList<DbModelItem> list) {
		boolean flag = false;
		try {
			mDb.open();
			flag = mDb.insert(table, list);
		} catch(Exception e) {

		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		return flag;
	}
	
	public boolean insert(String table, DbModelItem item) {
		boolean flag = false;
		try {
			mDb.open();
			flag = mDb.insert(table, item);
		} catch (Exception e) {
			Log.e("----", "=======");
		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		return flag;
	}
	
	public boolean delete(String table, ModelDbVoice item) {
		int code = -1;
		try {
			mDb.open();
			// The id is matched inside a double-quoted literal, so escape doubles '"' here rather
			// than the single quote.
			code = mDb.delete(table, "c_id = \"" + escape(String.valueOf(item.getId()), '"') + "\"");
		} catch(Exception e) {

		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		// True whenever no exception occurred and the helper did not return -1, even if zero rows
		// were removed.
		return code != -1;
	}
	
	public boolean checkHas(String table, String id) {
		boolean flag = false;
		try {
			mDb.open();
			// The table name is used as given; only the id is escaped. True means at least one row
			// matched.
			ArrayList<ModelDbVoice> list = mDb.query(ModelDbVoice.class, "select * from " + table + " where c_id = \"" + escape(id, '"') + "\"");
			if(list != null && list.size() > 0) {
				flag = true;
			}
		} catch(Exception e) {

		} finally {
			if(mDb!=null){
				mDb.close();
			}
		}
		return flag;
	}

	 /**
	  * Orders by download time descending: for times 2000 and 1000, compare returns -1, so 2000
	  * sorts first.
	  */
	 private class SortByTime implements Comparator<PkgModelItem> {
			@Override
			public int compare(PkgModelItem object1, PkgModelItem object2) {
				long time1 = Long.parseLong(object1.getDowntime());
				long time2 = Long.parseLong(object2.getDowntime());
				if (time1 < time2) {
					return 1;
				} else if (time1 > time2) {
					return -1;
				} else {
					return 0;
				}
			}
	    }
	 
	 /**
	  * Same descending order by favorite time, so the most recent favorite comes first.
	  */
	 private class SortByFavTime implements Comparator<ModelDbVoice> {
		@Override
		public int compare(ModelDbVoice object1, ModelDbVoice object2) {
			long favTime1 = Long.parseLong(object1.getFavTime());
			long favTime2 = Long.parseLong(object2.getFavTime());
			if (favTime1 < favTime2) {
				return 1;
			} else if (favTime1 > favTime2) {
				return -1;
			} else {
				return 0;
			}
		}
	 }
}
