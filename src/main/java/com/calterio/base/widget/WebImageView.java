/*
 * An ImageView subclass that loads a bitmap for a url or local path through DataRequestEngine and
 * shows it through a FadeDrawable that init installs. Each load first passes checkRequestValid,
 * which skips repeats, cancels the previous task, marks the view as loading and shows the default
 * bitmap. A cache-file task is then queued, and mHandler turns a missing cache result into an HTTP
 * task, or into a local-file task for local thumbnails. Callbacks act only when the task tag
 * equals the current mUrl, so replies for a replaced url are dropped. Placeholder bitmaps are
 * decoded once per resource id into a static table shared by every instance.
 */
package com.calterio.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calterio.base.R;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpImageRequestTask;
import com.calterio.base.engine.DataRequestTask.ImageFileRequestTask;
import com.calterio.base.utils.MfwLog;

import java.util.Hashtable;
import java.util.Random;

public class WebImageView extends ImageView {

    public static final String TAG = WebImageView.class.getSimpleName();
    public static final int STATE_LOADING = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;

    public static final int D_FIT_XY = 1;
    public static final int D_CENTER = 2;

    /**
     * -1 until the first request; afterwards one of STATE_LOADING, STATE_SUCCESS or STATE_FAILED,
     * which checkRequestValid uses to tell an in-flight request from a finished one.
     */
    private int mRequestState = -1;
    /**
     * Shared by all instances and keyed by drawable resource id, so a placeholder is decoded once
     * and getDefaultBitmap returns the same object each time; setImageBitmap relies on that
     * identity.
     */
    protected static Hashtable<Integer, Bitmap> defaultBitmaps = new Hashtable<Integer, Bitmap>();

    protected Bitmap mBitmap;
    private String mUrl;
    /**
     * Size bound handed to every task factory; it applies to requests made after it is set.
     */
    protected int mMaxSize = 1280;

    /**
     * Width divided by height; the XML default of -1 leaves measuring to ImageView.
     */
    private float ratio;

    /**
     * True derives height from the measured width, false derives width from the measured height.
     */
    private boolean baseWidth = true;
    private int defaultBitId = 0;

    protected int mRadiusPx = 20;
    private boolean needMatchParent = false;
    /**
     * Remembers whether the last load was local-only, so that reattaching repeats the same kind of
     * request.
     */
    private boolean doNotLoadWebImage = false;
    private boolean needFadeIn;
    private boolean densityScale = false;
    /**
     * Set on detach and cleared on the next attach, so onAttached reloads only after a real
     * detach.
     */
    private boolean detached;
    private boolean hasCustomDrawable = false;

    private ImageSuccessListener mImageSuccessListener;
    private OnDrawBitmapListener mOnDrawBitmapListener;

    private OnImageLoadListener mOnImageLoadListener;
    private int defaultBitmapScaleType = D_FIT_XY;

    /**
     * When true, a failed cache lookup is retried as a local file rather than over HTTP.
     */
    private boolean mIsLocalThumbImage;

    private int width;
    private int height;

    private boolean autoRecycle = true;

    /**
     * Resource id whose bitmap setImageResource last decoded; url loads reset it so a later
     * setImageResource decodes again.
     */
    private int mResId = 0;

    public static interface ImageSuccessListener {
        public void onImageSuccess(WebImageView view);
    }

    public static interface ImageStartListener {
        public void onImageStart(WebImageView view);
    }

    public static interface ImageFailedListener {
        public void onImageFailed(WebImageView view);
    }

    public static interface ImageRequestProgressListener {
        public void onImageRequestProgress(String url, int current,
                int progress);
    }

    public static interface ImageResponseProgressListener {
        public void onImageResponseProgress(String url, int current,
                int progress);
    }

    /**
     * Gathers every load phase into one callback type; success also reaches mImageSuccessListener
     * if one is set.
     */
    public static interface OnImageLoadListener extends ImageSuccessListener,
            ImageFailedListener, ImageRequestProgressListener,
            ImageResponseProgressListener, ImageStartListener {

    }

