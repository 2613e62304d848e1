/*
 * Drives the settings screen: init wires each row to this activity's onClick, which dispatches by
 * view to other screens, to sister apps or their web pages, to a cache-clearing dialog or to a
 * sharing app, while the user-info row offers either logout or login. Every onResume re-reads the
 * login state into the header and starts a MsgThread that fetches the unread count off the UI
 * thread; msgFlag, shared by both, lets only the newest thread post its result. trigger is
 * assigned at the end of init, and the handlers wired before it read the field only when clicked,
 * by which time it is set.
 */
package com.calterio.voiceguide.morepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calterio.base.MfwBaseApplication;
import com.calterio.base.utils.FileUtils;
import com.calterio.base.utils.ImageCache;
import com.calterio.uniloginsdk.LoginCommon;
import com.calterio.uniloginsdk.UniLogin;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.account.AccountActivity;
import com.calterio.voiceguide.appwall.AppWallActivity;
import com.calterio.voiceguide.clickevents.ClickEventCommon;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.db.DbManager;
import com.calterio.voiceguide.feedback.FeedBackActivity;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.morepage.about.AboutActivity;
import com.calterio.voiceguide.msgs.MsgListActivity;
import com.calterio.voiceguide.msgs.MsgRequestController;
import com.calterio.voiceguide.ui.share.sdk.ShareAuthActivity;
import com.calterio.voiceguide.ui.widget.MyWebImageView;
import com.calterio.voiceguide.web.WebViewActivity;

import java.io.File;

public class MoreActivity extends VoiceGuideBaseActivity implements View.OnClickListener{

    private RelativeLayout myMfwLoginLayout;
    private RelativeLayout myMfwInfoLayout;
    private RelativeLayout myMfwLoginInfoLayout;
    private TextView myMessageLayout;
    private MyWebImageView userIcon;
    private ImageView userIconDefault;
    private TextView userName;
    private TextView userLevel;

    private View mFeedBackLayout;//意见反馈
    private View mShareLayout;//分享
    private View mMoreAppLayout;//更多好应用
    private View mAboutLayout;//关于
    private View clearCacheLayout;

    private View mGongLueBtn;
    private View mTeJiaBtn;
    private View mWengWengBtn;
    private View moreAnyShareLayout;

    /**
     * Passes the caller's trigger under the "click_trigger_model" extra, the same key
     * AboutActivity.open uses.
     */
    public static void open(Context context, ClickTriggerModel trigger) {
        Intent openActivity = new Intent(context, MoreActivity.class);
        openActivity.putExtra("click_trigger_model", trigger);
        context.startActivity(openActivity);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_view);
		
