/*
 * Runs a translation screen: the user types or dictates text, picks source and target languages in
 * two spinners whose positions persist in the "app_setting" preferences, and submits. trans()
 * sends an HTTP request, and the reply is handled in handleDataRequestTaskMessage, which shows the
 * text, decides whether the speak button appears and stores a cache record. Tapping speak
 * downloads audio on a worker thread; the handler's GET_SPEAK_COMPLETE branch then plays the file
 * trans.cache and rewrites the cache record with the voice bytes. The result, the current cache
 * record and its time key, and the two speak flags are shared across these steps, and trans()
 * resets them. A long press on the result offers a copy popup.
 */
package com.calterio.voiceguide.ui.translate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.translate.Language;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.model.RequestModel;
import com.calterio.base.utils.MfwLog;
import com.calterio.voiceguide.Config;
import com.calterio.voiceguide.R;
import com.calterio.voiceguide.business.VoiceGuideBusiness;
import com.calterio.voiceguide.clickevents.ClickEventController;
import com.calterio.voiceguide.data.request.RequestController;
import com.calterio.voiceguide.data.request.model.TransRequestModel;
import com.calterio.voiceguide.data.response.TransModelItem;
import com.calterio.voiceguide.db.DBTranslateCache;
import com.calterio.voiceguide.db.TransCacheInfo;
import com.calterio.voiceguide.main.VoiceGuideBaseFragment;
import com.calterio.voiceguide.ui.widget.TransProgressDialog;
import com.calterio.voiceguide.utility.file.FileHandler;
import com.calterio.voiceguide.utility.helper.JsonParser;
import com.calterio.voiceguide.utility.helper.NetStatusHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own click, key, long-click and source-spinner listener, so onClick tells
 * views apart by comparing the view against the fields.
 */
public class TransFragment extends VoiceGuideBaseFragment implements OnClickListener, OnKeyListener, OnLongClickListener, OnItemSelectedListener {
    /**
     * Assigned in init() from the inflated layout and exposed statically, so it is null until
     * init() has run.
     */
    public static View titleView;
    private ImageButton transHistory, speak, speakWrite, alter;
    private Button submit;
    private EditText transtext;
    private TextView transresult;
    private LinearLayout speakLayout;
    private PopupWindow mPopupWindow;
    private Spinner transfrom, transto;

    /**
     * Read only by the TRANSLATE_COMPLETE branch to choose whether the speak button shows; trans()
     * clears it.
     */
    private boolean speakFlag;

    /**
     * Display names from R.array.language, in spinner order; both spinners share this list through
     * one adapter.
     */
    private List<String> list;
    private ArrayAdapter adapter;
    /**
     * Parallel to list: a spinner position indexes this array, and the key found is looked up in
     * languageTag, so each key must equal a Language constant name.
     */
    private String[] languageKey;
    /**
     * Maps each Language constant's name() to the constant, filled once in init().
     */
    private Map<String, Language> languageTag = new HashMap<String, Language>();

    private SharedPreferences pre;

    /**
     * Latest translated string; it is written into each new cache record.
     */
    private String translatedText;
    /**
     * Creation time in milliseconds, as a string, of the last saved cache record;
     * saveTransCacheVoice deletes that record by this key.
     */
    private String transTime;

    /**
     * Parsed reply of the last successful request; its speak value is what the speak button
     * downloads.
     */
    private TransModelItem transResultitem;
    /**
     * The record last inserted by saveTransCacheText, kept so the voice can be added to the same
     * fields later.
     */
    private TransCacheInfo transInfo;

    /**
     * True once audio for the current result has been downloaded, so later taps replay trans.cache
     * without fetching again; trans() clears it.
     */
    private boolean speakDownedFlag;

    /**
     * The speak button's frame animation, taken from its background in play(); it stays null until
     * the first play.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Message codes for handler; only SPEAK_COMPLETE and GET_SPEAK_COMPLETE are sent in the shown
     * code.
     */
    private static final int TRANSLATE_COMPLETE = 0;
    private static final int SPEAK_COMPLETE = 1;
    private static final int GET_SPEAK_COMPLETE = 2;

    private VoiceGuideBusiness business;
    private TransProgressDialog mProgressDialog = null;// 加载动画Dialog

    /**
     * 语音听写UI。
     */
    private RecognizerDialog iatDialog;
    /**
     * Preferences file named after the package; it supplies the dictation engine and sample rate
     * settings.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Text captured at long press, used later by the popup's confirm button.
     */
    private String copyText;