    /**
     * Calls from the drawable during fade drawing; setOnDrawBitmapListener hands it to the
     * FadeDrawable only when fading is on.
     */
    public static interface OnDrawBitmapListener {
        public void onDrawStart(WebImageView view);

        public void onDraw(WebImageView view, int alpha);

        public void onDrawComplete(WebImageView view);
    }

    public WebImageView(Context context) {
        super(context);
        init();
    }

    /**
     * Task in flight for mUrl; a new request cancels it, and the handler clears it once a result
     * for the current url arrives.
     */
    private DataRequestTask requestTask;

    public WebImageView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        // XML defaults differ from the field defaults of the one-argument constructor:
        // needMatchParent and needFadeIn default to true here but are false otherwise.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.image);
        this.ratio = array.getFloat(R.styleable.image_ratio, -1);
        this.baseWidth = array.getBoolean(
                R.styleable.image_baseWidth, true);
        this.needMatchParent = array.getBoolean(
                R.styleable.image_needMatchParent, true);
        this.needFadeIn = array.getBoolean(R.styleable.image_needFadeIn,
                true);
        this.defaultBitId = array.getResourceId(
                R.styleable.image_defaultBitmap, 0);
        this.densityScale = array.getBoolean(
                R.styleable.image_densityScale, false);
        this.defaultBitmapScaleType = array.getInt(
                R.styleable.image_defaultBitmapScaleType, D_FIT_XY);
        // The TypedArray must be recycled once read; every value is copied into fields first.
        array.recycle();
        init();
    }

    public WebImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    /**
     * Warms the shared table with the placeholder, then installs the FadeDrawable. After this
     * getDrawable returns that drawable, which setImageBitmap, setNeedFadeIn, setScaleType and
     * setOnDrawBitmapListener all depend on.
     */
    private void init() {
        if (defaultBitId != 0
                && !defaultBitmaps.containsKey(defaultBitId)) {
            decodeBitmap(defaultBitId);
        }
        FadeDrawable drawable = new FadeDrawable(this, needFadeIn);
        drawable.setScaleType(getScaleType());
        drawable.setDefaultBitmapScaleType(defaultBitmapScaleType);
        setImageDrawable(drawable);
        drawable.setDefaultBitmap(getDefaultBitmap());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec sizes whatever their mode. With ratio 1.5 and width 300, baseWidth gives
        // 300 by round(300 / 1.5) = 200; otherwise height 200 gives width round(200 * 1.5) = 300.
        if (ratio == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (baseWidth) {
                setMeasuredDimension(width, Math.round((float) width / ratio));
            } else {
                setMeasuredDimension(Math.round((float) height * ratio), height);
            }
            if (MfwCommon.DEBUG) {
                MfwLog.d(TAG, "onMeasure  = " + getPaddingLeft());
            }
        }
    }

    public void setIsLocalThumbImage(boolean mIsLocalThumbImage) {
        this.mIsLocalThumbImage = mIsLocalThumbImage;
    }

    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean isLoadingSuccess() {
        return mRequestState == STATE_SUCCESS;
    }

    /**
     * Dropping mUrl means the next setImageUrl with the same url is not treated as a repeat and
     * loads again; mRequestState is left unchanged.
     */
    public void clearBitmap() {
        setImageBitmap(getDefaultBitmap());
        mBitmap = null;
        mUrl = null;
    }

    public void setRadius(int radius) {

        // Converts dp to pixels and truncates; radius 10 at density 2.0 gives 20, and at density
        // 1.5 a radius of 3 gives 4.
        mRadiusPx = (int) (radius * MfwCommon._Density);
    }

    /**
     * Does not call super; the bitmap goes to the FadeDrawable instead. The placeholder is
     * recognised by reference, which works because getDefaultBitmap returns the cached object. If
     * the drawable is not a FadeDrawable the call has no effect.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        Drawable d = getDrawable();
        if (d != null && d instanceof FadeDrawable) {
            FadeDrawable drawable = (FadeDrawable) d;
            if (bm != getDefaultBitmap()) {
                drawable.setBitmap(bm);
            } else {
                drawable.setDefaultBitmap(bm);
            }
        }
    }

    /**
     * Goes straight to ImageView, which replaces the FadeDrawable with a BitmapDrawable;
     * afterwards the overridden setImageBitmap and the other drawable-forwarding setters do
     * nothing.
     */
    public void setImageBitmapp(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    /**
     * Updates both the field, read by setOnDrawBitmapListener, and the drawable already installed.
     */
    public void setNeedFadeIn(boolean needFadeIn) {
        this.needFadeIn = needFadeIn;
        Drawable d = getDrawable();
        if (d instanceof FadeDrawable) {
            FadeDrawable drawable = (FadeDrawable) d;
            drawable.setNeedFade(needFadeIn);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetached();
    }

    /**
     * Reloads mUrl as both path and url, keeping the local or web choice of the last request. If
     * that request was still in STATE_LOADING, checkRequestValid sees the same url with no bitmap
     * and starts nothing.
     */
    private void onAttached() {
        if (detached && autoRecycle) {
            if (!MfwCommon.useUniversalImageLoader
                    && !TextUtils.isEmpty(mUrl)) {
                setImagePath(mUrl, mUrl, doNotLoadWebImage);
            }
            if (MfwCommon.DEBUG) {
                MfwLog.d(TAG, "onAttachedToWindow  = " + mUrl);
            }
            detached = false;
        }
    }

    /**
     * Frees the bitmap reference but keeps mUrl and mRequestState, so onAttached can request the
     * same image again.
     */
    private void onDetached() {
        if (autoRecycle) {
            detached = true;
            if (!MfwCommon.useUniversalImageLoader) {

                setImageBitmap(getDefaultBitmap());
                mBitmap = null;
            }
            if (MfwCommon.DEBUG) {
                MfwLog.d(TAG, "onDetachedFromWindow  = " + mUrl);
            }
        }

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public void setAutoRecycle(boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getRequestState() {
        return this.mRequestState;
    }

    public void setImageUrl(String url) {
        requestImageCacheAndHttp(url);
    }

    public String getImageUrl() {
        return mUrl;
    }

    public void setImageFile(String localPath, int maxSize) {

        requestImageOnlyFile(localPath, maxSize);
    }

    /**
     * Only one argument is used: imagePath when doNotLoadWebImage is true, otherwise url.
     */
    public void setImagePath(String imagePath, String url,
            boolean doNotLoadWebImage) {

        if (doNotLoadWebImage) {
            requestImageOnlyFile(imagePath, mMaxSize);

        } else {
            requestImageCacheAndHttp(url);
        }
    }

    /**
     * Clearing mResId first means a later setImageResource with the previous id decodes again
     * instead of reusing mBitmap.
     */
    private void requestImageOnlyFile(String url, int maxSize) {
        mResId = 0;
        if (!checkRequestValid(url)) {
            return;
        }
        doNotLoadWebImage = true;
        requestLocalImage(url, maxSize);
    }

    private void requestImageCacheAndHttp(String url) {
        mResId = 0;
        if (!checkRequestValid(url)) {
            return;
        }
        doNotLoadWebImage = false;
        // mUrl was just set to url by checkRequestValid, so the two are equal here.
        requestFileImage(mUrl);

    }

    /**
     * Returns true only when a new load must start. Same url with a bitmap: the success and
     * draw-complete callbacks fire again and nothing is requested. Same url still loading: nothing
     * happens. Same url after a failure: it falls through and retries.
     */
    private boolean checkRequestValid(String url) {
        if (MfwCommon.DEBUG) {
            MfwLog.d(TAG, "checkRequestValid url = " + url + "; mUrl = "
                    + mUrl + "; mBitmap = " + mBitmap);
        }
        if (mUrl != null && mUrl.equals(url)) {
            if (mBitmap != null) {
                onImageSuccess(mUrl, this);
                onDrawComplete();
                return false;
            } else {
                if (mRequestState == STATE_LOADING) {
                    return false;
                }
            }
        }
        // The old task is cancelled both on the task and in the engine before the new one is made.
        if (requestTask != null) {
            if (MfwCommon.DEBUG) {
                MfwLog.d(TAG, "cancel image  = " + mUrl);
            }
            requestTask.cancel();
            DataRequestEngine.getInstance().cancelTask(requestTask);
        }
        // Setting mUrl here makes any later callback tagged with the old url fail the flag check
        // in the handler.
        mRequestState = STATE_LOADING;
        mUrl = url;
        setImageBitmap(getDefaultBitmap());
        mBitmap = null;
        // Null or empty input ends as a failure at once: the state stays STATE_LOADING, the
        // placeholder is shown and onImageFailed receives the empty value.
        if (TextUtils.isEmpty(url)) {
            if (!MfwCommon.useUniversalImageLoader) {
                DataRequestEngine.getInstance().removeObserver(mHandler);
            }
            onImageFailed(url);
            return false;
        }
        onImageStart(mUrl);
        return true;
    }

    private void requestLocalImage(String localPath) {
        requestLocalImage(localPath, mMaxSize);
    }

    /**
     * Both local paths share this; the task is kept in requestTask so that the next
     * checkRequestValid can cancel it.
     */
    private void requestLocalImage(String localPath, int maxSize) {
        requestTask = WebImage.makeLocalImageTask(localPath, maxSize,
                densityScale);
        DataRequestEngine.getInstance().requestFileImage(requestTask, mHandler);
    }

    private void requestFileImage(String url) {
        // First stage of a web load: the task is built from the url, and the handler moves to HTTP
        // when it yields nothing.
        requestTask = WebImage.makeCacheImageTask(url, mMaxSize, densityScale);
        DataRequestEngine.getInstance().requestFileImage(requestTask, mHandler);
    }

    // Receives the request engine's callbacks; the task tag holds the url it was made for
    protected Handler mHandler = new Handler() {

        public void handleMessage(Message message) {
            DataRequestTask task = (DataRequestTask) message.obj;
            if (task == null) {
                return;
            }
            // A null tag makes the message be ignored; the FILEIMAGE failure branch clears the tag
            // on a task it has replaced.
            String flag = (String) task.getTag();

            if (flag == null) {
                return;
            }
            switch (message.what) {

                // request started
                case DataRequestEngine.REQUEST_ADDED:

                    if (flag.equals(mUrl)) {
                        onImageStart(flag);
                    }

                    break;

                // request succeeded
                case DataRequestEngine.REQUEST_SUCCESS:

                    // Only the reply for the url currently shown is applied; replies for replaced
                    // urls fall through to break.
                    if (flag.equals(mUrl)) {
                        if (MfwCommon.DEBUG) {
                            MfwLog.d(TAG, "handleMessage image REQUEST_SUCCESS = "
                                    + flag
                                    + ";type="
                                    + task.getRequestCategory());
                        }
                        requestTask = null;
                        // mBitmap was nulled by checkRequestValid, so a cache reply with no bitmap
                        // leads to the HTTP request instead of success.
                        if (task.getRequestCategory().equals("FILEIMAGE")) {
                            Bitmap bitmap = ((ImageFileRequestTask) task).getBitmap();
                            if (bitmap != null) {
                                mBitmap = bitmap;
                            }
                            if (mBitmap != null) {
                                onRequestSuccess(flag);
                            } else {
                                WebImageView.this.requestHttpImage(flag);
                            }
                        } else if (task.getRequestCategory().equals("LOCALIMAGE")) {
                            ImageFileRequestTask imageTask = (ImageFileRequestTask) task;
                            Bitmap bitmap = imageTask.getBitmap();
                            if (bitmap != null) {
                                mBitmap = bitmap;
                            }
                            if (mBitmap != null) {
                                onRequestSuccess(flag);
                            } else {
                                onRequestFailed(flag);
                            }
                        } else if (task.getRequestCategory().equals("HTTPIMAGE")) {
                            // The bitmap is read only when the response body is not empty;
                            // otherwise mBitmap stays null and the load fails.
                            if (task.getResponse() != null
                                    && task.getResponse().length > 0) {
                                mBitmap = ((HttpImageRequestTask) task).getBitmap();
                            }
                            if (mBitmap != null) {
                                onRequestSuccess(flag);
                            } else {
                                onRequestFailed(flag);
                            }
                        }
                    }

                    break;
                // request failed
                case DataRequestEngine.REQUEST_FAILURE:
                    if (flag.equals(mUrl)) {
                        if (MfwCommon.DEBUG) {
                            MfwLog.d(TAG,
                                    "handleMessage image REQUEST_FAILURE = "
                                            + flag + ";type="
                                            + task.getRequestCategory());
                        }
                        requestTask = null;
                        if (task.getRequestCategory().equals("FILEIMAGE")) {
                            // A local thumbnail retries as a local file of the same path; the tag
                            // is then cleared on the failed task.
                            if (mIsLocalThumbImage) {
                                requestLocalImage(flag);
                                task.setTag(null);
                            } else {
                                WebImageView.this.requestHttpImage(flag);
                            }

                        } else if (task.getRequestCategory().equals("HTTPIMAGE")) {
                            onRequestFailed(flag);
                        } else if (task.getRequestCategory().equals("LOCALIMAGE")) {
                            onRequestFailed(flag);
                        }
                    }
                    break;

                // request upload progress
                case DataRequestEngine.REQUEST_INPROGRESS:

                    // Progress from non-HTTP tasks ends handleMessage at once.
                    if (!task.getRequestCategory().equals("HTTPIMAGE")) {
                        return;
                    }
                    if (flag.equals(mUrl)) {
                        onImageRequestProgress(flag, message.arg1, message.arg2);
                    }
                    break;

                // response download progress
                case DataRequestEngine.RESPONSE_INPROGRESS:

                    if (!task.getRequestCategory().equals("HTTPIMAGE")) {
                        return;
                    }
                    if (flag.equals(mUrl)) {
                        onImageResponseProgress(flag, message.arg1, message.arg2);
                    }
                    break;

            }
        }
    };
    /**
     * Shows the bitmap before setting the state and calling listeners, so a listener sees the
     * bitmap drawn and isLoadingSuccess true; then it unregisters mHandler from the engine.
     */
    private void onRequestSuccess(String flag) {
        setImageBitmap(mBitmap);
        mRequestState = STATE_SUCCESS;
        onImageSuccess(flag, this);
        DataRequestEngine.getInstance().removeObserver(mHandler);
    }

    /**
     * invalidate forces a redraw so the placeholder replaces any partly drawn image.
     */
    private void onRequestFailed(String flag) {
        setImageBitmap(getDefaultBitmap());
        mRequestState = STATE_FAILED;
        onImageFailed(flag);
        invalidate();
        DataRequestEngine.getInstance().removeObserver(mHandler);
    }

    /**
     * Protected so a subclass can change how the HTTP stage is issued; the handler's cache-miss
     * path calls it through WebImageView.this.
     */
    protected void requestHttpImage(String url) {
        requestTask = WebImage.makeImageHttpTask(url, mMaxSize, null, densityScale);
        DataRequestEngine.getInstance().requestHttpImage(requestTask, mHandler);
    }

    private void cancelLastRequest() {
    }


    protected void onImageStart(String flag) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageStart(this);
        }
    }

    /**
     * The single-purpose success listener is called before the combined load listener.
     */
    protected void onImageSuccess(String flag, WebImageView view) {
        if (mImageSuccessListener != null) {
            mImageSuccessListener.onImageSuccess(view);
        }
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageSuccess(view);
        }
    }

    protected void onImageFailed(String flag) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageFailed(this);
        }
    }

    protected void onImageRequestProgress(String flag, int current, int progress) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener
                    .onImageRequestProgress(flag, current, progress);
        }
    }

    protected void onImageResponseProgress(String flag, int current,
                                           int progress) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageResponseProgress(flag, current,
                    progress);
        }
    }

    protected void onDrawComplete() {
        if (mOnDrawBitmapListener != null) {
            mOnDrawBitmapListener.onDrawComplete(this);
        }
    }

    protected void onDrawStart() {
        if (mOnDrawBitmapListener != null) {
            mOnDrawBitmapListener.onDrawStart(this);
        }
    }

    protected void onDraw(int alpha) {
        if (mOnDrawBitmapListener != null) {
            mOnDrawBitmapListener.onDraw(this, alpha);
        }
    }

    public void setOnImageSuccessListener(ImageSuccessListener listener) {
        this.mImageSuccessListener = listener;
    }

    /**
     * getLayoutParams must not be null, so this only works once the view has been added to a
     * parent or given params.
     */
    protected void toMatchParent() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();
    };

    protected void toWrapContent() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * When fading is off the listener is only stored, and the draw callbacks from the drawable are
     * not wired; the cast assumes init's FadeDrawable is still installed.
     */
    public void setOnDrawBitmapListener(OnDrawBitmapListener listener) {
        mOnDrawBitmapListener = listener;
        if (needFadeIn) {
            FadeDrawable drawable = (FadeDrawable) this.getDrawable();
            drawable.setOnDrawBitmapListener(mOnDrawBitmapListener);
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (MfwCommon.DEBUG) {
            MfwLog.d(TAG, "setLayoutParams height = " + params.height
                    + "; width = " + params.width);
        }
    }

    /**
     * Picks catalog_head_bg1, 2 or 3 from the given package; if no drawable has that name,
     * getIdentifier returns 0 and getDefaultBitmap gives null.
     */
    public void setRandomDefaultBitmap(String pckName) {
        Random ran = new Random(System.currentTimeMillis());
        int randomNum = ran.nextInt(3) + 1;
        defaultBitId = getResources().getIdentifier(
                "catalog_head_bg" + randomNum, "drawable", pckName);
        setImageBitmap(getDefaultBitmap());
    }

    /**
     * 设置默认图片 只在没有默认图片时设置
     */
    public void setDefaultBitmap(int id) {
        // Any id above zero blocks later calls, including one set from XML or by
        // setRandomDefaultBitmap.
        if (defaultBitId <= 0) {
            defaultBitId = id;
            setImageBitmap(getDefaultBitmap());
        }
    }

    public boolean isNeedMatchParent() {
        return needMatchParent;
    }

    public void setNeedMatchParent(boolean needMatchParent) {
        this.needMatchParent = needMatchParent;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        Drawable d = getDrawable();
        if (d instanceof FadeDrawable) {
            FadeDrawable drawable = (FadeDrawable) d;
            drawable.updateScaleType(scaleType);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // A resource replaces any url image, so url state is dropped and a later setImageUrl with
        // the same url reloads it.
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl = null;
            mBitmap = null;
        }
        // A repeat of the same id reuses mBitmap without decoding again.
        if (mResId == resId && mBitmap != null) {
            setImageBitmap(mBitmap);
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = (int) MfwCommon._Density;
                options.inDensity = 2;
                options.inPurgeable = true;
                Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
                setImageBitmap(b);
                mBitmap = b;
                mResId = resId;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Goes straight to ImageView and replaces the FadeDrawable, like setImageBitmapp.
     */
    public void setImageResoursee(int resId) {
        super.setImageResource(resId);
    }

    public void setOnImageLoadListener(OnImageLoadListener mOnImageLoadListener) {
        this.mOnImageLoadListener = mOnImageLoadListener;
    }

    /**
     * Id 0 gives null; otherwise the shared table is checked, and decodeBitmap runs when the table
     * has no entry.
     */
    public Bitmap getDefaultBitmap() {
        Bitmap b = null;
        if (defaultBitId == 0) {

        } else {
            b = defaultBitmaps.get(defaultBitId);
            if (b == null) {
                b = decodeBitmap(defaultBitId);
            }
        }
        return b;
    }

    /**
     * Hashtable rejects null values, so a failed decode throws inside the try and is caught;
     * nothing is stored, and the next call tries to decode again.
     */
    protected Bitmap decodeBitmap(int defaultBitId) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeResource(getResources(), defaultBitId);
            defaultBitmaps.put(defaultBitId, b);
        } catch (Throwable e) {
            if (MfwCommon.DEBUG) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * Passed to the task factories, so it takes effect from the next request.
     */
    public void setDensityScale(boolean densityScale) {
        this.densityScale = densityScale;
    }

    protected static int NEXT_ALPHA = 101;



    /**
     * Later getDefaultBitmap calls decode new copies; System.gc only asks the runtime to collect.
     */
    public static void clearImageCache() {
        defaultBitmaps.clear();
        System.gc();
    }






}
