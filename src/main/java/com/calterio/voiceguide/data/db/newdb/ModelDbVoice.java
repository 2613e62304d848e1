/*
 * Carries one voice row of the newer schema between a Cursor and ContentValues. Each row is keyed
 * by c_id and tied to a package, a category and a sub-category, with source and target texts, an
 * mp3 path, an optional audio blob and a favourite time. parseCursor reads every column by name,
 * and getContentValues writes the same ten columns. The boolean userOld is stored as the integers
 * TRUE and FALSE.
 */
package com.calterio.voiceguide.data.db.newdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterio.base.model.DbModelItem;

public class ModelDbVoice extends DbModelItem {

    /**
     * Integer encoding of userOld in the c_userold column.
     */
    public final static int FALSE = 0;

    public final static int TRUE = 1;

    public static final String DB_FIELD_ID = "c_id";

    public static final String DB_FIELD_PKGID = "c_pkgid";

    public static final String DB_FIELD_CATID = "c_catid";

    public static final String DB_FIELD_SUBCATID = "c_subcatid";

    public static final String DB_FIELD_ORIGINAL = "c_text_from";

    public static final String DB_FIELD_TRANSLATION = "c_text_to";

    public static final String DB_FIELD_MP3PATH = "c_mp3path";

    public static final String DB_FIELD_USEROLD = "c_userold";

    public static final String DB_FIELD_VOICEBYTE = "c_voicebyte";

    /**
     * This column name has no c_ prefix, unlike the others, and must match the table as written.
     */
    public static final String DB_FIELD_FAVTIME = "favtime";

    private String id;

    /**
     * Kept as text exactly as stored; no format is imposed here.
     */
    protected String favTime;

    private String pkgId;

    protected String catId;

    protected String subCatId;

    protected String textFrom;

    protected String textTo;

    protected String voicePath;

    // 是否为旧数据
    protected boolean userOld = false;

    protected byte[] voiceByte;

    @Override
    public boolean parseCursor(Cursor cursor) {

        try {
            id = cursor.getString(cursor.getColumnIndex(DB_FIELD_ID));

            pkgId = cursor.getString(cursor.getColumnIndex(DB_FIELD_PKGID));
            catId = cursor.getString(cursor.getColumnIndex(DB_FIELD_CATID));

            subCatId = cursor.getString(cursor
                    .getColumnIndex(DB_FIELD_SUBCATID));

            textFrom = cursor.getString(cursor
                    .getColumnIndex(DB_FIELD_ORIGINAL));

            textTo = cursor.getString(cursor
                    .getColumnIndex(DB_FIELD_TRANSLATION));

            voicePath = cursor.getString(cursor
                    .getColumnIndex(DB_FIELD_MP3PATH));

            // Only a stored 1 maps to true; 0, 2 or any other integer reads back as false.
            userOld = (cursor.getInt(cursor
                    .getColumnIndex(DB_FIELD_USEROLD)) == TRUE);

            voiceByte = cursor.getBlob(cursor
                    .getColumnIndex(DB_FIELD_VOICEBYTE));
            // favTime is read last. An exception on any earlier column returns false and leaves it
            // unchanged, while the fields already read keep their new values.
            favTime = cursor.getString(cursor.getColumnIndex(DB_FIELD_FAVTIME));
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFavTime() {
        return favTime;
    }

    public void setFavTime(String favTime) {
        this.favTime = favTime;
    }

    public String getPkgId() {
        return pkgId;
    }

    public void setPkgId(String pkgId) {
        this.pkgId = pkgId;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public String getTextFrom() {
        return textFrom;
    }

    public void setTextFrom(String textFrom) {
        this.textFrom = textFrom;
    }

    public String getTextTo() {
        return textTo;
    }

    public void setTextTo(String textTo) {
        this.textTo = textTo;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public byte[] getVoiceByte() {
        return voiceByte;
    }

    public void setVoiceByte(byte[] voiceByte) {
        this.voiceByte = voiceByte;
    }

    public boolean isUserOld() {
        return userOld;
    }

    public void setUserOld(boolean userOld) {
        this.userOld = userOld;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues keyPair = new ContentValues();

        keyPair.put(DB_FIELD_PKGID, getPkgId());
        keyPair.put(DB_FIELD_ORIGINAL, getTextFrom());
        keyPair.put(DB_FIELD_TRANSLATION, getTextTo());
        keyPair.put(DB_FIELD_CATID, getCatId());
        keyPair.put(DB_FIELD_SUBCATID, getSubCatId());
        // Example: userOld true stores 1 and false stores 0, matching the comparison in
        // parseCursor.
        keyPair.put(DB_FIELD_USEROLD, isUserOld() ? TRUE : FALSE);
        keyPair.put(DB_FIELD_MP3PATH, getVoicePath());
        keyPair.put(DB_FIELD_VOICEBYTE, getVoiceByte());
        keyPair.put(DB_FIELD_ID, getId());
        // A null favTime is written as a null column value rather than omitted.
        keyPair.put(DB_FIELD_FAVTIME, getFavTime());

        return keyPair;
    }
}
