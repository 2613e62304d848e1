/*
 * Shows an image or GIF for a URL through one of two load paths, picked by
 * MfwCommon.useUniversalImageLoader. One path is Universal Image Loader. The other is
 * DataRequestEngine: it first tries the cached GIF file, then falls back to a network request, and
 * results arrive as messages on mHandler that are matched against mUrl. While loading, the view
 * shows a default bitmap that is decoded once per resource id and kept in a static table shared by
 * all instances. Bitmaps other than that default fade in: onDraw posts delayed steps to
 * alphaHandler, which raises alpha and reports each stage to an OnDrawBitmapListener. Load events
 * go to an OnImageLoadListener and to a separate success listener.
 */
package com.calterio.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.base.R;
import com.calterio.base.common.MfwCommon;
import com.calterio.base.engine.DataRequestEngine;
import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.GifFileRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpGifRequestTask;
import com.calterio.base.utils.MfwLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.Hashtable;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片
 */
public class GifWebImageView extends WebImageView {
    public final static String TAG = GifWebImageView.class.getSimpleName();
    /**
     * Built lazily in setImageUrl the first time the Universal Image Loader path runs. It caches
     * in memory and on disc and shows defaultBitId while loading.
     */
    private DisplayImageOptions displayImageOptions;
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * 成功加载图片
     */
    public static final int STATE_SUCCESS = 1;

    /**
     * 图片加载失败
     */
    public static final int STATE_FAILED = 2;

    /**
     * 加载中
     */
    public static final int STATE_LOADING = 0;

    /**
     * 阶段式显示图片
     */
    protected static int NEXT_ALPHA = 101;
    /**
     * Current fade-in alpha, 0 to 255. Every setImageBitmap resets it to 0, and alphaHandler
     * raises it in steps of 40.
     */
    private int alpha = 0;

    /**
     * Holds one of the STATE_ constants. setImageUrl resets it to STATE_LOADING, and only mHandler
     * moves it to success or failure, so the Universal Image Loader path leaves it at loading.
     */
    private int mRequestState = STATE_LOADING;

    /**
     * 图片网络地址
     */
    private String mUrl;

    /**
     * 缓存图片的最大尺寸
     */
    protected int mMaxSize = 1280;

    private boolean mIsLocalThumbImage;

    /**
     * Kept apart from mOnImageLoadListener. onImageSuccess notifies both, this one first.
     */
    private ImageSuccessListener mImageSuccessListener;

    /**
     * true表示以宽度为基准
     */
    private boolean baseWidth = true;

    /**
     * 默认宽高比
     */
    private float ratio;

    /**
     * 默认的背景图bitmap
     */
    private int defaultBitId = 0;

    /**
     * 缓存默认图片
     */
    protected static Hashtable<Integer, Bitmap> defaultBitmaps = new Hashtable<>();

    /**
     * Corner radius in pixels, defaulting to 20. setRadius overwrites it from a dp value.
     */
    protected int mRadiusPx = 20;
    /**
     * Taken from the needMatchParent XML attribute, default false. In this class it is only stored
     * and returned.
     */
    private boolean needMatchParent = false;

    public interface ImageStartListener {
        void onImageStart(GifWebImageView btn);
    }

    public interface ImageSuccessListener {
        void onImageSuccess(GifWebImageView btn);
    }

    public interface ImageFailedListener {
        void onImageFailed(GifWebImageView btn);
    }

    public interface ImageRequestProgressListener {
        void onImageRequestProgress(String url, int pos, int length);
    }

    public interface ImageResponseProgressListener {
        void onImageResponseProgress(String url, int pos, int length);
    }

    /**
     * Receives the fade-in stages from updateDrawableAlpha: onDrawStart while alpha is at most 20,
     * onDraw for values in between, and onDrawComplete at 255.
     */
    public interface OnDrawBitmapListener {
        void onDraw(GifWebImageView imageView, int alpha);

        void onDrawStart(GifWebImageView imageView);

        void onDrawComplete(GifWebImageView imageView);

    }

    /**
     * Joins every load callback so one object can receive start, both kinds of progress, success
     * and failure.
     */
    public interface OnImageLoadListener extends ImageFailedListener, ImageRequestProgressListener, ImageResponseProgressListener, ImageStartListener, ImageSuccessListener {

    }

