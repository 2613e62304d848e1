/*
 * Stores recorded voice shares in the share table through DBAdapter and reads them back.
 * addShareItem writes one row holding the item's text fields, the current Config.Uid as owner and
 * the whole voice file as a blob. getItemVoice fetches a blob by subject, and getShareList returns
 * the rows owned by Config.Uid, loaded once and then cached. Every method opens the adapter and a
 * transaction, and in finally ends the transaction and closes the database. Exceptions are printed
 * and not passed on.
 */
package com.calterio.voiceguide.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.data.request.ShareListItem;
import com.calterio.voiceguide.db.DBAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * 
 * This class describes an entity for Share table
 */
public class Share {
	 /**
	  * Filled on the first getShareList call and returned as-is afterwards.
	  */
	 private ArrayList<ShareListItem> mShareList;
	 private ShareListItem mShareTtem;
	 
	 public void addShareItem(ShareListItem item,File file){
		DBAdapter adapter = null;
		try {
			adapter = new DBAdapter();
			adapter.openDb();
			adapter.beginTransation();
			ContentValues cvs = new ContentValues();
			cvs.put(DB_FIELD_SUBJECT, item.getSubject());
			cvs.put(DB_FIELD_TEXT, item.getText());
			cvs.put(DB_FIELD_LANGID, item.getLangId());
			cvs.put(DB_FIELD_LANGNAME, item.getLangName());
			cvs.put(DB_FIELD_OWNER, Config.Uid);
			cvs.put(DB_FIELD_SHAREUSERCOUNT, item.getShareUserCount());
			// The whole file is read into one buffer sized to the file length narrowed to int,
			// while voiceLen stores the full long length.
			int voiceLen = (int) file.length();
			cvs.put(DB_FIELD_VOICELEN, file.length());
			byte[] voiceByte = new byte[voiceLen];
			FileInputStream f = new FileInputStream(file);
			f.read(voiceByte);
			f.close();
			cvs.put(DB_FIELD_VOICE, voiceByte);
			
			adapter.insert(DB_TABLE, cvs);
			// Marked successful only after insert returns, so an exception while reading the file
			// or inserting skips this step.
			adapter.setTransationSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (adapter != null) {
				adapter.endTransation();
				DBAdapter.closeDb();
			}
		}
	 }
	 public byte[] getItemVoice(ShareListItem item){
		 // quotes are doubled so the subject stays a single SQL string literal
		 String sql = "select "+DB_FIELD_VOICE + " from "+ DB_TABLE +" where "+DB_FIELD_SUBJECT+" = "+"'"+String.valueOf(item.getSubject()).replace("'", "''")+"'";
		 byte[] blob = null;
		 DBAdapter adapter = null;
		 try {
			adapter = new DBAdapter();
			adapter.openDb();
			adapter.beginTransation();
			Cursor c = adapter.select(sql);
			// If several rows share the subject, the blob of the last one read is kept. With no
			// match, or on an error, null is returned.
			while (c.moveToNext()){
				blob = c.getBlob(0);
			}
			c.close();
			
		 }catch (Exception e) {
			e.printStackTrace();
		 }finally {
			if (adapter != null) {
				adapter.endTransation();
				DBAdapter.closeDb();
			}
		 }
		return blob;
	}
	 public ArrayList<ShareListItem> getShareList(){
		 // Loads only on the first call. Later calls return the same list, so rows added
		 // afterwards by addShareItem do not appear. An error during loading leaves the list empty
		 // or partly filled.
		 if (mShareList==null){
			 mShareList = new ArrayList<ShareListItem>();
			 loadShareListFromDb();
		 }
		 return mShareList;
	 } 
	 private void loadShareListFromDb(){
		 	DBAdapter adapter = null;
		 	
		 	// Selects only rows whose owner is the current Config.Uid, with its single quotes
		 	// doubled so it stays one SQL string literal.
		 	String sql = "select "+ DB_FIELD_SUBJECT+", "+DB_FIELD_TEXT+", "+DB_FIELD_LANGID+", "+DB_FIELD_LANGNAME+", "+DB_FIELD_SHAREUSERCOUNT
		              + " from "+ DB_TABLE +" where "+DB_FIELD_OWNER +"='"+ String.valueOf(Config.Uid).replace("'", "''")+"'";
			try {
				adapter = new DBAdapter();
				adapter.openDb();
				adapter.beginTransation();
				Cursor c = adapter.select(sql);
				while(c.moveToNext()){
					String tempSubject = c.getString(0);
					String tempText = c.getString(1);
					String tempLangId = c.getString(2);
					String tempLangName = c.getString(3);
					String tempCount = c.getString(4);
					
					ShareListItem item = new ShareListItem();
					item.setSubject(tempSubject);
					item.setText(tempText);
					item.setLangId(tempLangId);
					item.setLangName(tempLangName);
					item.setShareUserCount(tempCount);
					// Every item read from the table is flagged as recorded.
					item.setRecorded(true);
					mShareList.add(item);
				}
				c.close();
				adapter.setTransationSuccessful();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (adapter!=null){
					adapter.endTransation();
					DBAdapter.closeDb();
				}
			}
	 }
	
	public static final String DB_TABLE = "share";
	
	public static final String DB_FIELD_SUBJECT = "subject";
	public static final String DB_FIELD_TEXT = "text";
	public static final String DB_FIELD_LANGID = "langId";
	public static final String DB_FIELD_LANGNAME = "langName";
	public static final String DB_FIELD_OWNER = "owner";
	public static final String DB_FIELD_SHAREUSERCOUNT = "shareUserCount";
	public static final String DB_FIELD_VOICELEN = "voiceLen";
	public static final String DB_FIELD_VOICE = "voice";
	public static final String DB_FIELD_SHAREID = "shareId";
}
