/*
 * Holds an image URL with its optional downloaded bytes, and builds the two async request types
 * used to load images. The file task points at the disk cache path that WebImageCache derives from
 * the URL, and the HTTP task points at the URL itself. Both tag the task with the original URL and
 * set a category constant, so results can be told apart.
 */
package com.calterio.voiceguide.ui.widget;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;
import com.calterio.base.engine.DataRequestTask.FileRequestTask;
import com.calterio.base.engine.DataRequestTask.HttpImageRequestTask;

/**
 * 异步图片显示类实体
 */
public class WebImage {

    // 临时图片文件请求类别
    public static final String FILEIMAGE_REQUEST_CATEGORY = "FILEIMAGE_REQUEST_CATEGORY";

    // 网络图片请求类别
    public static final String HTTPIMAGE_REQUEST_CATEGORY = "HTTPIMAGE_REQUEST_CATEGORY";

    /**
     * Null when the object is built with the URL only.
     */
    private byte[] mData;

    private String mUrl;

    /**
     * 创建临时图片文件异步请求
     */
    public static DataRequestTask makeImageFileTask(String url) {
        FileRequestTask requestTask = new FileRequestTask();
        // The path is the disk cache directory plus the MD5 of the URL; the file may not exist
        // yet.
        String sdCardTempPath = WebImageCache.getInstance().getFilePath(url);
        requestTask.setUrl(sdCardTempPath);
        requestTask.setTag(url);
        requestTask.setRequestCategory(FILEIMAGE_REQUEST_CATEGORY);
        return requestTask;
    }

    /**
     * 创建网络图片异步请求
     */
    public static DataRequestTask makeImageHttpTask(String url) {
        HttpImageRequestTask requestTask = new HttpImageRequestTask(1);
        requestTask.setUrl(url);
        requestTask.setTag(url);
        requestTask.setRequestCategory(HTTPIMAGE_REQUEST_CATEGORY);
        return requestTask;
    }

    /**
     * 构造器
     */
    public WebImage(String url) {
        mUrl = url;
    }

    /**
     * 构造器
     */
    public WebImage(String url, byte[] data) {
        mUrl = url;
        mData = data;
    }

    /**
     * 设置url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 获取url
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置数据数组
     */
    public void setData(byte[] data) {
        mData = data;
    }

    /**
     * 获取数据数组
     */
    public byte[] getData() {
        return mData;
    }
}