    private OnImageLoadListener mOnImageLoadListener;
    private OnDrawBitmapListener mOnDrawBitmapListener;
    /**
     * The XML constructor reads this with a default of true. The Context-only constructor leaves
     * it false, so such views never fade and never call the draw listener.
     */
    private boolean needFadeIn;

    @Override
    public void setIsLocalThumbImage(boolean isLocalThumbImage) {
        this.mIsLocalThumbImage = isLocalThumbImage;
    }

    /**
     * 设置缓存图片的最大尺寸
     *
     * @param maxSize
     */
    @Override
    public void setMaxSize(int maxSize) {
        mMaxSize = maxSize;
    }

    /**
     * A repeat call with the same URL does nothing once gifDrawable is loaded. Any other call
     * resets the fade and the state, shows the default bitmap, drops the old GIF, and starts a new
     * load.
     */
    @Override
    public void setImageUrl(String url) {
        //如果图片地址一样则直接不需要再次处理
        if (mUrl == null || !mUrl.equals(url) || gifDrawable == null) {
            alpha = 0;
            mRequestState = STATE_LOADING;

            mUrl = url;
            // This runs before gifDrawable is cleared, so the default bitmap replaces any GIF
            // still on screen while the new one loads.
            setImageBitmap(getDefaultBitmap());
            gifDrawable = null;
            // A null or empty URL starts no request and is reported as a failure straight away.
            if (TextUtils.isEmpty(url)) {
                if (!MfwCommon.useUniversalImageLoader) {
                    DataRequestEngine.getInstance().removeObserver(mHandler);
                }
                onImageFailed(url);
            } else {
                if (MfwCommon.useUniversalImageLoader) {
                    if (displayImageOptions == null) {
                        // Options are built once per view; a later change to defaultBitId does not
                        // reach an already built set of options.
                        displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(defaultBitId).cacheInMemory(true).cacheOnDisc(true).build();
                    }
                    // Loader callbacks map onto this view's hooks: start, failure, success, and
                    // download progress reported as response progress. Cancellation is ignored.
                    mImageLoader.displayImage(url, this, displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            onImageStart(imageUri);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            onImageFailed(imageUri);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            onImageSuccess(imageUri, (GifWebImageView) view);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            onImageResponseProgress(imageUri, current, total);
                        }
                    });
                } else {
                    // The engine path reports start here. The engine's REQUEST_ADDED message may
                    // report it a second time through mHandler.
                    onImageStart(url);
                    requestFileGif(url);
                }

            }
        }
    }

    public GifWebImageView(Context context) {
        super(context);
    }

    /**
     * Reads the layout attributes: ratio (-1 when absent, meaning no fixed aspect), baseWidth,
     * needMatchParent, needFadeIn and the default bitmap id. It decodes that default into the
     * shared table unless another view already has.
     */
    public GifWebImageView(Context context, AttributeSet attrs ) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.image);
        ratio = a.getFloat(R.styleable.image_ratio, -1);
        baseWidth = a.getBoolean(R.styleable.image_baseWidth, true);

        needMatchParent = a.getBoolean(R.styleable.image_needMatchParent, false);
        needFadeIn = a.getBoolean(R.styleable.image_needFadeIn, true);
        defaultBitId = a.getResourceId(R.styleable.image_defaultBitmap, 0);
        a.recycle();
        if (defaultBitId != 0 && !defaultBitmaps.containsKey(defaultBitId)) {
            decodeBitmap(defaultBitId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only ratio -1 uses normal measuring. Otherwise the spec sizes are used whatever their
        // mode: with ratio 1.5 and baseWidth, a width of 300 gives height round(300 / 1.5) = 200;
        // with height as the base, a height of 200 gives width 300.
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
        }
    }

    /**
     * Clearing mUrl makes the next setImageUrl reload even the same URL.
     */
    public void clearBitmap() {
        setImageBitmap(getDefaultBitmap());
        this.mBitmap = null;
        mUrl = null;
    }

    /**
     * 设置圆角的大小dp
     *
     * @param radius
     */
    public void setRadius(int radius) {
        // Converts dp to pixels with the screen density and truncates: radius 10 at density 2.0
        // gives 20, and at 1.5 gives 15.
        mRadiusPx = (int) (radius * MfwCommon._Density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Subclasses that return true from hasCustomDrawable keep their own drawable, and only the
        // fade state is reset.
        if (!hasCustomDrawable()) {
            super.setImageBitmap(bm);
        }
        // 透明度动画
        Drawable drawable = getDrawable();
        alpha = 0;
        // The drawable is set fully transparent here. updateDrawableAlpha raises it only when a
        // fade applies; otherwise onDraw makes it opaque on the next draw.
        drawable.setAlpha(0);
        updateDrawableAlpha();
    }

    protected boolean hasCustomDrawable() {
        return false;
    }

    /**
     * During a fade, each draw schedules the next alpha step 5 ms later, so alpha goes 0, 40, 80,
     * … 240, 255 in seven steps. Once alpha reaches 255, every later draw reports completion
     * again. A drawable that does not fade is forced opaque.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (needCallBack(drawable)) {
                if (alpha < 0xFF) {
                    alphaHandler.sendEmptyMessageDelayed(NEXT_ALPHA, 5);
                } else if (alpha == 0xFF) {
                    onDrawComplete();
                }
            } else {
                drawable.setAlpha(0xFF);
            }
        }
    }

    /**
     * A fade applies only when needFadeIn is set and the drawable holds a bitmap that is not the
     * shared default. Any other drawable type, a null bitmap or the placeholder returns false.
     */
    private boolean needCallBack(Drawable drawable) {
        if (!needFadeIn) {
            return false;
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof FadeDrawable) {
            bitmap = ((FadeDrawable) drawable).getBitmap();
        }
        if (bitmap != null && bitmap != getDefaultBitmap()) {
            return true;
        }
        return false;
    }

    /**
     * Raises alpha by 40 and clamps it, so 240 + 40 = 280 becomes 255, then pushes the new value
     * to the drawable and the listener.
     */
    private Handler alphaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NEXT_ALPHA) {
                alpha += 40;
                if (alpha > 0xFF) {
                    alpha = 0xFF;
                }
                updateDrawableAlpha();
            }
        }
    };

    /**
     * Any alpha of 20 or less counts as the start of a fade, which covers the reset to 0. Exactly
     * 255 counts as completion, and anything else is a progress step. Nothing changes when no fade
     * applies.
     */
    private void updateDrawableAlpha() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            if (needCallBack(drawable)) {
                if (alpha <= 20) {
                    onDrawStart();
                } else if (alpha == 0xFF) {
                    onDrawComplete();
                } else {
                    onDraw(alpha);
                }
                drawable.setAlpha(alpha);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On the engine path the stored URL is requested again, because onDetachedFromWindow
        // replaced the image with the default. A null mUrl goes through setImageUrl's empty-URL
        // branch and reports a failure.
        if (!MfwCommon.useUniversalImageLoader)
            setImageUrl(mUrl);
        if (MfwCommon.DEBUG)
            MfwLog.d("WebImageView", "onAttachedToWindow  = " + mUrl);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the engine path resets the picture on detach. mUrl is kept so onAttachedToWindow
        // can request it again.
        if (!MfwCommon.useUniversalImageLoader) {
            setImageBitmap(getDefaultBitmap());
            mBitmap = null;
            alpha = 0;
            updateDrawableAlpha();
        }
        if (MfwCommon.DEBUG)
            MfwLog.d("WebImageView", "onDetachedFromWindow  = " + mUrl);
    }

    public int getRequestState() {
        return mRequestState;
    }

    /*
     * data request
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The engine tags each task with the original URL. Every branch acts only when that
            // tag equals mUrl, so replies for a URL the view has since moved away from are
            // ignored.
            DataRequestTask task = (DataRequestTask) msg.obj;
            String url = (String) task.getTag();
            if (task != null && url != null) {
                switch (msg.what) {
                    case DataRequestEngine.REQUEST_ADDED:
                        if (url.equals(mUrl)) {
                            onImageStart(url);
                        }
                        break;
                    case DataRequestEngine.REQUEST_SUCCESS:
                        // For a cached GIF file, a decoded drawable is shown. When none was
                        // decoded, the view falls back to a network request. Clearing the tag
                        // makes any later message from this task fail the null-URL check.
                        if (task.getRequestCategory().equals(WebImage.FILE_GIF_REQUEST_CATEGORY)) {
                            if (url.equals(mUrl)) {
                                GifFileRequestTask gTask = (GifFileRequestTask) task;
                                GifDrawable drawable = gTask.getGifDrawable();
                                if (drawable != null) {
                                    gifDrawable = drawable;
                                }
                                if (gifDrawable != null) {
                                    setImageDrawable(gifDrawable);
                                    mRequestState = STATE_SUCCESS;
                                    onImageSuccess(url, GifWebImageView.this);
                                    // Once something is shown, mHandler is detached from the
                                    // engine, so no further events from this request reach the
                                    // view.
                                    DataRequestEngine.getInstance().removeObserver(mHandler);
                                } else {
                                    requestHttpImage(url);
                                    task.setTag(null);
                                }
                            }
                        } else if (task.getRequestCategory().equals(WebImage.HTTPGIF_REQUEST_CATEGORY)) {
                            if (url.equals(mUrl)) {
                                // Only a non-empty response replaces gifDrawable. An empty one
                                // leaves the field as it is, which is null after setImageUrl, so
                                // the failure branch below runs.
                                if (task.getResponse() != null && task.getResponse().length > 0) {
                                    HttpGifRequestTask httpGifRequestTask = (HttpGifRequestTask) task;
                                    gifDrawable = httpGifRequestTask.getGifDrawable();
                                }
                                if (gifDrawable != null) {
                                    setImageDrawable(gifDrawable);
                                    mRequestState = STATE_SUCCESS;
                                    onImageSuccess(url, GifWebImageView.this);
                                    DataRequestEngine.getInstance().removeObserver(mHandler);
                                } else {
                                    Bitmap defaultBitmap = getDefaultBitmap();
                                    setImageBitmap(defaultBitmap);
                                    mRequestState = STATE_FAILED;
                                    onImageFailed(url);
                                    invalidate();
                                    DataRequestEngine.getInstance().removeObserver(mHandler);
                                }
                            }
                        }
                        break;
                    case DataRequestEngine.REQUEST_FAILURE:
                        if (task.getRequestCategory().equals(WebImage.FILE_GIF_REQUEST_CATEGORY)) {
                            // A miss on the cached file retries over HTTP as a GIF. The tag is
                            // cleared for the same reason as in the success case.
                            if (url.equals(mUrl)) {
                                requestHttpGif(url);
                                task.setTag(null);
                            }
                        } else if (task.getRequestCategory().equals(WebImage.HTTPGIF_REQUEST_CATEGORY)) {
                            if (url.equals(mUrl)) {
                                Bitmap defaultBitmap = getDefaultBitmap();
                                setImageBitmap(defaultBitmap);
                                mRequestState = STATE_FAILED;
                                onImageFailed(url);
                                invalidate();
                                DataRequestEngine.getInstance().removeObserver(mHandler);
                            }
                        } else {
                            if (url.equals(mUrl)) {
                                Bitmap defaultBitmap = getDefaultBitmap();
                                setImageBitmap(defaultBitmap);
                                mRequestState = STATE_FAILED;
                                onImageFailed(url);
                                invalidate();
                                DataRequestEngine.getInstance().removeObserver(mHandler);
                            }
                        }
                        break;
                    case DataRequestEngine.REQUEST_INPROGRESS:
                        // Progress is forwarded only for HTTPIMAGE tasks: arg1 is the position and
                        // arg2 the total length. GIF tasks produce no progress callbacks here.
                        if (task.getRequestCategory().equals(WebImage.HTTPIMAGE_REQUEST_CATEGORY)) {
                            if (url.equals(mUrl)) {
                                onImageRequestProgress(url, msg.arg1, msg.arg2);
                            }
                        }
                        break;
                    case DataRequestEngine.RESPONSE_INPROGRESS:
                        if (task.getRequestCategory().equals(WebImage.HTTPIMAGE_REQUEST_CATEGORY)) {
                            if (url.equals(mUrl)) {
                                onImageResponseProgress(url, msg.arg1, msg.arg2);
                            }
                        }
                        break;

                }
            }
        }
    };

    /**
     * Builds a task for the cached copy of the URL and registers mHandler to receive its messages.
     * An empty URL sends nothing.
     */
    private void requestFileGif(String url) {
        if (!TextUtils.isEmpty(url)) {
            DataRequestTask task = WebImage.makeGifFileTask(url);
            DataRequestEngine.getInstance().requestFileImage(task, mHandler);
        }
    }

    /**
     * Same as requestFileGif, but the task fetches the GIF over the network.
     */
    private void requestHttpGif(String url) {
        if (!TextUtils.isEmpty(url)) {
            DataRequestTask task = WebImage.makeGifHttpTask(url);
            DataRequestEngine.getInstance().requestHttpImage(task, mHandler);
        }
    }

    protected void onImageStart(String url) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageStart(this);
        }

    }

    /**
     * The view is passed in by the caller. Both paths pass this view, since the loader was given
     * this view to display into.
     */
    protected void onImageSuccess(String url, GifWebImageView webImageView) {
        if (mImageSuccessListener != null) {
            mImageSuccessListener.onImageSuccess(webImageView);
        }
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageSuccess(webImageView);
        }
    }

    protected void onImageFailed(String url) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageFailed(this);
        }
    }

    protected void onImageRequestProgress(String url, int pos, int length) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageRequestProgress(url, pos, length);
        }
    }

    protected void onImageResponseProgress(String url, int pos, int length) {
        if (mOnImageLoadListener != null) {
            mOnImageLoadListener.onImageResponseProgress(url, pos, length);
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
        mImageSuccessListener = listener;
    }

    /**
     * Needs layout params to be present already, which is the case once the view has been added to
     * a parent. requestLayout applies the new size.
     */
    protected void toMatchParent() {
        ViewGroup.LayoutParams lParams = getLayoutParams();
        lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();
    }

    protected void toWrapContent() {
        ViewGroup.LayoutParams lParams = getLayoutParams();
        lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public void setOnDrawBitmapListener(OnDrawBitmapListener listener) {
        mOnDrawBitmapListener = listener;
    }

    @Override
    public void setRandomDefaultBitmap(String name) {
        int count = 3;
        // Picks 1, 2 or 3 with a Random seeded from the current time, then resolves the drawable
        // named "catalog_head_bg" plus that number in the given package.
        int i = new Random(System.currentTimeMillis()).nextInt(count) + 1;
        defaultBitId = getResources().getIdentifier("catalog_head_bg" + i, "drawable", name);
        // The new id is not put into defaultBitmaps here; getDefaultBitmap decodes it on first
        // use.
        setImageResource(defaultBitId);
    }

    @Override
    public boolean isNeedMatchParent() {
        return needMatchParent;
    }

    @Override
    public void setNeedMatchParent(boolean needMatchParent) {
        this.needMatchParent = needMatchParent;
    }

    @Override
    public void setImageResource(int resId) {
        // An OutOfMemoryError or a missing resource is swallowed, so a bad id leaves the current
        // image in place.
        try {
            super.setImageResource(resId);
        } catch (OutOfMemoryError error) {
        } catch (Resources.NotFoundException e) {
        }
    }

    public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.mOnImageLoadListener = onImageLoadListener;
    }

    /**
     * 通过id获取图片
     *
     * @return
     */
    public Bitmap getDefaultBitmap() {
        // Returns null when no default id is set. Otherwise it returns the shared cached bitmap,
        // decoding and caching it on a miss.
        Bitmap bitmap = null;
        if (defaultBitId == 0) {
            return bitmap;
        }
        bitmap = defaultBitmaps.get(defaultBitId);
        if (bitmap == null) {
            bitmap = decodeBitmap(defaultBitId);
        }
        return bitmap;
    }

    protected Bitmap decodeBitmap(int bitId) {
        Bitmap bitmap = null;
        // Hashtable rejects null values, so if decodeResource returns null the put throws. That is
        // caught here, null is returned, and nothing is cached. An OutOfMemoryError is caught the
        // same way.
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), bitId);
            defaultBitmaps.put(bitId, bitmap);
        } catch (Throwable e) {
            if (MfwCommon.DEBUG) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Empties the table shared by every instance. Views already showing those bitmaps keep their
     * own references, and the next getDefaultBitmap decodes again. It then asks the VM to run
     * garbage collection.
     */
    public static void clearImageCache() {
        defaultBitmaps.clear();
        System.gc();
    }


    /**
     * The last GIF shown by the engine path. setImageUrl clears it, and while it is set, a repeat
     * setImageUrl with the same URL is skipped.
     */
    protected GifDrawable gifDrawable;
}
