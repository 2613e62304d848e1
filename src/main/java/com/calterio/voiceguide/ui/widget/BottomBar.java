/*
 * A fragment whose view is a RadioGroup of bottom tabs; choosing a tab swaps the matching
 * singleton page into MainTab's content container. init measures the bar, stores its height in
 * Config.BOTTOM_HEIGHT and registers the fragment as the group's check listener, so both check(id)
 * and user taps reach onCheckedChanged. That handler ignores a repeat of the current tab. It links
 * each page's click trigger to the previous one, then replaces the content in a back-stacked
 * transaction. The host activity must be a MainTab.
 */
package com.calterio.voiceguide.ui.widget;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.calterio.base.BaseFragment;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.main.VoiceGuideBaseFragment;
import com.calterio.voiceguide.ui.MainTab;
import com.calterio.voiceguide.ui.my.MyFragment;
import com.calterio.voiceguide.ui.official.HomeFragmentForList;
import com.calterio.voiceguide.ui.translate.TransFragment;

public class BottomBar extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds the id of the last tab handled, or -1 before any tab is chosen; checking the same tab
	 * again therefore does nothing.
	 */
	private int mCheckedId = -1;
	private RadioGroup bottomBarGroup;
	private RadioGroup.OnCheckedChangeListener myOnCheckedChangeListener;
	/**
	 * Home's trigger, created the first time home is selected and then passed as the parent
	 * trigger for the other tabs; it stays null until home has been chosen once.
	 */
	private ClickTriggerModel trigger;
	
	public int getCurCheckedId() {
		return mCheckedId;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected void init() {
		if (MfwCommon.DEBUG) {
			MfwLog.d("mfw", "init -->>");
		}
		// measure(0, 0) uses UNSPECIFIED specs, so the bar reports its natural height before any
		// layout pass.
		view.measure(0, 0);
		Config.BOTTOM_HEIGHT = view.getMeasuredHeight();
		bottomBarGroup = (RadioGroup) view;
		bottomBarGroup.setOnCheckedChangeListener(this);
	}

	public void check(int id) {
		// Reaches onCheckedChanged through the listener registered in init, so init must have run
		// first.
		bottomBarGroup.check(id);
	}




	@Override
	protected int getLayoutId() {
		return R.layout.bottom_tab_view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(MfwCommon.DEBUG){
			MfwLog.d("BottomBar", "onCheckedChanged mCheckedId-->>"+mCheckedId);
			MfwLog.d("BottomBar", "onCheckedChanged checkedId-->>"+checkedId);
		}
		// For example, if mCheckedId is the home id and home is checked again, no fragment is
		// replaced.
		if (mCheckedId == -1 || mCheckedId != checkedId) {
			mCheckedId = checkedId;
			switch (checkedId) {
			case R.id.main_tab_button_home: // 首页

				VoiceGuideBaseFragment home = HomeFragmentForList.getInstance();
				// Home's trigger chain is set up only once, on the first time home is selected.
				if (trigger == null) {
					trigger = new ClickTriggerModel(HomeFragmentForList.class.getName(),
							"首页", null, null,((MainTab)activity).preTriggerModel);
					home.updatePreTrigger(((MainTab)activity).preTriggerModel, trigger);
				}
				replaceAndCommit(home);
				
				break;
			case R.id.main_tab_button_trans: // 在线翻译页面
				
				VoiceGuideBaseFragment trans = TransFragment.getInstance();
				// Each other tab gets its trigger once, with home's trigger as the parent; if home
				// was never selected, that parent is null.
				if (trans.preClickTriggerModel == null) {
					trans.updatePreTrigger(trigger, new ClickTriggerModel(
							TransFragment.class.getName(), "在线翻译",null, null,
							trigger));
				}
				
				replaceAndCommit(trans);
				break;
			case R.id.main_tab_button_my: // 我的页面
				
				VoiceGuideBaseFragment my = MyFragment.getInstance();
				if (my.preClickTriggerModel == null) {
					my.updatePreTrigger(trigger, new ClickTriggerModel(
							MyFragment.class.getName(), "我的",null, null,
							trigger));
				}
				
				replaceAndCommit(my);
				break;
			}

		}
	}
	
	private void replaceAndCommit(BaseFragment fragment){
		if(activity != null){
			FragmentManager fm = ((MainTab) activity).getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Each switch goes on the back stack. commitAllowingStateLoss still commits after the
			// activity has saved its state, but the change is not kept if that state is restored.
			ft.addToBackStack(null);
			ft.replace(MainTab.getContentViewID(), fragment);
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean needRemove() {
		return false;
	}

	@Override
	public String getPageName() {
		return "底部导航";
	}
	
}
