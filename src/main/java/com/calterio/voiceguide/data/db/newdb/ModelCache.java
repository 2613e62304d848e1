/*
 * Holds one key/value pair of the cache table and moves it between a Cursor and ContentValues
 * through the DbModelItem hooks parseCursor and getContentValues.
 */
package com.calterio.voiceguide.data.db.newdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterio.base.model.DbModelItem;

/**
 * 缓存数据表
 */
public class ModelCache extends DbModelItem {

    /**
     * 数据库字段
     */
    public static final String FIELD_KEY = "c_key";

    public static final String FIELD_VALUE = "c_value";

    /**
     * 缓存关键字
     */
    private String mKey;

    /**
     * 缓存数值
     */
    private String mValue;

    @Override
    public boolean parseCursor(Cursor cursor) {

        try {
            // Columns are read by position, so the query must return the key first and the value
            // second. Any read error makes the method return false, possibly with the key already
            // overwritten.
            mKey = cursor.getString(0);
            mValue = cursor.getString(1);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 无参构造函数
     */
    public ModelCache() {
    }

    /**
     * Sets only the key, leaving the value null until setValue.
     */
    public ModelCache(String key) {
        mKey = key;
    }

    /**
     * 获取key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * 设置key
     */
    public void setKey(String key) {
        mKey = key;
    }

    /**
     * 获取数值
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 设置数值
     */
    public void setValue(String value) {
        this.mValue = value;
    }

    @Override
    public ContentValues getContentValues() {
        // Both columns are always put, so a null value is written as a null column.
        ContentValues keyPair = new ContentValues();

        keyPair.put(FIELD_KEY, mKey);
        keyPair.put(FIELD_VALUE, mValue);

        return keyPair;
    }

}
