/*
 * Shows the about screen with the version text from Config._AppVerName and wires the back button,
 * two follow buttons, a site row and the logo to onClick. Each follow button uses ShareSDK to
 * follow an account on the platform named by SinaWeibo.NAME or TencentWeibo.NAME. Results come
 * back through mActionListener, which turns them into message 0 or 1 on mWeiboHandler, and the
 * handler shows the matching toast. Both fields are set when the activity object is constructed,
 * so they exist before any click can use them.
 */
package com.calterio.voiceguide.morepage.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.jump.UrlJump;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.ui.share.sdk.ShareUtils;

import java.util.HashMap;

public class AboutActivity extends VoiceGuideBaseActivity implements View.OnClickListener {

    private View mBackBtn;
    private View mWeiboView;
    private View mWeixinView;
    private View mMfwView;

    private TextView mVersionTv;
    private ImageView aboutActivityLogo;

    public static void open(Context context, ClickTriggerModel trigger) {
        Intent openActivity = new Intent(context,AboutActivity.class);
        openActivity.putExtra("click_trigger_model", trigger);
        context.startActivity(openActivity);

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mBackBtn = findViewById(R.id.back_btn);

        aboutActivityLogo = (ImageView)findViewById(R.id.aboutActivityLogo);

		mWeiboView = findViewById(R.id.about_weibo_tv);
		mWeixinView = findViewById(R.id.about_weixin_tv);
		mMfwView = findViewById(R.id.about_mfw_layout);
		mVersionTv = (TextView)findViewById(R.id.about_version_tv);
		// The version is read once at creation and is not refreshed on resume.
		mVersionTv.setText(Config._AppVerName);

		mBackBtn.setOnClickListener(this);
		
		mWeiboView.setOnClickListener(this);
		mWeixinView.setOnClickListener(this);
		mMfwView.setOnClickListener(this);
        aboutActivityLogo.setOnClickListener(this);

        trigger = new ClickTriggerModel(AboutActivity.class.getName(), "关于",
                null, null, preTriggerModel);
	}


    /**
     * The callbacks only send a code to mWeiboHandler, so the toast is shown on that handler's
     * thread rather than on whatever thread ShareSDK calls back on.
     */
    private PlatformActionListener mActionListener = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // an "already following" error counts as success
            if (throwable.getMessage() != null && throwable.getMessage().contains("already")) {
                // A null message is checked first, so an error without text goes to the failure
                // branch instead of throwing.
                mWeiboHandler.sendEmptyMessage(0);
            } else {
                mWeiboHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            mWeiboHandler.sendEmptyMessage(0);
        }

        // A cancel sends no code, so no toast appears.
        @Override
        public void onCancel(Platform platform, int i) {

        }
    };

    /**
     * The no-argument constructor binds this handler to the looper of the thread that creates the
     * activity; code 0 shows the success toast, 1 the failure toast, and any other code is
     * ignored.
     */
    private Handler mWeiboHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 关注成功
                    Toast.makeText(AboutActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // 关注失败
                    Toast.makeText(AboutActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

	@Override
	public void onClick(View v) {
		if(v == mBackBtn){
			finish();
		}else if(v == mWeiboView){
            // Although named weibo in both branches, the local holds whichever platform instance
            // was requested; the listener is set before followFriend so that the result reaches
            // mActionListener.
            Platform weibo = ShareUtils.getWeibo(AboutActivity.this,SinaWeibo.NAME);
            weibo.setPlatformActionListener(mActionListener);
            weibo.followFriend("示例旅游攻略");
		}else if(v == mWeixinView){
            Platform weibo = ShareUtils.getWeibo(AboutActivity.this,TencentWeibo.NAME);
            weibo.setPlatformActionListener(mActionListener);
            weibo.followFriend("示例旅行攻略");
		}else if(v == mMfwView){
            // The address goes through UrlJump.parseUrl together with this screen's trigger rather
            // than straight into a web view.
            UrlJump.parseUrl(AboutActivity.this,"http://m.travelguide.example/", trigger);
        }else if(v == aboutActivityLogo){

        }
	}
}
