/*
 * Static factories that build DataRequestTask objects for DataRequestEngine. Each sets where to
 * read the image from (an ImageCache file path, a local path or a URL), a tag holding the key that
 * handlers compare replies against, request type 3, and a category string. Handlers such as
 * GifWebImageView.mHandler use the category to tell file, local, HTTP image and GIF tasks apart.
 * An instance is a plain holder pairing a URL with its raw bytes.
 */
package com.calterio.base.widget;

import android.content.Context;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.GifFileRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpGifRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpImageRequestTask;
import com.calterio.base.engine.DataRequestTask.ImageFileRequestTask;
import com.calterio.base.utils.ImageCache;

public class WebImage {
    /**
     * Handlers compare these strings with getRequestCategory() to decide which branch a reply
     * takes, so changing one value means changing those comparisons too.
     */
    public static final String HTTPIMAGE_REQUEST_CATEGORY = "HTTPIMAGE";
    public static final String FILEIMAGE_REQUEST_CATEGORY = "FILEIMAGE";
    public static final String LOCALIMAGE_REQUEST_CATEGORY = "LOCALIMAGE";

    //gif图片相关
    public static final String HTTPGIF_REQUEST_CATEGORY = "HTTPGIF";
    public static final String FILE_GIF_REQUEST_CATEGORY = "FILEGIF";

    private String mUrl;
    private byte[] mData;

    /**
     * 获取缓存图片的请求task数据，不进行density密度适配
     *
     * @param url
     * @param imageSize
     * @return
     */
    public static DataRequestTask makeCacheImageTask(String url, int imageSize) {
        return makeCacheImageTask(url, imageSize, false);
    }

    /**
     * 获取缓存图片的请求task数据
     *
     * @param url
     * @param imageSize
     * @param densityScale 是否进行密度适配
     * @return
     */
    public static DataRequestTask makeCacheImageTask(String url, int imageSize, boolean densityScale) {
        // The task reads the cached file that ImageCache maps to the URL, but its tag stays the
        // URL so replies can be matched against the view's URL.
        return makeFileImageTask(FILEIMAGE_REQUEST_CATEGORY, ImageCache.getInstance().getFilePath(url), url, imageSize, densityScale);
    }

    /**
     * 获取本地图片的请求task数据，不进行density密度适配
     *
     * @param path
     * @param imageSize
     * @return
     */
    public static DataRequestTask makeLocalImageTask(String path, int imageSize) {
        // The false literal picks the boolean overload, not the one taking an int option.
        return makeLocalImageTask(path, imageSize, false);
    }

    /**
     * 获取本地图片的请求task数据
     *
     * @param path
     * @param imageSize
     * @param densityScale 是否进行密度适配
     * @return
     */
    public static DataRequestTask makeLocalImageTask(String path, int imageSize, boolean densityScale) {
        // For a local file the path serves as both the location read and the tag.
        return makeFileImageTask(LOCALIMAGE_REQUEST_CATEGORY, path, path, imageSize, densityScale);
    }

    /**
     * Shared builder for the two wrappers above. The category is what tells the engine's listeners
     * a cached file from a local one, and the tag is given separately from the path read.
     */
    private static DataRequestTask makeFileImageTask(String category, String path, String tag, int imageSize, boolean densityScale) {
        ImageFileRequestTask task = new ImageFileRequestTask(imageSize);
        task.setUrl(path);
        task.setTag(tag);
        task.setRequestType(3);
        task.setRequestCategory(category);
        return task;
    }

    public static DataRequestTask makeImageFileTask(String url, int imageSize, int option) {
        ImageFileRequestTask task = new ImageFileRequestTask(imageSize);
        task.setUrl(ImageCache.getInstance().getFilePath(url));
        // The option value is passed through to the task unchanged.
        task.setOption(option);
        task.setTag(url);
        task.setRequestType(3);
        task.setRequestCategory(FILEIMAGE_REQUEST_CATEGORY);
        return task;
    }

    public static DataRequestTask makeLocalImageTask(String url, int imageSize, int option) {
        // Unlike the cache-file builders, this uses the two-argument ImageFileRequestTask
        // constructor with true.
        ImageFileRequestTask task = new ImageFileRequestTask(imageSize, true);
        task.setOption(option);
        task.setUrl(url);
        task.setTag(url);
        task.setRequestType(3);
        task.setRequestCategory(LOCALIMAGE_REQUEST_CATEGORY);
        return task;
    }

    public static DataRequestTask makeImageHttpTask(String url, int imageSize, int option) {
        HttpImageRequestTask task = new HttpImageRequestTask(imageSize);
        task.setOption(option);
        task.setUrl(url);
        task.setTag(url);
        task.setRequestType(3);
        task.setRequestCategory(HTTPIMAGE_REQUEST_CATEGORY);
        return task;
    }

    /**
     * @param url
     * @param imageSize 图片最大尺寸
     * @return
     */
    public static DataRequestTask makeImageHttpTask(String url, int imageSize, Context context) {
        // Delegates with densityScale false and passes the Context along.
        return makeImageHttpTask(url, imageSize, context, false);
    }

    /**
     * @param url
     * @param imageSize    图片最大尺寸
     * @param densityScale 是否进行密度适配
     * @return
     */
    public static DataRequestTask makeImageHttpTask(String url, int imageSize, Context context, boolean densityScale) {
        HttpImageRequestTask task = new HttpImageRequestTask(imageSize);
        task.setUrl(url);
        task.setTag(url);
        task.setRequestType(3);
        task.setRequestCategory(HTTPIMAGE_REQUEST_CATEGORY);
        return task;
    }

    /**
     * 不进行密度适配
     *
     * @param url
     * @param imageSize
     * @return
     */
    public static DataRequestTask makeImageHttpTask(String url, int imageSize) {
        // Delegates with a null Context.
        return makeImageHttpTask(url, imageSize, null);
    }

    //下面是gif图片相关
    public static DataRequestTask makeGifHttpTask(String url) {
        // Fetches the GIF over the network. GifWebImageView reads the decoded drawable from the
        // task when a response arrives.
        HttpGifRequestTask task = new HttpGifRequestTask();
        task.setUrl(url);
        task.setTag(url);
        task.setRequestType(3);
        task.setRequestCategory(HTTPGIF_REQUEST_CATEGORY);

        return task;
    }

    public static DataRequestTask makeGifFileTask(String url) {
        GifFileRequestTask task = new GifFileRequestTask();

        // The task reads the URL's ImageCache file while its tag keeps the URL, which is what
        // GifWebImageView matches against mUrl.
        task.setUrl(ImageCache.getInstance().getFilePath(url));
        task.setTag(url);
        task.setRequestType(3);
        task.setRequestCategory(FILE_GIF_REQUEST_CATEGORY);

        return task;
    }

    public WebImage(String url) {
        mUrl = url;
    }

    /**
     * The one-argument constructor leaves the data null until setData is called.
     */
    public WebImage(String url, byte[] data) {
        mUrl = url;
        mData = data;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    public byte[] getData() {
        return mData;
    }
}
