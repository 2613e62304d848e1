/*
 * Shows a fixed page whose back button closes it, and records a click trigger named after the
 * page.
 */
package com.calterio.voiceguide.appwall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;

/**
 * 更多应用推荐. Its entries show only while Config.appWallShow is set; the page itself lists nothing.
 */
public class AppWallActivity extends VoiceGuideBaseActivity {

	/**
	 * Passes the caller's trigger model under click_trigger_model, as the other screens' open
	 * methods do.
	 */
	public static void open(Context context, ClickTriggerModel preTriggerModel) {
		Intent intent = new Intent(context, AppWallActivity.class);
		intent.putExtra("click_trigger_model", preTriggerModel);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_wall);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Set after the layout is bound; it links this page's trigger to preTriggerModel.
		trigger = new ClickTriggerModel(AppWallActivity.class.getName(), "更多应用推荐", null, null, preTriggerModel);
	}
}
