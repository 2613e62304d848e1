/*
 * Builds an advertisement entry from JSON: text fields, a sort order, an outer flag and a Drawable
 * icon whose image is downloaded during parsing. parseJson drives the steps, calling onInit and
 * then processJsonMessage. Once super.parseJson completes it returns true, because every later
 * error is printed and dropped. getImage and readStream are static helpers that fetch a URL and
 * collect the response stream into a byte array.
 */
package com.calterio.voiceguide.data.response;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.calterio.base.model.JsonModelItem;
import com.calterio.voiceguide.utility.helper.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseAd extends JsonModelItem {
    private String mAdTitle;
    private Drawable mAdIcon;
    private String mAdUrl;
    private int sort;
    private String mCtime;
    private int is_outer;
    private String mImageUrl;

    public ResponseAd() {
    }


    @Override
    public boolean parseJson(JSONObject jsonObject) throws JSONException {
        super.parseJson(jsonObject);
        // A null or empty object only prints a stack trace; execution still falls through to
        // parsing.
        if (jsonObject == null || jsonObject.length() == 0) {
            try {
                throw new ResponseDataException("No response data from service");
            } catch (ResponseDataException e) {
                e.printStackTrace();
            }
        }
        // A hook for subclasses to prepare state before fields are read; it is empty here.
        onInit();
        try {
            // Any exception is caught here, including a network failure during the image download,
            // so parseJson still returns true.
            processJsonMessage(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    protected void onInit() {
    }


    public ResponseAd(JSONObject jsonObject) {
        try {
            // JSONException can only come from super.parseJson, since parseJson catches everything
            // after it.
            parseJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public void setmImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public String getmCtime() {
        return mCtime;
    }

    public void setmCtime(String mCtime) {
        this.mCtime = mCtime;
    }

    public String getmAdTitle() {
        return mAdTitle;
    }

    public Drawable getmAdIcon() {
        return mAdIcon;
    }

    public String getmAdUrl() {
        return mAdUrl;
    }

    public int getSort() {
        return sort;
    }

    public int getIs_outer() {
        return is_outer;
    }

    public void setmAdTitle(String mAdTitle) {
        this.mAdTitle = mAdTitle;
    }

    public void setmAdIcon(Drawable mAdIcon) {
        this.mAdIcon = mAdIcon;
    }

    public void setmAdUrl(String mAdUrl) {
        this.mAdUrl = mAdUrl;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setIs_outer(int is_outer) {
        this.is_outer = is_outer;
    }

    protected void processJsonMessage(JSONObject jsonObject) throws Exception {
        // Each key is required, and fields are assigned in order. A missing "sort" therefore
        // leaves the title, image and link set, while sort, is_outer and the creation time keep
        // their defaults.
        mAdTitle = jsonObject.getString("title");
        mImageUrl = jsonObject.getString("img");
        mAdUrl = jsonObject.getString("url");
        sort = jsonObject.getInt("sort");
        is_outer = jsonObject.getInt("is_outer");
        mCtime = jsonObject.getString("ctime");
        // Downloads the image over HTTP while parsing, so this call blocks until the request
        // finishes. If it fails, the other fields are already set and only the icon stays null.
        mAdIcon = new BitmapDrawable(ImageHelper.bytesToBitmap(getImage(jsonObject.getString("img"))));
    }


    public static byte[] getImage(String urlpath) throws Exception {
        URL url = new URL(urlpath);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // 6 * 1000 ms = 6 seconds to establish the connection, and as long for each read.
        conn.setConnectTimeout(6 * 1000);
        conn.setReadTimeout(6 * 1000);
        byte[] data = null;
        try {
            // Any status other than 200 leaves data null, which is returned without throwing; the
            // connection is disconnected in every case.
            if (conn.getResponseCode() == 200) {
                InputStream inStream = conn.getInputStream();
                data = readStream(inStream);
            }
        } finally {
            conn.disconnect();
        }
        return data;
    }

    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();//将一个 byte 数组写入某一输出流
        byte[] buffer = new byte[1024];//创建一个字节数组
        int len = -1;
        // Copies in chunks of up to 1024 bytes until read returns -1, then closes both streams, so
        // the caller must not reuse inStream.
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        outSteam.close();
        inStream.close();
        return outSteam.toByteArray();
    }
}
