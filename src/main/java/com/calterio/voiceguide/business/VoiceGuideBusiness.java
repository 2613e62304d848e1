/*
 * Serves the app's screens with package, category and voice data, audio playback and server calls.
 * Local reads go through the static Pkg, Cat and Voice loaders or through a DBAdapter that is
 * opened, queried and closed within the same method. The data forms a tree: a package owns
 * categories, a category owns subcategories and a subcategory owns voices, each child linked to
 * its parent through parentId. getPkgData walks that tree, or a JSON file, to build a
 * VoiceArchive. Playback reconfigures the shared MusicPlayback singleton on every call, and
 * network actions go through the ServiceImp singleton, tagged with Config.DEVICE_ID.
 */
package com.calterio.voiceguide.business;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.data.db.Cat;
import com.calterio.voiceguide.data.db.Hot;
import com.calterio.voiceguide.data.db.Pkg;
import com.calterio.voiceguide.data.db.Voice;
import com.calterio.voiceguide.data.db.newdb.DbChangeHelper;
import com.calterio.voiceguide.data.db.newdb.ModelDbVoice;
import com.calterio.voiceguide.data.pkgjson.Category;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.SubCategory;
import com.calterio.voiceguide.data.pkgjson.VoiceArchive;
import com.calterio.voiceguide.data.request.GetKeyCode;
import com.calterio.voiceguide.data.request.Invite;
import com.calterio.voiceguide.data.request.License;
import com.calterio.voiceguide.data.request.RecordItem;
import com.calterio.voiceguide.data.request.RequestData;
import com.calterio.voiceguide.data.request.ShareListItem;
import com.calterio.voiceguide.data.request.VoteAndFav;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.ResponseData;
import com.calterio.voiceguide.data.response.ResponseDataException;
import com.calterio.voiceguide.data.response.ShareList;
import com.calterio.voiceguide.data.response.UploadVoiceResponse;
import com.calterio.voiceguide.db.DBAdapter;
import com.calterio.voiceguide.db.TransCacheInfo;
import com.calterio.voiceguide.service.api.ServiceException;
import com.calterio.voiceguide.service.api.ServiceImp;
import com.calterio.voiceguide.utility.audio.MusicPlayback;
import com.calterio.voiceguide.utility.audio.MusicPlaybackListener;
import com.calterio.voiceguide.utility.file.FileHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The voice_guide business implementation.
 */

public final class VoiceGuideBusiness implements IBusiness {

	/**
	 * The tag for log info.
	 */
	private static final String LOG_TAG = "VoiceGuideBusiness";
	/**
	 * SharedPreferences file name under which saveAdInfo and loadAdInfo keep the ad text and URL.
	 */
	private static final String AD_INFO_PRE = "ad_info";

	/**
	 * Turns a value into a quoted SQL literal for the hand-built WHERE clauses. String.valueOf
	 * maps null to the text "null", so a null id becomes 'null' rather than SQL NULL. Embedded
	 * quotes are doubled, so O'Hare becomes 'O''Hare'.
	 */
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public boolean hasPackageList() {
		// Loads every package row only to test whether the table is empty.
		ArrayList<Pkg> arr = Pkg.loadAllFromDb(null);
		int size = arr.size();
		if( size > 0 ){
			return true;
		}
		return false;
	}
	/**
	 * Get the newest package list from the local database.
	 * 
	 * @return
	 */
	public ArrayList<Pkg> getNewestPackageList() {
		
		ArrayList<Pkg> tempList = Pkg.loadAllFromDb(null);
		// SortPkgByTime puts installed packages first, then orders by lasttime, newest first.
		Collections.sort(tempList, new SortPkgByTime());
		return tempList;
	}

	/**
	 * Get the China package list from the local database.
	 * 
	 * @return
	 */
	public ArrayList<Pkg> getChinaPackageList() {
		ArrayList<String> values = new ArrayList<String>();
		// Produces the condition type='1'. The number is formatted as text and compared as a
		// quoted literal.
		values.add(String.format("%s='%s'", "type", Integer.valueOf(1)));
		ArrayList<Pkg> tempList = Pkg.loadAllFromDb(values);
		Collections.sort(tempList, new SortPkgByTime());

		return tempList;
	}

