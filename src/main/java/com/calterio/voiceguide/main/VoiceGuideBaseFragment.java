/*
 * Base fragment that holds the previous and current click triggers. On resume, where the host
 * MainTab reports isMeiZu, it detaches its own title bar view and installs a title view as the
 * activity's action bar custom view. That title view comes from a static field of whichever of
 * three known subclasses this fragment is.
 */
package com.calterio.voiceguide.main;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.base.BaseFragment;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.my.MyFragment;
import com.calterio.voiceguide.ui.official.HomeFragmentForList;
import com.calterio.voiceguide.ui.translate.TransFragment;

public abstract class VoiceGuideBaseFragment extends BaseFragment {
    
    public ClickTriggerModel preClickTriggerModel;
    public ClickTriggerModel trigger;
    
    /**
     * Static, so a single reference is shared by all fragments of every subclass.
     */
    private static View titleView;
    
    public void updatePreTrigger(ClickTriggerModel preTrigger, ClickTriggerModel currentTrigger) {
        this.preClickTriggerModel = preTrigger;
        this.trigger = currentTrigger;
    }
    
    
    
    
    @Override
    public void onResume(){

    	super.onResume();
    	// The host activity must be a MainTab, or this cast throws.
    	if(((MainTab)activity).isMeiZu()){
    		titleView=view.findViewById(R.id.view_title_bar);
	        if(titleView!=null){
        		try{
        			((ViewGroup)titleView.getParent()).removeView(titleView);
	        	}catch(Exception e){
	        		Log.e("VoiceGuideBaseFragment", "title remove failed----");
	        	}
        	}
        	// Fragments other than these three subclasses install the view just detached from
        	// their own layout.
        	if(this instanceof HomeFragmentForList){
        		titleView=HomeFragmentForList.titleView;
        	}else if(this instanceof TransFragment){
        		titleView=TransFragment.titleView;
        	}else if(this instanceof MyFragment){
        		titleView=MyFragment.titleView;
        	}

        	activity.getActionBar().setCustomView(titleView);
    		
    	}
	}



}