    /**
     * A Handler made with no Looper argument runs on the thread that built the fragment, so the
     * worker thread's results are applied to views here.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == TRANSLATE_COMPLETE) {

                try {
                    mProgressDialog.dismiss();
                } catch (Exception e) {
                }
                if (translatedText != null) {

                    // Strips a wrapper from the text: for ["hello"] the last quote is at 7, and
                    // substring(2, 7) gives hello; without a quote the text is kept as is.
                    int index = translatedText.lastIndexOf("\"");

                    translatedText = index < 0 ? translatedText : translatedText.substring(2, index);
                    transresult.setText(translatedText);
                    if (speakFlag) {
                        speak.setVisibility(View.VISIBLE);
                        //play/stop animation
                        animationDrawable.setOneShot(true);
                    } else
                        speak.setVisibility(View.GONE);
                    saveTransCacheText();
                }
            } else if (msg.what == SPEAK_COMPLETE) {
                //play/stop animation
                speak.setBackgroundResource(R.drawable.voice_play);
                // With one-shot set, the running animation finishes its current cycle and then
                // stops instead of looping.
                animationDrawable.setOneShot(true);
            } else if (msg.what == GET_SPEAK_COMPLETE) {
                try {
                    mProgressDialog.dismiss();
                } catch (Exception ex) {
                }
                // Only audio fetched for this result is played and saved; trans.cache may still
                // hold the previous translation's.
                if (speakDownedFlag) {
                    play();
                    saveTransCacheVoice();
                }

            }
        }
    };

    /**
     * Creates the shared instance on the first call and returns it afterwards; the null check is
     * unsynchronized, so calls belong on one thread.
     */
    public static TransFragment getInstance() {
        if (mTransFragment == null)
            mTransFragment = new TransFragment();
        return mTransFragment;
    }

