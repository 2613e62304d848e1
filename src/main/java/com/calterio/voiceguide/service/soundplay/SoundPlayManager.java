/*
 * A lazily created single SoundPlayManager that registers as a SoundPool load listener; play and
 * onLoadComplete have empty bodies, so calling them does nothing.
 */
package com.calterio.voiceguide.service.soundplay;

import android.media.AudioTrack;
import android.media.SoundPool;

public class SoundPlayManager implements SoundPool.OnLoadCompleteListener {
	public interface SoundPlayListener {
	}
	
	private static SoundPlayManager mInstance;
	
	private AudioTrack mAudioTrack;
	
	private SoundPlayManager() {
	}
	
	public static SoundPlayManager getInstance() {
		if (mInstance == null) {
			mInstance = new SoundPlayManager();
		}
		
		return mInstance;
	}
	
	public void play(String path) {
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}
}