	/**
	 * Get the Abroad package list from the local database.
	 * 
	 * @return
	 */
	public ArrayList<Pkg> getAbroadPackageList() {
		ArrayList<String> values = new ArrayList<String>();
		// Same filter as the China list, with type='2'.
		values.add(String.format("%s='%s'", "type", Integer.valueOf(2)));
		ArrayList<Pkg> tempList = Pkg.loadAllFromDb(values);

		Collections.sort(tempList, new SortPkgByTime());
		return tempList;
	}

	/**
	 * Get the commend package list from the local database.
	 * 
	 * @return
	 */
	public ArrayList<Pkg> getCommendPackageList() {
		ArrayList<String> values = new ArrayList<String>();
		values.add(String.format("%s='%s'", "isCommend", "1"));
		ArrayList<Pkg> tempList = Pkg.loadAllFromDb(values);

		// Despite its name, SortPkgByInstall orders only by lasttime, newest first.
		Collections.sort(tempList, new SortPkgByInstall());
		return tempList;
	}

	/**
	 * Get the category item list from the local database.
	 * 
	 * @param pkgUid
	 *            the parent's id, which is the package's id.
	 * 
	 * @return
	 */
	public ArrayList<Cat> getCatList(String pkgUid) {
		ArrayList<String> values = new ArrayList<String>();
		// Top-level categories are the cat rows under the package that have an icon. Subcategories
		// share the table and are told apart by a null icon, as getSubCatList shows.
		values.add(String.format("%s=%s", "parentId", quote(pkgUid)));
		values.add(String.format("%s is not null", "icon"));

		ArrayList<Cat> result=Cat.loadAllFromDb(values);
		// SortCat compares uIds as integers, so "10" comes after "9". A non-numeric uId throws
		// NumberFormatException out of this method.
		Collections.sort(result,new SortCat());
		return result;
	}

	/**
	 * Get the sub category item list from the local database.
	 * 
	 * @param parentCatUid
	 *            the parent's id, which is the category's id.
	 * 
	 * @return
	 */

	public ArrayList<Cat> getSubCatList(String parentCatUid) {
		ArrayList<String> values = new ArrayList<String>();
		values.add(String.format("%s=%s", "parentId", quote(parentCatUid)));
		// Only icon-less cat rows count as subcategories. The result is left in database order.
		values.add(String.format("%s is null", "icon"));
		return Cat.loadAllFromDb(values);
	}

	/**
	 * Get the voice list from the local database.
	 * 
	 * @param catUid
	 * @return
	 */
	public ArrayList<Voice> getVoiceList(String catUid) {

		ArrayList<String> values = new ArrayList<String>();
		// Voices hang directly off a subcategory's uId, and the result is unsorted.
		values.add(String.format("%s=%s", "parentId", quote(catUid)));
		return Voice.loadAllFromDb(values);
	}