    private static TransFragment mTransFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_translate;
    }

    /**
     * Binds every view to this fragment, builds the language lookup and spinner adapter, restores
     * both spinner positions before attaching their listeners, and prepares the progress dialog,
     * the toast and the speech utility.
     */
    @Override
    protected void init() {
        titleView = view
                .findViewById(R.id.view_title_bar);
        business = new VoiceGuideBusiness();
        transHistory = (ImageButton) view.findViewById(R.id.trans_history);
        transHistory.setOnClickListener(this);
        transtext = (EditText) view.findViewById(R.id.trans_text);
        transtext.setOnKeyListener(this);
        transresult = (TextView) view.findViewById(R.id.trans_result);

        transresult.setOnLongClickListener(this);
        transfrom = (Spinner) view.findViewById(R.id.translate_main_from);
        transto = (Spinner) view.findViewById(R.id.translate_main_to);
        alter = (ImageButton) view.findViewById(R.id.translate_main_alter);
        alter.setOnClickListener(this);
        submit = (Button) view.findViewById(R.id.trans_submit);
        submit.setOnClickListener(this);
        speak = (ImageButton) view.findViewById(R.id.trans_speak);
        speakLayout = (LinearLayout) view.findViewById(R.id.trans_speak_layout);
        speakLayout.setOnClickListener(this);
        speak.setOnClickListener(this);

        speakWrite = (ImageButton) view.findViewById(R.id.speak_write);
        speakWrite.setOnClickListener(this);

        // Indexes every Language constant by its name() so a string key from languageKey can be
        // turned into a constant.
        Language googlelanguage[] = Language.values();
        for (int i = 0; i < googlelanguage.length; i++)
            languageTag.put(googlelanguage[i].name(), googlelanguage[i]);
        String[] language = view.getResources().getStringArray(R.array.language);
        list = new ArrayList<String>();
        for (int i = 0; i < language.length; i++)
            list.add(language[i]);//动态加载数组，列表
        languageKey = view.getResources().getStringArray(R.array.languageKey);
        adapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pre = activity.getSharedPreferences("app_setting", Activity.MODE_PRIVATE);
        transfrom.setAdapter(adapter);
        transto.setAdapter(adapter);
        transfrom.setPromptId(R.string.trans_pro_tile);
        transto.setPromptId(R.string.trans_pro_tile);
        // Default positions are 0 for the source and 3 for the target when nothing was saved yet.
        int transFrom = pre.getInt("transFrom", 0);
        transfrom.setSelection(transFrom);
        int transTo = pre.getInt("transTo", 3);
        transto.setSelection(transTo);
        transfrom.setOnItemSelectedListener(this);
        // The target spinner saves its own position under "transTo"; the source spinner uses
        // onItemSelected below for "transFrom".
        transto.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                Editor editor = pre.edit();
                editor.putInt("transTo", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        mProgressDialog = new TransProgressDialog(activity);
        // createDialog returns the dialog that is actually used, replacing the instance made on
        // the previous line.
        mProgressDialog = mProgressDialog.createDialog(activity,getString(R.string.getting_audio));
        mToast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        mSharedPreferences = activity.getSharedPreferences(activity.getPackageName(),
                Activity.MODE_PRIVATE);

        // 初始化识别对象
        SpeechUtility.createUtility(activity, "appid=" + getString(R.string.app_id));
    }

    /**
     * The branches check distinct views, so at most one acts per click even though they are
     * separate if statements.
     */
    @Override
    public void onClick(View v) {

        // The input is cleared first because dictation results are appended to it.
        if (v == speakWrite) {
            transtext.setText("");
            showIatDialog();
        } else if (v == transHistory) {
            // Hides the keyboard before the history panel opens over the screen.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            TransHistoryPanel.open(activity,trigger);
        }
        if (v == submit) {
            trans();
        }
        if ((v == speakLayout || v == speak)) {
            // A result whose audio is already downloaded is replayed from trans.cache at once.
            if (speakDownedFlag) {
                play();
            } else {
                mProgressDialog.setMessage(getString(R.string.getting_audio));
                try {
                    mProgressDialog.show();
                } catch (Exception e) {

                }
                // The download runs off the main thread; if it throws, speakDownedFlag keeps its
                // previous value, which is false after trans().
                new Thread() {
                    public void run() {
                        try {

                            speakDownedFlag = TransPage.speak(transResultitem.getSpeak());


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // This is posted even when the download throws, so the dialog always
                        // closes; playback and the voice save then run only after a download.
                        handler.sendEmptyMessage(GET_SPEAK_COMPLETE);
                    }

                }.start();
            }
        }

        // Swaps the two spinner positions, e.g. from 0 and to 3 become from 3 and to 0; each
        // setSelection can also trigger that spinner's listener, which saves the new position.
        if (v == alter) {
            int fromPosition = transfrom.getSelectedItemPosition();
            transfrom.setSelection(transto.getSelectedItemPosition());
            transto.setSelection(fromPosition);
            String selectText1 = (String) transfrom.getSelectedItem();
            String selectText2 = (String) transto.getSelectedItem();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 播放动画的时候退出app则释放资源
     */
    @Override
    public void onPause() {
        // Stops the animation and playback when the screen leaves the foreground and restores the
        // idle icon.
        if (animationDrawable != null && animationDrawable.isRunning())
            animationDrawable.stop();
        business.stopPlay();
        speak.setBackgroundResource(R.drawable.play);
        super.onPause();
    }

    /**
     * Switches the speak button to its animated background, starts it looping, then hands the
     * cached audio bytes and handler to business.playVoice.
     */
    private void play() {
        speak.setBackgroundResource(R.drawable.speak);
        // The cast requires R.drawable.speak to be a frame animation drawable.
        animationDrawable = (AnimationDrawable) speak.getBackground();
        // A running animation is stopped and started again, so each play begins at the first
        // frame.
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        } else {
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }


        try {

            // Reads the same fixed file that getCacheVoice reads and that the speak download
            // produces.
            business.playVoice(activity, FileHandler.getBytesFromFile(new File("/sdcard/mfo/voiceguide/cache", "trans.cache")), handler);

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing plays, so the looping animation is ended here.
            handler.sendEmptyMessage(SPEAK_COMPLETE);
        }
    }

    /**
     * Only replies to a TransRequestModel are handled; other models pass only to the base
     * implementation.
     */
    @Override
    protected void handleDataRequestTaskMessage(int status, DataRequestTask task) {
        super.handleDataRequestTaskMessage(status, task);
        RequestModel model = task.getModel();
        if (model instanceof TransRequestModel) {
            switch (status) {
                case DataRequestEngine.REQUEST_SUCCESS: {
                    if (MfwCommon.DEBUG)
                        MfwLog.d("RoadBookCover", "handleDataRequestTaskMessage new String(task.getResponse())-->>" + new String(task.getResponse()));
                    try {
                        // The body is decoded as UTF-8 before parsing; any parse or decoding
                        // exception lands in the catch below, which only closes the dialog.
                        model.parseJson(new String(task.getResponse(), "UTF-8"), task);
                        transResultitem = ((TransRequestModel) model).getmItem();

                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {

                        }
                        // A missing item or empty text leaves the result blank and the speak
                        // button hidden, as trans() left them, and nothing is cached.
                        if (transResultitem != null && !TextUtils.isEmpty(transResultitem.getText())) {
                            translatedText = transResultitem.getText();
                            transresult.setText(translatedText);
                            // The speak button appears only when the reply carries a speak value
                            // to download.
                            if (TextUtils.isEmpty(transResultitem.getSpeak()))
                                speak.setVisibility(View.GONE);
                            else
                                speak.setVisibility(View.VISIBLE);
                            saveTransCacheText();
                        }
                    } catch (Exception ex) {
                        try {
                            mProgressDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                    break;
                }

                // A failed request only closes the progress dialog; no message is shown.
                case DataRequestEngine.REQUEST_FAILURE: {
                    try {
                        mProgressDialog.dismiss();
                    } catch (Exception e) {

                    }
                    break;
                }

            }

        }

    }

    @Override
    public String getPageName() {
        // Fixed page name returned to callers of getPageName.
        return "在线翻译";
    }

    /**
     * Saves the source spinner's position; commit() writes synchronously so the choice survives a
     * restart.
     */
    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                               long arg3) {
        Editor editor = pre.edit();
        editor.putInt("transFrom", position);
        editor.commit();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    /**
     * Returns the bytes of trans.cache, or null if reading fails.
     */
    private byte[] getCacheVoice() {
        File voiceFile = new File("/sdcard/mfo/voiceguide/cache", "trans.cache");
        byte[] voice = null;
        try {
            voice = FileHandler.readRawDataFromFile(voiceFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return voice;
    }

    /**
     * Inserts a new cache record keyed by the current time, with the spinner names, the input text
     * and the result but no voice, and keeps it in transInfo for a later voice update.
     */
    private void saveTransCacheText() {
        DBTranslateCache cacheDB = new DBTranslateCache();
        cacheDB.createDb();
        TransCacheInfo info = transInfo = new TransCacheInfo();
        transTime = String.valueOf(System.currentTimeMillis());
        info.setTime(transTime);
        info.setFromlan(transfrom.getSelectedItem().toString());
        info.setTolan(transto.getSelectedItem().toString());
        info.setContent(transtext.getText().toString());
        info.setResult(translatedText);
        info.setVoice(null);
        cacheDB.insertTransInfo(info);

    }

    private void saveTransCacheVoice() {
        DBTranslateCache cacheDB = new DBTranslateCache();
        cacheDB.createDb();
        // This replaces the record saveTransCacheText stored (same time, languages, text and
        // result) by one with the voice. It must therefore run after a text save.
        transInfo.setVoice(getCacheVoice());
        // Removes the voiceless record by its time key before inserting the same record with the
        // voice.
        cacheDB.deleteTransInfo(transTime);
        cacheDB.insertTransInfo(transInfo);
    }

    /**
     * Only the Enter key-down starts a translation and is consumed, so no newline reaches the
     * field; other keys, including the Enter key-up, return false.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_ENTER) {
            trans();
            return true;
        }
        return false;
    }

    /**
     * Clears the previous result, speak flags and speak button first, so a tap cannot play audio
     * that belongs to an older translation.
     */
    private void trans() {
        speakFlag = false;
        speakDownedFlag = false;

        speak.setVisibility(View.GONE);
        transresult.setText("");

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(transtext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Without network only a toast is shown and no request is sent.
        Boolean mNetStatus = NetStatusHelper.checkNetwork(activity);
        String sentence;

        if (!mNetStatus) {
            Toast.makeText(activity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        } else {
            // Newlines become spaces, so "a\nb" is sent as "a b"; an empty string is rejected,
            // while whitespace-only text is still sent.
            sentence = transtext.getText().toString().replace("\n", " ");// 获取并替换换行符
            if (sentence == null || sentence.equals("")) {
                Toast.makeText(activity, R.string.notranstext, Toast.LENGTH_SHORT).show();
            } else {
                mProgressDialog.setMessage(activity.getString(R.string.transing));
                try {
                    mProgressDialog.show();
                } catch (Exception e) {
                }
                // Each spinner position selects a key from languageKey, which languageTag turns
                // into a Language constant whose string form goes into the request.
                RequestController.requestData(new TransRequestModel(sentence, (languageTag.get(languageKey[transfrom.getSelectedItemPosition()])).toString()
                        , (languageTag.get(languageKey[transto.getSelectedItemPosition()])).toString()), RequestController.REQUESTTYPE_HTTP, mDataRequestHandler);
                // Records the chosen language keys and the sentence through ClickEventController.
                ClickEventController.sendSentenceTransEvent(activity,trigger,languageKey[transfrom.getSelectedItemPosition()], languageKey[transto.getSelectedItemPosition()], sentence);
            }
        }
    }


    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        // A non-success code from the speech engine's start-up is shown to the user with its code.
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败,错误码：" + code);
            }
        }
    };

    /**
     * 显示语音的界面
     */
    public void showIatDialog() {

        // 初始化听写Dialog
        iatDialog = new RecognizerDialog(activity, mInitListener);

        // The engine name from preferences becomes the recognizer's DOMAIN parameter.
        String engine = mSharedPreferences.getString(
                getString(R.string.preference_key_iat_engine),
                getString(R.string.preference_default_iat_engine));

        // Clearing CLOUD_GRAMMAR leaves recognition to the chosen domain.
        iatDialog.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        iatDialog.setParameter(SpeechConstant.DOMAIN, engine);

        // 设置录音采样率参数
        if (mSharedPreferences.getString(getString(R.string.preference_key_iat_rate),
                getString(R.string.preference_default_iat_rate)).equals("rate8k")) {
            // Only the stored value "rate8k" selects 8000 Hz; any other value gives 16000 Hz.
            iatDialog.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
        } else {
            iatDialog.setParameter(SpeechConstant.SAMPLE_RATE, "16000");
        }
        // 设置听写Dialog的结果监听器
        iatDialog.setListener(recognizerDialogListener);
        // 显示听写Dialog
        iatDialog.show();
        showTip(getString(R.string.text_iat_begin));
    }

    /**
     * 听写Dialog监听器。
     */
    RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        // Each result chunk is appended, whether or not it is the last, and the cursor is moved to
        // the end of the text.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());

            transtext.append(text);
            transtext.setSelection(transtext.length());

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
        }

    };

    /**
     * One reused toast, so a new tip replaces the text of the one showing.
     */
    private Toast mToast;

    /**
     * Empty or null tips are ignored.
     */
    private void showTip(String str) {
        if (!TextUtils.isEmpty(str)) {
            mToast.setText(str);
            mToast.show();
        }
    }

    /**
     * Returns false, so the long press is not marked as consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        LongclickForCopy(view);
        return false;
    }

    /**
     * Shows the copy popup only when the pressed text, trimmed, is non-empty; offsets scale by
     * Config._Density, so at density 2 the popup sits 40 px right and its measured height plus 66
     * px above the view's bottom.
     */
    public void LongclickForCopy(View view) {
        copyText = ((TextView) view).getText().toString().trim();
        if (!TextUtils.isEmpty(copyText)) {
            getPopupWindowInstance();
            // measure(0, 0) uses unspecified specs, giving a measured height for the offset
            // calculation.
            view.measure(0, 0);
            mPopupWindow.showAsDropDown(view, (int) (20 * Config._Density), -view.getMeasuredHeight() - (int) (33 * Config._Density));

        }
    }

    /**
     * 复制到粘贴板
     *
     * @param string
     */
    @SuppressWarnings("deprecation")
    public void copy(String string, Context context) {// 复制的方法
        // Uses the older android.text ClipboardManager, and trims the text again before copying.
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(string.trim());
        Toast.makeText(activity, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化PopupWindow
     */

    private void getPopupWindowInstance() {
        // The popup is built once and reused for every later long press.
        if (null == mPopupWindow) {
            initPopuptWindow();
        }
    }

    /**
     * pop清除
     */
    private void clearPopupWindowInstance() {
        // Dismisses the popup but keeps the instance for reuse.
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Builds a 140 by 40 dp popup whose confirm button copies copyText and whose cancel button
     * only dismisses it.
     */
    private void initPopuptWindow() {

        View popupView = LayoutInflater.from(activity).inflate(R.layout.copy_popup_window, null);
        TextView copyConfirm = (TextView) popupView.findViewById(R.id.copy_confirm);
        TextView copyCancel = (TextView) popupView.findViewById(R.id.copy_cancel);

        copyConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 确认
                copy(copyText, activity);
                clearPopupWindowInstance();
            }
        });
        copyCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消
                clearPopupWindowInstance();
            }
        });

        mPopupWindow = new PopupWindow(popupView);
        mPopupWindow.setHeight((int) (40 * Config._Density));
        mPopupWindow.setWidth((int) (140 * Config._Density));
        // A transparent background drawable is set because PopupWindow dismisses on outside
        // touches only when it has a background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }


}
