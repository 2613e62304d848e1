/*
 * Declares the business operations behind the app: loading and saving ad info, package lists in
 * four groupings with a check that any exist, lookups from package to categories, sub-categories
 * and voices by id, and voice, keycode, licence and recommendation actions, which are declared to
 * throw Exception.
 */
package com.calterio.voiceguide.business;

import android.content.Context;

import com.calterio.voiceguide.data.db.Cat;
import com.calterio.voiceguide.data.db.Pkg;
import com.calterio.voiceguide.data.db.Voice;
import com.calterio.voiceguide.data.db.newdb.ModelDbVoice;

import java.util.ArrayList;

public interface IBusiness {

	/**
	 * The layout of the returned array is left to implementations.
	 */
	String[] loadAdInfo(Context context);

	void saveAdInfo(Context context, String adId, String url);

	public ArrayList<Pkg> getChinaPackageList();

	public ArrayList<Pkg> getAbroadPackageList();

	public ArrayList<Pkg> getNewestPackageList();

	public ArrayList<Pkg> getCommendPackageList();

	public boolean hasPackageList();

	public ArrayList<Cat> getCatList(String pkgId);

	public ArrayList<Cat> getSubCatList(String subCatId);

	public ArrayList<Voice> getVoiceList(String voiceCatId);

	public void playVoice(Context context, Voice voice) throws Exception;

	public void vote(Context context, Voice voice) throws Exception;

	public void fav(Context context, ModelDbVoice voice) throws Exception;

	public void getKeycodes(String pkgid) throws Exception;

	public boolean verifyLiscense(String imei, String voiceKeycode) throws Exception;

	public boolean joinRecommendPlan(String latestKeycode) throws Exception;

	public boolean fillRecommenderPhonenumber(String phoneNumber) throws Exception;
}