	public ArrayList<Voice> getSearchVoiceList(String pkgId, String query) {

		// Fetches every voice of the package and filters in Java rather than in SQL.
		String sql = "select * from voice where lanId = " + quote(pkgId);
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		ArrayList<Voice> values = null;

		try {
			dbAdapter = new DBAdapter();
			dbAdapter.openDb();
			cursor = dbAdapter.select(sql);
			values = new ArrayList<Voice>();
			Voice model = null;
			// Relies on the voice table's column positions: 2 is the original text. Column 7 is
			// skipped, and 8 and 9 are the length and audio blob.
			while (cursor.moveToNext()) {
				String original = cursor.getString(2);
				// Case-sensitive substring match against the original text only.
				if (original.contains(query)) {

					model = new Voice(cursor.getString(0));
					model.setParentId(cursor.getString(1));
					model.setOriginal(cursor.getString(2));
					model.setTranslation(cursor.getString(3));
					model.setHot(cursor.getString(4));
					model.setCollection(cursor.getString(5));
					model.setAuthor(cursor.getString(6));
					model.setVoiceLen(cursor.getString(8));
					model.setVoice(cursor.getBlob(9));
					values.add(model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();

			if (dbAdapter != null)
				DBAdapter.closeDb();

		}

		return values;

	}



	public Pkg getPkg(String pkgId) {
		// Only the name column is read, so the returned Pkg carries nothing else.
		String sql = "select name from pkg where uId = " + quote(pkgId) + ";";
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		Pkg pkg = null;

		try {
			dbAdapter = new DBAdapter();
			dbAdapter.openDb();
			dbAdapter.beginTransation();
			cursor = dbAdapter.select(sql);
			// The Pkg is created before any row is read. An unknown id yields an empty Pkg, and if
			// several rows match, the last name wins.
			pkg = new Pkg();
			while (cursor.moveToNext()) {
				String name = cursor.getString(0);
				pkg.setName(name);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();

			if (dbAdapter != null)
				dbAdapter.endTransation();

			DBAdapter.closeDb();

		}
		return pkg;

	}

	public ArrayList<Voice> getFavoriteVoiceList() {
		
		// Chains language → package → category → subcategory → voice. A favourite appears only if
		// it sits two category levels below a package that links to a language row; collection='1'
		// marks a favourite.
		String sql = "select l.name, v.uId, v.parentId, v.author, v.collection, v.hot, v.original, v.translation, v.voiceLen, v.voice, v.voicePath"
				+ " from lang as l, pkg as p, cat as c, cat as c1, voice as v"
				+ " where l.id=p.lanId and p.uId=c.parentId and c.uId=c1.parentId and c1.uId=v.parentId and v.collection='1'";
		DBAdapter dbAdapter = null;
		Cursor cursor = null;
		ArrayList<Voice> values = null;

		try {
			dbAdapter = new DBAdapter();
			dbAdapter.openDb();
			cursor = dbAdapter.select(sql);
			values = new ArrayList<Voice>();
			while (cursor.moveToNext()) {
				String pkgName = cursor.getString(0);
				String uId = cursor.getString(1);
				String parentId = cursor.getString(2);
				String author = cursor.getString(3);
				String collection = cursor.getString(4);
				String hot = cursor.getString(5);

				String original = cursor.getString(6);
				String translation = cursor.getString(7);
				String voiceLen = cursor.getString(8);
				byte[] data = cursor.getBlob(9);
				cursor.getString(10);
				
				Voice model = new Voice(uId);
				// Column 0 is the language name (l.name), stored as the voice's language text.
				model.setLangText(pkgName);
				model.setParentId(parentId);
				model.setAuthor(author);
				model.setCollection(collection);
				model.setHot(hot);
				model.setOriginal(original);
				model.setTranslation(translation);
				model.setVoiceLen(voiceLen);
				model.setVoice(data);
				values.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();

			if (dbAdapter != null)
				DBAdapter.closeDb();

		}

		return values;

	}

	public void saveAdInfo(Context context, String text, String url) {
		// Private preferences file keyed by AD_INFO_PRE. commit writes synchronously before
		// returning.
		SharedPreferences settings = context.getSharedPreferences(AD_INFO_PRE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("text", text);
		editor.putString("url", url);
		editor.commit();
	}

	public String[] loadAdInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(AD_INFO_PRE,
				Context.MODE_PRIVATE);
		String text = settings.getString("text", "");
		String url = settings.getString("url", "");
		// Both values must be non-empty; missing keys default to "". Otherwise the method returns
		// null, never a half-filled pair.
		if (!text.equals("") && !url.equals("")) {
			return new String[] { text, url };
		}
		return null;
	}

	/**
	 * Asks the server to check the license for this device and package. Service errors propagate
	 * to the caller.
	 */
	public boolean verifyLiscense(String pkgId, String licenseId)
			throws Exception {
		boolean result = false;
		final ServiceImp service = ServiceImp.getInstance();
		License lisence = new License(Config.DEVICE_ID, licenseId, pkgId);
		ResponseData response = service.verifyLicense(lisence);
		result = response.getRet();

		// Only on a positive answer is the local package row marked avail = 1. A negative answer
		// leaves the database untouched.
		if (result) {
			final Pkg local = Pkg.loadFromDb(pkgId);
			ContentValues values = new ContentValues();
			values.put("avail", "1");
			local.openDb();
			local.update(values);
			Pkg.closeDb();
			result = true;
		}
		return result;
	}

	public void playVoice(Context context, Voice voice) throws Exception {
		
	}

	public void playVoice(Context context, TransCacheInfo trans)
			throws Exception {
		// Delegates to the byte-array overload, which plays without notifying anyone on
		// completion.
		byte[] data = trans.getVoice();
		this.playVoice(context, data);
	}
	
	public void playVoice(Context context, final byte[] data,final Handler handler)
	throws Exception {
		// Null data is a silent no-op: nothing is played and the handler is never called.
		if (data == null) {
			return;
		}

		// A single fixed cache file is shared by every raw-data playback. It is deleted and
		// recreated so each call starts from an empty file.
		File file = new File("/sdcard/mfo/voiceguide/cache", "music.cache");
		if (file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();
		file.createNewFile();
		final MusicPlayback musicPlayback = MusicPlayback.getInstance();
		// Any sound already playing on the shared player is cut off before it is reconfigured.
		if (musicPlayback.getPlayer() != null
				&& musicPlayback.getPlayer().isPlaying()) {
			musicPlayback.getPlayer().reset();
		}
		musicPlayback.setContext(context);
		// Clears a URL that an earlier URL playback may have left on the singleton.
		musicPlayback.setMp3Url(null);
		musicPlayback.setRaw(data);
		musicPlayback.setCacheFile(file);
		musicPlayback.setStartTimer(false);
		musicPlayback
				.setMusicPlayerbackListener(new MusicPlaybackListener() {

					public void onProgressUpdate(int length, int position) {
						// do nothing
					}

					// Completion stops the player and calls handleMessage directly with what = 1,
					// on whatever thread fires the callback rather than through the handler's
					// queue.
					public void onComplete() {
						musicPlayback.stop();
						Message message=new Message();
						message.what=1;
						handler.handleMessage(message);
					}
				});
		musicPlayback.SinglePlay();
		
	}
	
	public void playVoice(Context context, final String path,final Handler handler)
    throws Exception {
		if (path == null) {
			return;
		}
	
		// Plays an existing audio file. The file itself doubles as the cache file, so no copy is
		// made.
		File file =new File(path);
		// A missing file is reported through the handler with what = 2, and nothing is played.
		if(!file.exists()){
			Message message=new Message();
			message.what=2;
			handler.handleMessage(message);
			
		}else{
			// The whole file is read into memory before playback starts.
			byte[] data = FileHandler.readRawDataFromFile(file);
			final MusicPlayback musicPlayback = MusicPlayback.getInstance();
			if (musicPlayback.getPlayer() != null
					&& musicPlayback.getPlayer().isPlaying()) {
				musicPlayback.getPlayer().reset();
			}
			musicPlayback.setContext(context);
			musicPlayback.setMp3Url(null);
			musicPlayback.setRaw(data);
			musicPlayback.setCacheFile(file);
			musicPlayback.setStartTimer(false);
			musicPlayback
					.setMusicPlayerbackListener(new MusicPlaybackListener() {

						public void onProgressUpdate(int length, int position) {
							// do nothing
						}

						public void onComplete() {
							musicPlayback.stop();
							final Message message=new Message();
							message.what=1;
							handler.handleMessage(message);
						}
					});
			musicPlayback.SinglePlay();
			
		}
	
	}
	
	/**
	 * Streams from a URL. Raw data and cache file left by earlier calls stay set on the singleton,
	 * since only the URL is replaced here.
	 */
	public void playVoice(Context context, final Handler handler, String url)
		throws Exception {
		if (url == null) {
			return;
		}

		final MusicPlayback musicPlayback = MusicPlayback.getInstance();
		if (musicPlayback.getPlayer() != null
				&& musicPlayback.getPlayer().isPlaying()) {
			musicPlayback.getPlayer().reset();
		}
		musicPlayback.setContext(context);
		musicPlayback.setMp3Url(url);
		musicPlayback.setStartTimer(false);
		musicPlayback
				.setMusicPlayerbackListener(new MusicPlaybackListener() {

					public void onProgressUpdate(int length, int position) {
						// nothing
					}

					public void onComplete() {
						musicPlayback.stop();
						final Message message=new Message();
						message.what=1;
						handler.handleMessage(message);
					}
				});
		musicPlayback.SinglePlay();
		
	}

	/**
	 * Same steps as the handler-based byte overload, but the URL is not cleared and completion
	 * only stops the player.
	 */
	public void playVoice(Context context, byte[] data) throws Exception {
		if (data == null) {
			return;
		}

		File file = new File("/sdcard/mfo/voiceguide/cache", "music.cache");
		if (file.exists()) {
			file.delete();
		}
		file.getParentFile().mkdirs();
		file.createNewFile();
		final MusicPlayback musicPlayback = MusicPlayback.getInstance();
		if (musicPlayback.getPlayer() != null
				&& musicPlayback.getPlayer().isPlaying()) {
			musicPlayback.getPlayer().reset();
		}
		musicPlayback.setContext(context);
		musicPlayback.setRaw(data);
		musicPlayback.setCacheFile(file);
		musicPlayback.setStartTimer(false);
		musicPlayback
				.setMusicPlayerbackListener(new MusicPlaybackListener() {

					public void onProgressUpdate(int length, int position) {
						// do nothing
					}

					public void onComplete() {
						musicPlayback.stop();
					}
				});
		musicPlayback.SinglePlay();
	}

	public void stopPlay() {
		MusicPlayback musicPlayback = MusicPlayback.getInstance();
		// Stops only when a player exists and is currently playing; otherwise it does nothing.
		if (musicPlayback.getPlayer() != null
				&& musicPlayback.getPlayer().isPlaying()) {
			musicPlayback.stop();
		}
	}

	public void vote(Context context, Voice voice) throws Exception {
		// The server is told first. The local state changes only if it accepts the vote.
		VoteAndFav voteRequest = new VoteAndFav(Config.DEVICE_ID, voice.getUId());
		final ServiceImp service = ServiceImp.getInstance();
		boolean result = service.vote(voteRequest);
		if (!result) {
			Log.e(LOG_TAG, "vote deliver to the server failed!");
			return;
		}
		
		// On success, three records are updated: the in-memory voice, a vote_state preference
		// keyed by the voice uId, and the voice's database row.
		voice.setHot("1");
		SharedPreferences settings = context.getSharedPreferences(
				"vote_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(voice.getUId(), "true");
		editor.commit();

		voice.openDb();
		ContentValues values = new ContentValues();
		values.put("hot", "1");
		voice.update(values);
		Voice.closeDb();
		
	}

	public void fav(Context context, ModelDbVoice voice) throws Exception {
	}

	public boolean joinRecommendPlan(String phonenumber) throws Exception {
		final ServiceImp service = ServiceImp.getInstance();
		// joinRecommendPlan and fillRecommenderPhonenumber differ only in the second Invite
		// argument, 0 here and 1 below.
		Invite invite = new Invite(Config.DEVICE_ID, 0, phonenumber);
		return service.invite(invite);
	}

	public boolean fillRecommenderPhonenumber(String phonenumber)
			throws Exception {
		final ServiceImp service = ServiceImp.getInstance();
		Invite invite = new Invite(Config.DEVICE_ID, 1, phonenumber);
		return service.invite(invite);
	}

	public void getKeycodes(String phonenumber) throws Exception {
		final ServiceImp service = ServiceImp.getInstance();
		GetKeyCode keycodereq = new GetKeyCode(Config.DEVICE_ID, phonenumber);
		// The server's answer is discarded, and only exceptions reach the caller.
		service.getKeycode(keycodereq);
	}
	
	// 获取分享列表
	public ShareList getShareList() throws Exception
	{	
		// Sends just the device id and returns the server's share list unchanged.
		final ServiceImp service = ServiceImp.getInstance();
		RequestData req = new RequestData(Config.DEVICE_ID);
		return service.getShareList(req);
	}
	
	//上传音频文件
	public boolean uploadVoiceItem(String fileName,File audioFile,ShareListItem editItem) { 		
		// Two server calls in sequence: upload the audio file, then post a record that points at
		// the returned voice id and name. The record also carries the edited item's language,
		// subject and text.
		try {
			final ServiceImp service = ServiceImp.getInstance();
			RequestData req = new RequestData(Config.DEVICE_ID);
			String result = service.upLoadVoiceFile(req,fileName,audioFile);
			UploadVoiceResponse voiceresp = new UploadVoiceResponse(result);
			if(voiceresp.getRet()){
				RecordItem item = new RecordItem(Config.DEVICE_ID,Config.Uid,voiceresp.getVoiceId(),
						editItem.getLangId(),editItem.getSubject(),editItem.getText(),voiceresp.getVoiceName());	
				return service.postRecordItem(item);
			}
			// A rejected upload skips the record post.
			return false;
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (ResponseDataException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Removes a package's voices and categories, matched by lanId, and marks its pkg row as not
	 * installed with a download state of 0. The same id is used for both clauses.
	 */
	public boolean deletePkg(String pkgIdName){
		boolean result = false;
		String lanIdClause = "lanId=" + quote(pkgIdName);
		String uIdClause = "uId=" + quote(pkgIdName);
		DBAdapter adapter = new DBAdapter();
		adapter.openDb();
		int delResult=adapter.delete("voice", lanIdClause);
		adapter.delete("cat", lanIdClause);
		ContentValues values = new ContentValues();
		values.put("isInstalled", "0");
		values.put("down_state", Integer.valueOf(0));
		adapter.update("pkg", uIdClause, values);
		if(adapter!=null){
			DBAdapter.closeDb();
		}
		// Success is measured only by the voice delete. A package whose categories were removed
		// but which had no voice rows reports false.
		if(delResult>0){
			result = true; 
		}else{
			result = false;
		}
		return result;
	}
	
	public ArrayList<Pkg> getInstalledPkgList() {
		// isInstalled is stored as text, hence the quoted '1'. Only the fields the list needs are
		// selected.
		String strSql = "select uId, lanId, name, iconLen from pkg where isInstalled='1'";

		// Created before the try, so a database failure returns an empty list rather than null.
		ArrayList<Pkg> values = new ArrayList<Pkg>();
		DBAdapter dbAdapter = null;
		Cursor cursor = null;

		try {
			dbAdapter = new DBAdapter();
			dbAdapter.openDb();
			cursor = dbAdapter.select(strSql);
			while (cursor.moveToNext()) {
				String uId = cursor.getString(0);
				String lanId = cursor.getString(1);
				String name = cursor.getString(2);
				String iconLen = cursor.getString(3);

				Pkg model = new Pkg(uId);
				model.setLanId(lanId);
				model.setName(name);
				model.setIconLen(iconLen);

				values.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();

			if (dbAdapter != null)
				DBAdapter.closeDb();

		}

		return values;
	}
	
	public boolean checkOldDbInstall(PkgModelItem item){
		boolean result=false;
		if(item.getLanId().endsWith("66")){
			Log.e("","");
		}
		// The item's lanId is matched against the pkg table's uId column.
		String strSql = "select isInstalled from pkg where uId="
				+ quote(item.getLanId());
		DBAdapter dbAdapter = null;
		Cursor cursor = null;

		try {
			dbAdapter = new DBAdapter();
			dbAdapter.openDb();
			cursor = dbAdapter.select(strSql);
			while (cursor.moveToNext()) {
				String isInstall = cursor.getString(0);
				// True as soon as any matching row's isInstalled ends in "1". No row, or an error,
				// leaves it false.
				if(isInstall.endsWith("1")){
					result=true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null)
				cursor.close();

			if (dbAdapter != null)
				DBAdapter.closeDb();

		}
		return result;
	}
	/**
	 * Installation state dominates the order: an installed package precedes an uninstalled one
	 * whatever their lasttimes. For example, installed with lasttime 5 sorts before uninstalled
	 * with lasttime 9.
	 */
	private class SortPkgByTime implements Comparator<Pkg> {

		public int compare(Pkg arg0, Pkg arg1) {
			// Both lasttimes are parsed before the installed check. A non-numeric value throws
			// even when installation alone would decide the order.
			Long firstLasttime = Long.parseLong(arg0.getLasttime());
			Long secondLasttime = Long.parseLong(arg1.getLasttime());

			// isInstalled must be non-null, or equals throws.
			if (arg0.isInstalled().equals("1")
					&& !arg1.isInstalled().equals("1")) {
				return -1;
			} else if (!arg0.isInstalled().equals("1")
					&& arg1.isInstalled().equals("1")) {
				return 1;
			}
			if (firstLasttime > secondLasttime) {
				return -1;
			} else if (firstLasttime < secondLasttime) {
				return 1;
			} else {
				return 0;
			}

		}

	}

	private class SortPkgByInstall implements Comparator<Pkg> {

		public int compare(Pkg arg0, Pkg arg1) {
			Long firstLasttime = Long.parseLong(arg0.getLasttime());
			Long secondLasttime = Long.parseLong(arg1.getLasttime());

			if (firstLasttime > secondLasttime) {
				return -1;
			} else if (firstLasttime < secondLasttime) {
				return 1;
			} else {
				return 0;
			}

		}

	}


	/**
	 * Orders Hot items by vote count, highest first. Counts are parsed as ints on every
	 * comparison.
	 */
	private class SortByVote implements Comparator<Hot> {

		public int compare(Hot a, Hot b) {
			int avote = Integer.parseInt(a.getVote());
			int bvote = Integer.parseInt(b.getVote());
			if (avote < bvote) {
				return 1;
			} else if (avote > bvote) {
				return -1;
			} else {
				return 0;
			}
		}

	}

	/**
	 * Orders Hot items by favourite count, highest first, in the same way as SortByVote.
	 */
	private class SortByFav implements Comparator<Hot> {

		public int compare(Hot a, Hot b) {
			int afav = Integer.parseInt(a.getFav());
			int bfav = Integer.parseInt(b.getFav());
			if (afav < bfav) {
				return 1;
			} else if (afav > bfav) {
				return -1;
			} else {
				return 0;
			}
		}

	}
	
	private class SortCat implements Comparator<Cat> {

		public int compare(Cat c1, Cat c2) {
			int first=Integer.parseInt(c1.getUId());
			int second=Integer.parseInt(c2.getUId());
			
			if (first > second) {
				return 1;
			} else if (first < second) {
				return -1;
			} else {
				return 0;
			}
		}

	}
	
	/**
	 * Numeric ascending order of category ids, used for categories parsed from a package's JSON
	 * file.
	 */
	private class SortCatNew implements Comparator<Category> {

		public int compare(Category c1, Category c2) {
			int first=Integer.parseInt(c1.getId());
			int second=Integer.parseInt(c2.getId());
			
			if (first > second) {
				return 1;
			} else if (first < second) {
				return -1;
			} else {
				return 0;
			}
		}

	}
	
	/**
	 * Builds the package's content for display and caches it, with the package item, on the
	 * application object.
	 */
	public VoiceArchive getPkgData(PkgModelItem pkgItem){
		VoiceArchive voiceArchive=new VoiceArchive();
		String id=pkgItem.getLanId();
		// Favourites for the package are attached in both paths below.
		LinkedList<Statement> favList=FavController.getInstance().favList(pkgItem.getLanId());
		voiceArchive.setFavList(favList);
		voiceArchive.setCover_big(pkgItem.getCover_big());
		voiceArchive.setUrl_travelguide(pkgItem.getUrl_travelguide());
		voiceArchive.setCover_small(pkgItem.getCover_small());
		voiceArchive.setDownloadTimes(pkgItem.getDownloadTimes()+"");
		voiceArchive.setPkgSize(pkgItem.getSize()+"");
		// Packages flagged isUserOld come from the local database. Others come from a per-package
		// JSON file.
		if(pkgItem.isUserOld()){
			LinkedList<Category> catList=new LinkedList<Category>();
			for(Cat cat:getCatList(id)){
				LinkedList<SubCategory> listOfSubCategory= new LinkedList<SubCategory>();
				Category category=DbChangeHelper.getInstance().Cat2Category(cat);
				for(Cat subcat:getSubCatList(cat.getUId())){
					LinkedList<Statement> statementList=new LinkedList<Statement>();
					SubCategory subCategory=DbChangeHelper.getInstance().Cat2SubCategory(subcat);
					// Voices are looked up by the converted subcategory's id. It should match the
					// subcategory row's uId for any voices to be found.
					for(Voice voice:getVoiceList(subCategory.getId())){
						Statement state=DbChangeHelper.getInstance().Voice2Statement(voice);
						state.setPkgId(id);
						// A statement records the top-level category's id, not the subcategory's.
						state.setCatId(category.getId());
						statementList.add(state);
					}
					subCategory.setListOfStatement(statementList);
					subCategory.setPkgId(id);
					listOfSubCategory.add(subCategory);
				}
				category.setListOfSubCategory(listOfSubCategory);
				category.setUserOld(true);
				catList.add(category);
			}
			voiceArchive.setUserOld(true);
			voiceArchive.setListOfCategory(catList);
			voiceArchive.setId(pkgItem.getLanId());
			voiceArchive.setName(pkgItem.getName());
		}else{
			// The JSON file lives in a folder named after the package id and carries that id as
			// its name.
			File textfile=new File("/sdcard/mfo/voiceguide/pkg/"+id+"/"+id+".json");
			try {
				String json=FileHandler.readTextFromFile(textfile);
				voiceArchive.parseJsonData(new JSONObject(json));
				//do sort
				Collections.sort(voiceArchive.getListOfCategory(),new SortCatNew());
				
			} catch (Exception e) {
				// On a missing or malformed file, the partly filled archive is returned without
				// being cached on the application.
				Log.e("json","------"+e.getMessage());
				return voiceArchive;
			}
			
		}
		// Only the successful paths reach this point, replacing the application's current archive
		// and package item.
		VoiceGuideApplication.getInstance().setmVoiceArchive(voiceArchive);
		VoiceGuideApplication.getInstance().setCurrentPkgItem(pkgItem);
		return voiceArchive;
	}


}
