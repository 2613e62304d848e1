/*
 * Base for the app's activities. Every start and finish plays a slide transition, except finishing
 * the MainTab activity. onCreate restores the caller's click trigger from the intent and registers
 * the activity with the application. Volume keys control the music stream while the activity is
 * started. Where isMeiZu holds, the window keeps its action bar, and onResume moves the layout's
 * title bar into it as the custom view.
 */
package com.calterio.voiceguide.main;

import android.app.ActionBar;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.calterio.base.BaseActivity;
import com.calterio.base.utils.LayoutInflaterUtils;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.ui.MainTab;

/**
 * 项目的基类activity,处理activity接收事件等,在此处处理
 */
public class VoiceGuideBaseActivity extends BaseActivity {
	/**
	 * Set by subclasses to describe the current page; FeedBackActivity builds it in onCreate with
	 * preTriggerModel as its parent.
	 */
	protected ClickTriggerModel trigger;
	public static final int ANIM_SLIDE = 1;
    public static final int ANIM_FADE = 2;
    /**
     * Fixed at compile time; changing it to ANIM_FADE switches both enter and exit to the zoom
     * animations.
     */
    private static final int ANIM_TYPE = ANIM_SLIDE;
    
    public ClickTriggerModel preTriggerModel;
    
	@Override
	public void startActivity(Intent intent){
	    super.startActivity(intent);
	    // overridePendingTransition only takes effect when called right after the start or finish
	    // call, hence this ordering.
	    setStartTransition();
	}

	private void setStartTransition() {
        switch(ANIM_TYPE) {
            case ANIM_SLIDE: 
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case ANIM_FADE:
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                break;
            default :
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(getIntent().hasExtra("click_trigger_model")){
        	preTriggerModel = (ClickTriggerModel) getIntent().getSerializableExtra("click_trigger_model");
        }
		VoiceGuideApplication.getInstance().addActivity(this);
		// Window features must be requested before any content is set, which is why this runs
		// ahead of super.onCreate.
		if(!isMeiZu()){
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			setTheme(android.R.style.Theme_Light_NoTitleBar);
		}else{
			try{
				int mActionBarOptions = getActionBar().getDisplayOptions();
				// With the mask holding every current flag plus SHOW_CUSTOM, all current flags are
				// cleared except SHOW_CUSTOM; for example, SHOW_HOME|SHOW_TITLE becomes
				// SHOW_CUSTOM alone.
				getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,mActionBarOptions|ActionBar.DISPLAY_SHOW_CUSTOM);
			}catch(Exception e){
				
			}
			
		}
		
		
		super.onCreate(savedInstanceState);
		// Reset to the default stream in onStop and set again in onStart.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
	    super.startActivityForResult(intent, requestCode);
	    setStartTransition();
	}
	/**
	 * 结束时播放退出动画(MainTab除外)
	 */
	@Override
	public void finish() {
	    super.finish();
	    if (!(this instanceof MainTab)) {
	        switch(ANIM_TYPE) {
	            case ANIM_SLIDE: 
	                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	                break;
	            case ANIM_FADE:
	                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	                break;
	            default :
	                break;
	        }
	    }
	}
	
	/**
	 * Calls super.finish directly, skipping the exit transition chosen in finish.
	 */
	public void finishWithoutAnim() {
	    super.finish();
	}
	
	@Override
	public void setContentView(int resid) {
		// Falls back to plain inflation by resource id when the helper yields no view.
		View contentView = LayoutInflaterUtils.inflate(this, resid, null);
		if (contentView != null) {
			super.setContentView(contentView);
		} else {
			super.setContentView(resid);
		}
	}
	
	View titleView;
	@Override
	protected void onResume() {
        super.onResume();
        titleView=findViewById(R.id.view_title_bar);
        // The detach-and-attach runs on every resume; any failure, including a parent that is not
        // a RelativeLayout, is logged and ignored.
        if(isMeiZu()){
        	try{
				((RelativeLayout)titleView.getParent()).removeView(titleView);
	        	getActionBar().setCustomView(titleView);
			}catch(Exception e){
				Log.e("VoiceGuideBaseActivity","title remove failed----");
			}
        }
    }
	
	 @Override
    protected void onStart() {
        super.onStart();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    @Override
 protected void onStop(){
     this.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
     super.onStop();
 }
    
    public boolean isMeiZu(){
		// True for the MeiZu channel on API 14 or higher, or for models M040 and M351 on any
		// channel.
		if (("MeiZu".equalsIgnoreCase(Config._Channel) && Build.VERSION.SDK_INT >= 14) || "M040".equalsIgnoreCase(Build.MODEL)
                || "M351".equalsIgnoreCase(Build.MODEL)) {
			return true;
		}else{
			return false;
		}
		    
    }
	
}