		init();
	}
	
	protected void init(){
        findViewById(R.id.back_btn).setOnClickListener(this);

        myMfwLoginLayout = (RelativeLayout) findViewById(R.id.myMfwLoginLayout);

        myMfwInfoLayout = (RelativeLayout) findViewById(R.id.myMfwInfoLayout);

        myMfwLoginInfoLayout = (RelativeLayout) findViewById(R.id.my_user_info_layout);
        myMfwLoginInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Login state is read at click time, so after a logout from the dialog the next
                // tap opens AccountActivity without rewiring the listener.
                if (Config.getLoginState()) {
                    showLogoutDialog();
                }else{
                    AccountActivity.open(MoreActivity.this,trigger);
                }
            }
        });

        myMessageLayout = (TextView) findViewById(R.id.myMessageLayout);
        myMessageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MsgListActivity.open(MoreActivity.this,trigger);
            }
        });

        userIcon = (MyWebImageView) findViewById(R.id.userIcon);
        userIconDefault = (ImageView) findViewById(R.id.userIconDefault);

        userName = (TextView) findViewById(R.id.userName);
        userLevel = (TextView) findViewById(R.id.userLevel);

        mShareLayout = findViewById(R.id.more_share_layout);
		mShareLayout.setOnClickListener(this);
		
		mFeedBackLayout = findViewById(R.id.more_feedback_layout);
		mFeedBackLayout.setOnClickListener(this);

		mMoreAppLayout = findViewById(R.id.more_moreapp_layout);
		mMoreAppLayout.setOnClickListener(this);
        mAboutLayout = findViewById(R.id.more_about_layout);
		mAboutLayout.setOnClickListener(this);

        clearCacheLayout  = findViewById(R.id.more_clearcache_layout);
        clearCacheLayout.setOnClickListener(this);
        moreAnyShareLayout = findViewById(R.id.more_anyshare_layout);
        moreAnyShareLayout.setOnClickListener(this);
        
		mGongLueBtn = findViewById(R.id.more_app_gonglue);
		mGongLueBtn.setOnClickListener(this);
		
		mTeJiaBtn = findViewById(R.id.more_app_tejia);
		mTeJiaBtn.setOnClickListener(this);
		
		mWengWengBtn = findViewById(R.id.more_app_wengweng);
		mWengWengBtn.setOnClickListener(this);

		// With Config.appWallShow false, the suggestion block, its title and the more-apps row are
		// all hidden, so their handlers can no longer be reached.
		if(!Config.appWallShow){
            findViewById(R.id.more_suggest_layout).setVisibility(View.GONE);
            findViewById(R.id.more_suggest_title_layout).setVisibility(View.GONE);
            mMoreAppLayout.setVisibility(View.GONE);
        }

        //点击事件-设置页
        trigger = new ClickTriggerModel(MoreActivity.class.getName(), "设置页",
                null, null, preTriggerModel);

	}

    @Override
    public void onResume() {
        // Runs on every resume, not only at creation, so coming back from login, logout or the
        // message list refreshes both the unread count and the header.
        super.onResume();
        updateMessageNumTv();
        initUserInfo();
    }

    /**
     * Switches between the account block and the login prompt; when logged in but getAccount()
     * returns null, the account block is still shown and keeps whatever icon, name and level it
     * held before. A level of 3 reads "Lv 3".
     */
    private void initUserInfo(){
        if (Config.getLoginState()) {
            if (LoginCommon.getAccount() != null) {
                userIcon.setImageUrl(LoginCommon.getAccount().getHeader());
                userName.setText(LoginCommon.getAccount().getUname());
                userLevel.setText("Lv " + LoginCommon.getAccount().getLevel());
            }
            myMfwLoginLayout.setVisibility(View.GONE);
            userIconDefault.setVisibility(View.GONE);
            myMfwInfoLayout.setVisibility(View.VISIBLE);
        } else {
            myMfwInfoLayout.setVisibility(View.GONE);
            userIconDefault.setVisibility(View.VISIBLE);
            myMfwLoginLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Token of the latest count request; MsgThread.run compares it by reference, so a thread from
     * an earlier resume holds a different Long object and drops its result, even when both
     * requests started in the same millisecond.
     */
    private Long msgFlag;
    private void updateMessageNumTv() {
        msgFlag = System.currentTimeMillis();
        // The boxed msgFlag is handed to the thread as the same object, which is what makes the
        // reference comparison in run succeed for the newest thread.
        MsgThread msgThread = new MsgThread(msgFlag);
        msgThread.start();
    }

	@Override
	public void onClick(View v) {
		// Back is matched by id and the other rows by the view references kept in init; each of
		// the three sister-app buttons tries the installed app first and opens its web page only
		// when startApp returns false.
		if(v.getId() == R.id.back_btn){
			finish();
		}else if(v == mFeedBackLayout){
			FeedBackActivity.open(MoreActivity.this, trigger);
		}else if(v == mShareLayout){
            ShareAuthActivity.open(MoreActivity.this, trigger);
		}else if(v == mMoreAppLayout){
            AppWallActivity.open(MoreActivity.this, trigger);
		}else if(v == mGongLueBtn){
			if(!startApp("com.calterio.roadbook")){
				openUrl("http://m.travelguide.example/app/?type=gonglve", "旅游攻略");
			}
			sendClickAppEvent("旅行翻译官");
		}else if(v == mTeJiaBtn){
			if(!startApp("com.calterio.mfwapp")){
				openUrl("http://m.travelguide.example/app/?type=mfw", "示例特价");
			}
			sendClickAppEvent("旅行家游记");
		}else if(v == mWengWengBtn){
			if(!startApp("com.calterio.wengweng")){
				openUrl("http://m.travelguide.example/app/?type=wengweng", "嗡嗡");
			}
			sendClickAppEvent("嗡嗡");
		}else if(v == mAboutLayout){
			AboutActivity.open(MoreActivity.this,trigger);
		}else if(v== clearCacheLayout){
            showClearDialog();

        }else if(v == moreAnyShareLayout){
           anyShare();
        }
	}

    /**
     * Sets the shortcut flag in the "Settings" preferences, then launches the sharing app through
     * its launch intent when the package is installed, or otherwise through a bare intent carrying
     * its MAIN action.
     */
    private void anyShare(){
        SharedPreferences sp = MfwBaseApplication.getInstance().getSharedPreferences("Settings",

                Context.MODE_PRIVATE);

        boolean hasAddShortcut = sp.getBoolean("HAVE_INSTALL_SHORT_CUT",false);

        if (!hasAddShortcut) {
            // commit writes synchronously, and the write happens only on the first call because
            // later calls find the flag already true.
            sp.edit().putBoolean("HAVE_INSTALL_SHORT_CUT", true).commit();
        }

        String pkgName = "com.lenovo.anyshare";

        Intent intent = new Intent();

        try {
            PackageManager pm = getPackageManager();
            // Serves only as a presence check: an absent package throws NameNotFoundException and
            // sends control to the catch branch, which keeps the empty intent and gives it an
            // action.
            pm.getPackageInfo(pkgName, 16384);
            intent = pm.getLaunchIntentForPackage(pkgName);

        } catch (PackageManager.NameNotFoundException e) {
            intent.setAction("com.lenovo.anyshare.action.MAIN");

        }

        // Absent AnyShare has nothing to answer that action (and no launch intent leaves null).
        try { startActivity(intent); } catch (Exception e) {}
    }

    private void showClearDialog(){
        // Clearing runs only from the positive button; the negative button just dismisses, and no
        // event is sent.
        new android.app.AlertDialog.Builder(this).setTitle("清除缓存").setMessage("是否清除缓存的数据和图片？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearCache();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Removes the cached answers (t_cache), the files of the cache folder (the folder itself stays,
     * as the players write into it) and the image cache; the event carries the number of images.
     */
    private void clearCache(){
        // The image folder is listed before anything is deleted so that the event reports what was
        // there; a null listing, from a missing or unreadable folder, counts as 0, while 42
        // entries send "42".
        File imageDir = new File(ImageCache.getInstance().getFilePath("")).getParentFile();
        String[] images = imageDir.list();
        DbManager.getInstance().clearCache();
        File[] files = new File("/sdcard/mfo/voiceguide/cache").listFiles();
        // listFiles returns null when the folder does not exist, and the loop is then skipped.
        if (files != null) {
            for (File f : files) {
                FileUtils.deleteFileOrFolderContent(f);
            }
        }
        ImageCache.getInstance().clear();
        Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
        sendClearCacheEvent(String.valueOf(images == null ? 0 : images.length), ClickEventCommon.STATUS_SUCCESS);
    }

    /**
     * status arrives as text and is parsed to int here, so it must be numeric text such as
     * ClickEventCommon.STATUS_SUCCESS, while size is passed on as a string.
     */
    private void sendClearCacheEvent(String size,String status){
        ClickEventController.sendCleanCacheEvent(this, trigger, Integer.parseInt(status), size);
    }

    /**
     * Calls getUnreadMessageNum on its own thread, then posts the label update through
     * mDataRequestHandler after 50 ms, so the TextView is changed from that handler's thread
     * rather than from this one.
     */
    class MsgThread extends Thread{
        Long tFlag;
        public MsgThread(Long flag){
            tFlag = flag;
        }

        @Override
        public void run() {
            int count = MsgRequestController.getInstance().getUnreadMessageNum();
            // only the most recently started thread updates the label
            if (MoreActivity.this.msgFlag == tFlag)
                mDataRequestHandler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        // With zero unread messages, the label reads as it does before any message came.
                        if (count > 0) {
                            // A count of 3 shows "3" followed by the new_msg string.
                            myMessageLayout.setText(String.valueOf(count) + getString(R.string.new_msg));
                        } else {
                            myMessageLayout.setText(R.string.my_msg);
                        }
                    }
                }, 50);
        }
    }

    private void sendClickAppEvent(String title){
    }

    /**
     * After Logout the header is redrawn at once through initUserInfo, which switches to the login
     * prompt only if Config.getLoginState() reads false by then.
     */
    public void showLogoutDialog(){
        new android.app.AlertDialog.Builder(this).setTitle("注销提示").setMessage("是否注销当前账号？")
                .setPositiveButton("确定",  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UniLogin.Logout();
                        initUserInfo();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * Returns true only when a launch intent exists and startActivity did not throw; a package
     * with no launch intent, or any exception, gives false, and the caller then opens the web page
     * instead.
     */
    private boolean startApp(String packageName){
		try{
			Intent appIntent = getPackageManager().getLaunchIntentForPackage(packageName);
			if (appIntent != null){
				startActivity(appIntent);
				return true;
			}
		}catch(Exception e){}
		return false;
	}

	/**
	 * Any exception from WebViewActivity.open is caught, so a fallback that fails leaves the user
	 * on this screen with nothing opened.
	 */
	private void openUrl(String url, String title){
		try {
			WebViewActivity.open(MoreActivity.this, url, title,"morepage",null, trigger);
		} catch (Exception e) {}
	}
}
