/*
 * Test activity that wires a play button, a stop button and a seek bar to a MusicPlayback over a
 * raw audio resource. The player is created in onStart and closed in onStop, so it exists only
 * while the activity is started. The seek bar's maximum is set to the track duration. A drag on
 * the bar is bracketed by startSeeking and stopSeeking around a seekTo, and progress callbacks
 * from the player move the bar.
 */
package com.calterio.voiceguide.utility.test.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.calterio.voiceguide.R;
import com.calterio.voiceguide.utility.audio.MusicPlayback;
import com.calterio.voiceguide.utility.audio.MusicPlaybackListener;

public class MusicPlayerTest extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,MusicPlaybackListener{
	private Button play;
	private Button stop;
	private SeekBar seekbar;
	private MusicPlayback mp;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musicplaytest);
		play = (Button)findViewById(R.id.music_play);
		play.setOnClickListener(this);
		stop = (Button)findViewById(R.id.music_stop);
		stop.setOnClickListener(this);
		seekbar = (SeekBar)findViewById(R.id.music_seekbar);
		seekbar.setOnSeekBarChangeListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in onCreate, and both delegate to
		// the player built in onStart.
		if(play==v){
			mp.play();
		}else if(stop==v){
			mp.stop();
		}
	}

	@Override
	public void onStart() {
		// Creating the player here pairs it with close() in onStop, so each return to the
		// foreground gets a fresh instance over the same resource.
		mp = new MusicPlayback(this,R.raw.begin,true);
		mp.setMusicPlayerbackListener(this);
		// The bar's range is the track duration, so progress values are positions in the same
		// units the player reports and accepts in seekTo.
		seekbar.setMax(mp.getDuration());
		super.onStart();
	}
	@Override
	public void onStop() {
		mp.close();
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mp.startSeeking();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try{
			if(mp!=null){
				mp.seekTo(seekBar.getProgress());
			}
		}catch(IllegalStateException e){
			
		}finally{
			// stopSeeking is in finally so it still runs when seekTo throws IllegalStateException,
			// which is swallowed above.
			mp.stopSeeking();
		}
	}
	@Override
	public void onComplete() {
	}
	@Override
	public void onProgressUpdate(int totalDuration, int currentProgress) {
		// Only the current position is used; the bar's maximum was already fixed from getDuration
		// in onStart.
		seekbar.setProgress(currentProgress);
	}
}
