/*
 * Records the download state of one package: its ID, JSON payload, version, state code and start
 * time. parseCursor and getContentValues move these five columns between the table and the object.
 * getInitUpdateContentValues carries only the ID and the JSON. The title lives only in memory.
 */
package com.calterio.voiceguide.data.db.newdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterio.base.model.DbModelItem;

/**
 * 包下载表
 */
public class ModelPkgDown extends DbModelItem {

    /**
     * 未下载
     */
    public static final int DOWN_STATE_NO = 0;

    /**
     * 暂停下载
     */
    public static final int DOWN_STATE_PAUSE = 1;

    /**
     * 开始下载、下载zip包中
     */
    public static final int DOWN_STATE_DOWNLOADING = 2;

    /**
     * 下载完成
     */
    public static final int DOWN_STATE_COMPLETE = 3;

    /**
     * 正在解压zip包
     */
    public static final int DOWN_STATE_UNZIP = 4;

    /**
     * 已停止，等待排队
     */
    public static final int DOWN_STATE_ADD = 5;

    // 数据库字段
    /**
     * 包ID
     */
    public static final String FIELD_ID = "c_id";
    /**
     * 包JSON数据
     */
    public static final String FIELD_JSON = "c_json";

    /**
     * c_ctime and c_utime are neither read by parseCursor nor written by getContentValues here.
     */
    public static final String FIELD_CTIME = "c_ctime";

    public static final String FIELD_UTIME = "c_utime";

    public static final String FIELD_VER = "ver";

    /**
     * 下载状态
     *
     *      <p>0 未下载</p>
     *      <p>1 暂停</p>
     *      <p>2 下载中</p>
     *      <p>3 下载完成</p>
     */
    public static final String FIELD_DOWN_STATE = "down_state";

    /**
     * 开始下载时间
     */
    public static final String FIELD_DOWN_TIME = "downtime";

    /**
     * 包ID
     */
    private String mId;

    /**
     * Json数据
     */
    private String mJson;

    /**
     * The title is never read from or written to the table.
     */
    private String mTitle;

    private String mDownTime;

    /**
     * 包版本号
     */
    private String mVer;

    /**
     * 下载状态
     * 详见 DOWN_STATE_XXX;
     *
     * @see #DOWN_STATE_NO
     * @see #DOWN_STATE_PAUSE
     * @see #DOWN_STATE_DOWNLOADING
     * @see #DOWN_STATE_COMPLETE
     */
    private int mDownState;

    /**
     * Download start time, kept as text in the downtime column.
     */
    public String getmDownTime() {
        return mDownTime;
    }

    public void setmDownTime(String mDownTime) {
        this.mDownTime = mDownTime;
    }

    @Override
    public boolean parseCursor(Cursor cursor) {
        try {
            mId = cursor.getString(cursor.getColumnIndex(FIELD_ID));

            mJson = cursor.getString(cursor.getColumnIndex(FIELD_JSON));

            mVer = cursor.getString(cursor.getColumnIndex(FIELD_VER));

            // Takes whatever integer is stored, even one outside the DOWN_STATE_ constants. A
            // fresh object starts at 0, which equals DOWN_STATE_NO.
            mDownState = cursor.getInt(cursor.getColumnIndex(FIELD_DOWN_STATE));

            mDownTime = cursor.getString(cursor.getColumnIndex(FIELD_DOWN_TIME));
        } catch (Exception e) {
            // Returns false on any read error, keeping whichever fields were already assigned.
            return false;
        }

        return true;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, mId);
        cv.put(FIELD_JSON, mJson);
        cv.put(FIELD_VER, mVer);
        cv.put(FIELD_DOWN_TIME, mDownTime);
        // All five persisted fields are written, so saving an object whose version or time was
        // never set stores null for them.
        cv.put(FIELD_DOWN_STATE, mDownState);

        return cv;
    }

    /**
     * Only ID and JSON are put, so an update with these values changes those columns and leaves
     * version, state and download time as they are in the row.
     */
    public ContentValues getInitUpdateContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(FIELD_ID, mId);
        cv.put(FIELD_JSON, mJson);

        return cv;
    }

    public ModelPkgDown() {
    }

    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    public String getJson() {
        return mJson;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String gettitle() {
        return mTitle;
    }

    public void setVer(String ver) {
        mVer = ver;
    }

    public String getVer() {
        return mVer;
    }

    /**
     * 设置下载状态
     */
    public void setDownState(int downState) {
        mDownState = downState;
    }

    public int getDownState() {
        return mDownState;
    }
}
