/*
 * Searches one voice package's statements as the user types, lists the matches as expandable rows
 * with play, favourite, full-screen and share actions, and for some packages adds online
 * translation of the typed text. Each edit goes from mTextWatcher to showSearchResult, which
 * replaces mList and refreshes mListAdapter. Tapping a row stores it in mLastClickState and
 * mLastClickView, and every row button, the share callbacks and the full-screen view then act on
 * that stored row. Translation is turned on only when initTransView finds mPkgId in the
 * languagePkgKey array. transSearchText sends a TransRequestModel, handleDataRequestTaskMessage
 * fills the translation panel, and the play button fetches audio on a thread before playTrans
 * plays it. Playback ends and share results come back through Handlers, which reset the button
 * drawables or log the share event.
 */
package com.calterio.voiceguide.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShareVoiceGuide;

import com.google.api.translate.Language;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.InputMethodUtils;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.VoiceGuideApplication;
import com.calterio.voiceguide.business.FavController;
import com.calterio.voiceguide.business.SearchHistoryController;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.clickevents.ClickTriggerModel;
import com.calterio.voiceguide.corret.CorrectErrorActivity;
import com.calterio.voiceguide.data.pkgjson.Statement;
import com.calterio.voiceguide.data.pkgjson.SubCategory;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.TransRequestModel;
import com.calterio.voiceguide.data.response.PkgModelItem;
import com.calterio.voiceguide.data.response.TransModelItem;
import com.calterio.voiceguide.main.VoiceGuideBaseActivity;
import com.calterio.voiceguide.ui.share.sdk.ShareEvent;
import com.calterio.voiceguide.ui.share.sdk.ShareModelItem;
import com.calterio.voiceguide.ui.translate.TransPage;
import com.calterio.voiceguide.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.utility.file.FileHandler;
import com.calterio.voiceguide.utility.helper.NetStatusHelper;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SearchActivity extends VoiceGuideBaseActivity implements View.OnClickListener,PlatformActionListener,OnekeyShareVoiceGuide.MoreListener{
    
    /**
     * Message codes that handler and transhandler compare against; the audio-fetch thread in
     * onClick posts GET_SPEAK_COMPLETE to transhandler.
     */
    private static final int SPEAK_COMPLETE = 1;
    private static final int GET_SPEAK_COMPLETE = 2;
    private TransProgressDialog mProgressDialog = null;
    private static final int TRANSLATE_COMPLETE = 0;
    private static final String ARCHIVE_SOUND_FOLDER = "/files";
    /**
     * The play-button animation that is running now, shared by list, full-screen and translation
     * playback. Each handler sets it one-shot when playback ends, so it stops after its last
     * frame.
     */
    private AnimationDrawable animationDrawable;
    private String translatedText;
    private TransModelItem transResultitem;
    private LayoutInflater inflater;
    /**
     * Language names indexed by transFrom and transTo; each name is looked up in languageTag when
     * a translation request is built.
     */
    private String[] languageKey;
    /**
     * Indexes into languageKey chosen by initTransView from the position of mPkgId in
     * languagePkgKey.
     */
    private int transFrom;
    private int transTo;
    private View mFullScreenView;
    /**
     * speakDownedFlag becomes true once TransPage.speak reports the translated audio fetched.
     * transSearchText clears it, so each new translation fetches its audio again on the first
     * play.
     */
    private boolean speakFlag;
    private boolean speakDownedFlag;
    private boolean mTransAble = false;  //当前包是否可以翻译
    /**
     * Maps each Language constant's name() to the constant; filled only when translation is
     * enabled.
     */
    private Map<String, Language> languageTag = new HashMap<String, Language>();
    protected VoiceGuideBusiness business;
    private boolean userOld;
    /**
     * The statement last played or shown full screen, always copied from mLastClickState.
     */
    protected Statement voice;
    
    private String mPkgId;
    private PullToRefreshListView mListView;
    /**
     * Current search matches; null is read as an empty list by the adapter's getCount.
     */
    private LinkedList<Statement> mList;
    private EditText mEt;
    private LinkedList<Statement> voiceDataList = new LinkedList<Statement>();
    private LinkedList<SubCategory> subCatList;
    private TextView mSearchTransFrom;
    private TextView mSearchTransFromResult;
    private LinearLayout mSearchTransLayout;
    private LinearLayout mSearchTransHideLayout;
    private TextView mSearchTransTo;
    private ImageView mSearchTransFullScreen;
    private TextView mSearchTransPlay;
    /**
     * True while mLastClickState's row is expanded. getView relies on it to expand the correct row
     * again after views are recycled.
     */
    private boolean mExpand;
    protected int mStyle;
    /**
     * The row last tapped, as its Statement and as the view showing it. All row buttons and the
     * share callbacks act on these, not on the row that holds the pressed button.
     */
    private Statement mLastClickState;
    private View mLastClickView;
    private FavController mFavController;
    public static final int PROGRESS = 1;
    private static final int MSG_CANCEL = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_OK = 3;
    /**
     * Every edit runs the search again. Clearing the field empties the list and hides the
     * translation panel instead of querying with an empty string.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if(!TextUtils.isEmpty(text)) {
                showSearchResult(text);
            } else {
                // Setting mList to null makes getCount return 0, so the refresh shows an empty
                // list.
                mList = null;
                mListAdapter.notifyDataSetChanged();
                if(mTransAble) {
                    mSearchTransLayout.setVisibility(View.GONE);
                }
            }
        }
    };
    
    /**
     * getItem and getItemId return placeholders. Rows find their data through the Statement stored
     * as the view's tag.
     */
    private BaseAdapter mListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mList == null? 0: mList.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int id) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                // A new row view is inflated only when there is no recycled view to reuse.
                convertView  = getLayoutInflater().inflate(R.layout.voicelist_listitem, null);
            }
            TextView fromTv = (TextView) convertView.findViewById(R.id.list_item_from_tv);
            Statement item = mList.get(position);
            // mItemClickListener reads this tag to learn which Statement a row shows, so the tag
            // must be set before any click.
            convertView.setTag(item);
            TextView toTv = (TextView) convertView.findViewById(R.id.list_item_to_tv);
            View favBtn = convertView.findViewById(R.id.fav_btn);
            View fullscreenBtn = convertView.findViewById(R.id.fullscreen_btn);
            View moreBtn = convertView.findViewById(R.id.more_btn);
            View playBtn = convertView.findViewById(R.id.play_btn);
            
            // One shared listener serves every row's buttons. It cannot tell rows apart and uses
            // mLastClickState instead.
            favBtn.setOnClickListener(mItemBtnClickListener);
            fullscreenBtn.setOnClickListener(mItemBtnClickListener);
            moreBtn.setOnClickListener(mItemBtnClickListener);
            playBtn.setOnClickListener(mItemBtnClickListener);
            
            fromTv.setText(item.getSubject());
            toTv.setText(item.getText());
            // A recycled view may now show the expanded statement, so mLastClickView is pointed at
            // it. This keeps later play animations and handler resets on the visible row.
            if (mExpand && mLastClickState == item) {
                mLastClickView = convertView;
            }
            
            // Every other row is collapsed explicitly, because convertView may have been an
            // expanded row before it was recycled.
            if (mExpand && mLastClickState != null && mLastClickState == item) {
                convertView.findViewById(R.id.hide_layout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.voice_list_item_left).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
                convertView.findViewById(R.id.voice_list_item_left).setVisibility(View.INVISIBLE);
            }
            
            // The favourite icon mirrors the statement's collection flag each time the row is
            // bound.
            if(item.isCollection()) {
                ((ImageView)favBtn).setImageResource(R.drawable.fav);
            } else {
                ((ImageView)favBtn).setImageResource(R.drawable.fav_disable);
            }
            
            return convertView;
        }
    };
    private View.OnClickListener mItemBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId(); 
            // Dispatches by button id; any other id does nothing.
            switch (id) {
                case R.id.fav_btn:
                    favItem((ImageView)v);
                    break;
                case R.id.fullscreen_btn:
                    showFullScreenView();
                    break;
                case R.id.more_btn:
                    openMoreView();
                    break;
                case R.id.play_btn:
                    // false makes playVoice animate the play button in mLastClickView rather than
                    // the full-screen one.
                    playVoice(false);
                    
                    break;
            }
        }
    };

    /**
     * Toggles the tapped row open or closed. Opening plays its voice at once, and only one row
     * stays expanded at a time.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            TextView fromTv = (TextView) view.findViewById(R.id.list_item_from_tv);
            LinearLayout hideLayout = (LinearLayout) view.findViewById(R.id.hide_layout);
            TextView leftLine = (TextView)view.findViewById(R.id.voice_list_item_left);
            fromTv.getLayoutParams();
            hideLayout.getLayoutParams();
            
            // A different statement was tapped, so the row that was open before is collapsed
            // first.
            if (mLastClickState != null && mLastClickState != view.getTag() && mLastClickView != null) {
                mLastClickView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
                mLastClickView.findViewById(R.id.voice_list_item_left).setVisibility(View.INVISIBLE);
            }
            mLastClickView = view;
            mLastClickState = (Statement) view.getTag();
            // isShown is true only when the hidden layout and all its ancestors are visible, so a
            // collapsed row is opened here.
            if(!hideLayout.isShown()) {
                hideLayout.setVisibility(View.VISIBLE);
                leftLine.setVisibility(View.VISIBLE);
                mExpand = true;
                playVoice(false);
            } else {
                hideLayout.setVisibility(View.GONE);
                leftLine.setVisibility(View.INVISIBLE);
                mExpand = false;
            }
            
            // Tapping a row resets the translation panel to its prompt, hiding any result shown
            // earlier.
            if(mTransAble && mSearchTransLayout.isShown()) {
                mSearchTransFromResult.setVisibility(View.GONE);
                mSearchTransHideLayout.setVisibility(View.GONE);
                mSearchTransFrom.setVisibility(View.VISIBLE);
            }
            
            InputMethodUtils.hideInputMethod(SearchActivity.this, mEt);
            
        }
    };
    private SearchHistoryController mSearchController;
    private String mBgUrl;
    protected PopupWindow mPopup;
    private int selectItem = 1;
    
    /**
     * Starts the search screen for one package. onCreate reads back the "pkgId" and "bgUrl"
     * extras.
     */
    public static void open(Context context, String pkgId, String bgUrl, ClickTriggerModel trigger) {
        Intent intent = new Intent(context,SearchActivity.class);
        intent.putExtra("pkgId", pkgId);
        intent.putExtra("bgUrl", bgUrl);
        intent.putExtra("click_trigger_model", trigger);
        context.startActivity(intent);
    }
    
    /**
     * mPkgId must be read before initTransView runs, because that method matches mPkgId against
     * the package array; setContentView must also come before every findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPkgId = getIntent().getStringExtra("pkgId");
        mBgUrl = getIntent().getStringExtra("bgUrl");
        business = new VoiceGuideBusiness();
        setContentView(R.layout.activity_search);
        mSearchController = SearchHistoryController.getInstance();
        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Pull-to-refresh is turned off, so the widget acts as a plain list.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        
        mFullScreenView = findViewById(R.id.fullscreen_layout);
        mFullScreenView.setOnClickListener(this);
        mLastClickState = null;
        mLastClickView = null;
        mFavController = FavController.getInstance();
        
        findViewById(R.id.top_clean_btn).setOnClickListener(this);
        findViewById(R.id.top_cancel_btn).setOnClickListener(this);
        
        mEt = (EditText) findViewById(R.id.top_et);
        // Enter and search keys are consumed and do nothing, so they add no line break. Searching
        // happens only through the text watcher.
        mEt.setOnKeyListener(new View.OnKeyListener() {
            
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH;
                
            }
        });
        mEt.addTextChangedListener(mTextWatcher);
        
        initTransView();
        // Builds this screen's click trigger on top of preTriggerModel; every event sent from this
        // activity passes it.
        trigger = new ClickTriggerModel(SearchActivity.class.getName(), "语句搜索", null, null, preTriggerModel);
    }
    
    /**
     * Runs on every keystroke: it replaces mList with the controller's matches for this package,
     * and sends one search event per change. It assumes the application has a current package
     * item.
     */
    private void showSearchResult(String text) {
        mList = mSearchController.getSearch(mPkgId, text);
        if(mTransAble) {
            mSearchTransLayout.setVisibility(View.VISIBLE);
            mSearchTransHideLayout.setVisibility(View.GONE);
            // The prompt repeats the typed text; tapping it calls transSearchText through onClick.
            mSearchTransFrom.setText(String.format("在线翻译“%s”",text));
            mSearchTransFrom.setVisibility(View.VISIBLE);
            mSearchTransFromResult.setVisibility(View.GONE);
        }
        mListAdapter.notifyDataSetChanged();
        PkgModelItem item = VoiceGuideApplication.getInstance().getCurrentPkgItem();
        ClickEventController.sendSentenceSearchEvent(this, this.trigger, item.getName(), item.getLanId(), text);
    }
    
    /**
     * Toggles the favourite state of mLastClickState in the fav store, in the archive's in-memory
     * list and on the pressed icon. The event flag is read after the toggle: adding a favourite
     * sends -1, and removing one sends favFlag, 1.
     */
    private void favItem(ImageView v) {
        int favFlag = 1;
        if(mLastClickState.isCollection()) {
            mFavController.deleteFav(mLastClickState);
            mLastClickState.setCollection(false);
            // Matched by id: a favourite read back from t_fav is another object than the archive's.
            for (Statement fav : VoiceGuideApplication.getInstance().getmVoiceArchive().getFavList()) {
                if (fav.getId().equals(mLastClickState.getId())) {
                    // Removing from the LinkedList while a for-each is iterating it works only
                    // because the loop breaks at once, before the iterator advances again.
                    VoiceGuideApplication.getInstance().getmVoiceArchive().getFavList().remove(fav);
                    break;
                }
            }
            v.setImageResource(R.drawable.fav_disable);
        } else {
            mLastClickState.setCollection(true);
            mFavController.fav(mLastClickState,mLastClickState.getPkgId(),mLastClickState.getCatId());
            // addFirst puts the newest favourite at the head of the archive's list.
            VoiceGuideApplication.getInstance().getmVoiceArchive().getFavList().addFirst(mLastClickState);
            v.setImageResource(R.drawable.fav);
        }
        ClickEventController.sendSentenceFavEvent(this, this.trigger, "语句列表", VoiceGuideApplication.getInstance().getmVoiceArchive().getName(), mLastClickState.isCollection() ? -1 : favFlag, mLastClickState.getPkgId(), mLastClickState.getId());
        
    }
    
    /**
     * Copies the subject and the text of the last tapped statement, joined by one space, through
     * the older text ClipboardManager API.
     */
    private void copyText() {
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setText(mLastClickState.getSubject()+ " "+mLastClickState.getText());
        Toast.makeText(this, "已将语句复制到剪贴板", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Builds the share sheet for the last tapped statement, with an mp3 link built from its id.
     * The sheet's more options call back onCopy and onError(), and the platform results come back
     * through onComplete, onError and onCancel.
     */
    private void openMoreView() {
        Statement voice = mLastClickState;
        ShareModelItem share = new ShareModelItem();
        share.setTitle("#方言分享#/#外语分享#");
        share.setTitleUrl("http://mp3share.voiceshare.example/mp3/mvoice/" + voice.getId() + ".mp3");
        share.setText("我在@语音导游示例 听了一句好玩有用的句子--“" +voice.getSubject() + "”，可以听一下，真人朗读，你值得拥有！   http://mp3share.voiceshare.example/mp3/mvoice/" + voice.getId() + ".mp3");
        share.setWxUrl("http://mp3share.voiceshare.example/mp3/mvoice/" + voice.getId() + ".mp3");
        OnekeyShareVoiceGuide oks = new OnekeyShareVoiceGuide();
        ShareEvent.share(oks, this, share);
        oks.setMoreListener(this);
        oks.setCallback(this);
        oks.show(this);
    }
    
    /**
     * Back first leaves the full-screen view; only when that view is not showing does it close the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (mFullScreenView != null && mFullScreenView.isShown()) {
            hideFullScreenView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the statement full screen in landscape. The play and quit listeners are set again on
     * every call, because showTransFullScreenView rebinds the same two buttons.
     */
    private void showFullScreenView() {
        mFullScreenView.setVisibility(View.VISIBLE);
        voice = mLastClickState;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        TextView from = (TextView) mFullScreenView.findViewById(R.id.fullscreen_fromtv);
        from.setText(voice.getText());
        mFullScreenView.findViewById(R.id.fullscreen_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playVoice(true);
            }
        });
        mFullScreenView.findViewById(R.id.fullscreen_quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFullScreenView();
            }
        });
    }
    
    /**
     * Used for both list and translation full screen; it always goes back to portrait orientation.
     */
    private void hideFullScreenView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mFullScreenView.setVisibility(View.GONE);
    }
    
    /**
     * Plays mLastClickState and animates the play button in the full-screen view or in
     * mLastClickView. Any exception, such as a background that is not an AnimationDrawable, is
     * swallowed, and the play event is still sent.
     */
    private void playVoice(boolean fullscreen) {
        try {
            voice = mLastClickState;
            // A user recording takes precedence when present; otherwise the package's bundled mp3
            // under the mPkgId folder is played.
            if(voice.isUserOld() && (voice.getVoice() != null)) {
                business.playVoice(SearchActivity.this, voice.getVoice(), handler);
            } else {
                business.playVoice(SearchActivity.this, "/sdcard/mfo/voiceguide/pkg/" + mPkgId + "/files/" + voice.getMp3(), handler);
            }
            // Stops the animation from an earlier playback, which may be on another button, so
            // that two buttons do not animate at once.
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            if (fullscreen) {
                // The button's background is set to the speak drawable first, so that
                // getBackground below returns it as an AnimationDrawable.
                mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.speak);
            } else {
                mLastClickView.findViewById(R.id.play_btn).setBackgroundResource(R.drawable.speak);
            }
            animationDrawable = fullscreen ? (AnimationDrawable) mFullScreenView.findViewById(R.id.fullscreen_play_btn).getBackground() : (AnimationDrawable) mLastClickView.findViewById(R.id.play_btn).getBackground();
            // Both branches end with a looping animation started from its first frame. A running
            // one is stopped first, so it restarts rather than carrying on.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            } else {
                animationDrawable.setOneShot(false);
                animationDrawable.start();
            }
        } catch(Exception e) {
        	
        }
        ClickEventController.sendSentencePlayEvent(this, this.trigger, "语句列表", VoiceGuideApplication.getInstance().getmVoiceArchive().getName(), mLastClickState.getPkgId(), mLastClickState.getId());
    }
    
    /**
     * Shows the translated text full screen. Its play button goes through onClick with
     * mSearchTransPlay, so it uses the same fetch-then-play path as the panel button.
     */
    private void showTransFullScreenView() {
        mFullScreenView.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        TextView from = (TextView) mFullScreenView.findViewById(R.id.fullscreen_fromtv);
        from.setText(mSearchTransTo.getText());
        mFullScreenView.findViewById(R.id.fullscreen_play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.onClick(mSearchTransPlay);
            }
        });
        mFullScreenView.findViewById(R.id.fullscreen_quit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFullScreenView();
            }
        });
    }

    /**
     * Handles the clear and cancel buttons and the translation panel's prompt, full-screen and
     * play controls.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.top_clean_btn) {
            mEt.setText("");
        } else if(v.getId() == R.id.search_trans_from_tv) {
            // An expanded result row is collapsed before translating, so the list and the
            // translation result are not both open.
            if(mLastClickState != null && mLastClickView != null) {
                mLastClickView.findViewById(R.id.hide_layout).setVisibility(View.GONE);
                mExpand = false;
            }
            transSearchText();
        } else if(v.getId() == R.id.search_trans_fullscreen_btn) {
            showTransFullScreenView();
        } else if(v.getId() == R.id.search_trans_play_btn) {
            // Translated audio is fetched once per translation. Later taps play it at once, and
            // the first tap shows the dialog and fetches it off the main thread.
            if(speakDownedFlag) {
                playTrans(mFullScreenView.isShown());
            } else {
                mProgressDialog.setMessage(getString(R.string.getting_audio));
                try {
                    mProgressDialog.show();
                } catch(Exception e){
                	
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the worker thread. The completion message below is sent even
                            // when speak throws, so transhandler always dismisses the dialog and
                            // calls playTrans.
                            speakDownedFlag = TransPage.speak(transResultitem.getSpeak());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        transhandler.sendEmptyMessage(GET_SPEAK_COMPLETE);
                    }
                }.start();
            }
        } else if(v.getId() == R.id.top_cancel_btn) {
            finish();
        }
    }
    
    /**
     * Stops any playback still running when the screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        business.stopPlay();
    }
    
    /**
     * Handles translated-audio messages on the main thread. SPEAK_COMPLETE resets the play button
     * of whichever view, full screen or panel, is showing now, and GET_SPEAK_COMPLETE ends the
     * fetch dialog and starts playback.
     */
    Handler transhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SPEAK_COMPLETE) {
                if(mFullScreenView.isShown()) {
                    mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.voice_play);
                } else {
                    mSearchTransPlay.setBackgroundResource(R.drawable.voice_play);
                }
                animationDrawable.setOneShot(true);
            } else if(msg.what == GET_SPEAK_COMPLETE) {
                try{ mProgressDialog.dismiss(); } catch (Exception e) {};
                playTrans(mFullScreenView.isShown());
            }   
        }
    };
    
    /**
     * Handles the end of statement playback. Both the full-screen and the list play buttons are
     * reset, because either one may have started it; mLastClickView must be non-null here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == SPEAK_COMPLETE) {
                animationDrawable.setOneShot(true);
                View fullScreenPlayBtn = mFullScreenView.findViewById(R.id.fullscreen_play_btn);
                View listPlayBtn = mLastClickView.findViewById(R.id.play_btn);
                if (fullScreenPlayBtn != null) {
                    fullScreenPlayBtn.setBackgroundResource(R.drawable.voice_play);
                }
                if(listPlayBtn != null) {
                    listPlayBtn.setBackgroundResource(R.drawable.voice_play);
                }
            }   
        }
    };
    
    //负责在线翻译的初始化
    private void initTransView() {
        String[] languagePkgKey = getResources().getStringArray(R.array.languagePkgKey);
        for (int i = 0 ; i < languagePkgKey.length; i++) {
            if (languagePkgKey[i].equals(mPkgId)) {
                if(i == 0) {
                    transFrom = 3;
                    transTo = 0;
                } else {
                    transFrom = 0;
                    transTo = i;
                }
                mTransAble = true;  //当前应该的包详情应该可以显示出来翻译功能
                break;
            } else {
            	// Comma-separated entries list several packages that share the same language pair.
            	if(languagePkgKey[i].contains(",")) {
            		String[] pkgArray = languagePkgKey[i].split(",");
            		for(int j = 0 ;j < pkgArray.length; j++) {
            			if(pkgArray[j].equals(mPkgId)) {
            				if(i == 0) {
                                transFrom = 3;
                                transTo = 0;
                            } else {
                                transFrom = 0;
                                transTo = i;
                            }
                            mTransAble = true;  //当前应该的包详情应该可以显示出来翻译功能
            				// This break leaves only the inner loop, so the outer scan goes on,
            				// and a later entry that also lists mPkgId overwrites transFrom and
            				// transTo.
            				break;
            			}
            		}
            	}
            }
        }
        // Translation views are looked up only here. When translation is off they stay null, so
        // their other uses sit behind mTransAble or behind listeners set in this block.
        if(mTransAble) {
            Language[] googlelanguage =  Language.values();
            for(int i = 0 ; i <googlelanguage.length; i++)
                languageTag.put(googlelanguage[i].name(), googlelanguage[i]);
            getResources().getStringArray(R.array.language);
            languageKey = getResources().getStringArray(R.array.languageKey);
            mSearchTransLayout = (LinearLayout)findViewById(R.id.search_trans_layout);
            mSearchTransHideLayout = (LinearLayout) findViewById(R.id.search_trans_hide_layout);
            mSearchTransFrom = (TextView)findViewById(R.id.search_trans_from_tv);
            mSearchTransFrom.setOnClickListener(this);
            mSearchTransFromResult = (TextView)findViewById(R.id.search_trans_from_tv_result);
            mSearchTransTo = (TextView)findViewById(R.id.search_trans_to_tv);
            mSearchTransFullScreen = (ImageView)findViewById(R.id.search_trans_fullscreen_btn);
            mSearchTransFullScreen.setOnClickListener(this);
            mSearchTransPlay = (TextView)findViewById(R.id.search_trans_play_btn);
            mSearchTransPlay.setOnClickListener(this);
            mProgressDialog = new TransProgressDialog(this);
            // createDialog returns the dialog that is kept; the first instance only serves to
            // build it.
            mProgressDialog = mProgressDialog.createDialog(this ,getString(R.string.transing));
        }
    }
    
    /**
     * Clears the last result and the audio flags, hides the keyboard, then sends the typed text
     * for translation. Without a network or with empty text it shows a Toast and sends nothing.
     */
    private void transSearchText() {
        speakFlag = false;
        speakDownedFlag = false;
        mSearchTransPlay.setVisibility(View.GONE);
        mSearchTransTo.setText("");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        Boolean netStatus = NetStatusHelper.checkNetwork(this); //check网络连接 
        if(!netStatus) {
            Toast.makeText(this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        } else {
            // Newlines become spaces, so multi-line input is sent as one line.
            String text =  mEt.getText().toString().replace("\n", " ");
            if(text == null || text.equals("")) {
                Toast.makeText(this, R.string.notranstext, Toast.LENGTH_SHORT).show();
            }
            else {
                mProgressDialog.setMessage(getString(R.string.transing));
                try{ mProgressDialog.show();} catch(Exception e) {};
                // The request runs asynchronously, and its result arrives in
                // handleDataRequestTaskMessage through mDataRequestHandler.
                RequestController.requestData(new TransRequestModel(text,languageTag.get(languageKey[transFrom]).toString(),languageTag.get(languageKey[transTo]).toString()), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
                ClickEventController.sendSentenceTransEvent(this, this.trigger, languageKey[transFrom], languageKey[transTo], text);
            }
        }
    }
    /**
     * Starts the looping animation on the full-screen or panel play button, then plays the bytes
     * of trans.cache from the cache folder; the end of playback comes back to transhandler. A
     * failure to read or play is only printed.
     */
    private void playTrans(boolean fullScreen){
        if(fullScreen) {
            mFullScreenView.findViewById(R.id.fullscreen_play_btn).setBackgroundResource(R.drawable.speak);
            animationDrawable = (AnimationDrawable) mFullScreenView.findViewById(R.id.fullscreen_play_btn).getBackground();
        } else {
            mSearchTransPlay.setBackgroundResource(R.drawable.speak);
            animationDrawable = (AnimationDrawable) mSearchTransPlay.getBackground();
        }
        if(animationDrawable.isRunning() ) {
            animationDrawable.stop();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else {
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
        
        try {
            business.playVoice(SearchActivity.this,FileHandler.getBytesFromFile(new File("/sdcard/mfo/voiceguide/cache","trans.cache")),transhandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Reacts only to translation requests, after the base class has handled the message.
     */
    @Override
    protected void handleDataRequestTaskMessage(final int status, final DataRequestTask task) {
        super.handleDataRequestTaskMessage(status, task);
        RequestModel model = task.getModel();
        if (model instanceof TransRequestModel) {
            switch (status) {
            // A failed or canceled request (3, 4) only takes the progress dialog away.
            case DataRequestEngine.REQUEST_SUCCESS:
                if(MfwCommon.DEBUG) MfwLog.d("VoiveGuide_searchtrans","handleDataRequestTaskMessage new String(task.getResponse())-->>"+new String(task.getResponse()));
                try {
                    // The response bytes are decoded as UTF-8 before parsing. Any exception here,
                    // including from the view updates below, is swallowed and leaves the panel
                    // unchanged; the progress dialog is gone first.
                    try{mProgressDialog.dismiss(); } catch(Exception e) {};
                    model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                    transResultitem = ((TransRequestModel)model).getmItem();
                    // The panel is updated only for a non-empty translation; otherwise it keeps
                    // showing the prompt.
                    if(transResultitem != null && !TextUtils.isEmpty(transResultitem.getText())) {
                        translatedText = transResultitem.getText();
                        mSearchTransHideLayout.setVisibility(View.VISIBLE);
                        mSearchTransTo.setText(translatedText);
                        mSearchTransFrom.setVisibility(View.GONE);
                        mSearchTransFromResult.setVisibility(View.VISIBLE);
                        // The original line shows the field's text when the response arrives,
                        // which may differ from the text that was sent.
                        mSearchTransFromResult.setText(mEt.getText().toString());
                        
                        //判断文字是否有播放语音
                        if(TextUtils.isEmpty(transResultitem.getSpeak())){
                                // Without speech data both play buttons are hidden, so the fetch
                                // path in onClick cannot be reached for this result.
                                mSearchTransPlay.setVisibility(View.GONE);
                                mFullScreenView.findViewById(R.id.fullscreen_play_btn).setVisibility(View.GONE);
                        } else {
                                mSearchTransPlay.setVisibility(View.VISIBLE);
                                mFullScreenView.findViewById(R.id.fullscreen_play_btn).setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case DataRequestEngine.REQUEST_FAILURE:
            case DataRequestEngine.REQUEST_CANCEL:
                try{mProgressDialog.dismiss(); } catch(Exception e) {};
                break;
            default:
                break;
            }
        }
    }
    /**
     * Share-sheet "more" callback: copies the last tapped statement.
     */
    @Override
    public void onCopy() {
        copyText();
        
    }
    @Override
    public void onError() {
        CorrectErrorActivity.open(this, mLastClickState, mLastClickState.getPkgId(), mLastClickState.getCatId());
    }
    
    /**
     * Each share result is posted to mWeiboActionHandler, so the event and the Toast run on the
     * activity's main thread.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        Message msg = new Message();
        msg.what = MSG_OK;
        msg.obj = platform;
        mWeiboActionHandler.sendMessage(msg);
        
    }
    
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        msg.what = MSG_ERROR;
        msg.obj = platform;
        mWeiboActionHandler.sendMessage(msg);
    }
    
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.what = MSG_CANCEL;
        msg.obj = platform;    
        mWeiboActionHandler.sendMessage(msg);
    }
    
    /**
     * Sends a share event labelled cancel, failure or success for mLastClickState and shows a
     * matching Toast. Any exception, such as a missing package item, is swallowed.
     */
    private Handler mWeiboActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                PkgModelItem item = VoiceGuideApplication.getInstance().getCurrentPkgItem();
                Platform platform = (Platform) msg.obj;
                switch (msg.what) {
                    case MSG_CANCEL: {
                        ClickEventController.sendSentenceShareEvent(SearchActivity.this, trigger, "语句搜索", item.getName(), platform.getName(), "取消", item.getLanId(), mLastClickState.getId());
                        Toast.makeText(SearchActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                        break;
                    case MSG_ERROR: {
                        ClickEventController.sendSentenceShareEvent(SearchActivity.this, trigger, "语句搜索", item.getName(), platform.getName(), "失败", item.getLanId(), mLastClickState.getId());
                        Toast.makeText(SearchActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                        break;
                    case MSG_OK: {
                        ClickEventController.sendSentenceShareEvent(SearchActivity.this, trigger, "语句搜索", item.getName(), platform.getName(), "成功", item.getLanId(), mLastClickState.getId());
                        Toast.makeText(SearchActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    
}
