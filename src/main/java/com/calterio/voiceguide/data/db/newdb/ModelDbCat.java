/*
 * Carries one category row between a Cursor and ContentValues: the row's parent link, name and two
 * icon blobs, each with a stored length. parseCursor fills the fields by column name, and
 * getContentValues writes the same seven columns back, so the two lists must match. The isUserOld
 * flag is set by callers and kept only in memory.
 */
package com.calterio.voiceguide.data.db.newdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.calterio.base.model.DbModelItem;

public final class ModelDbCat extends DbModelItem {

    /**
     * 数据库字段
     */
    public static final String DB_FIELD_ID = "uId";

    public static final String DB_FIELD_PARENTID = "parentId";

    public static final String DB_FIELD_ICON = "icon";

    public static final String DB_FIELD_SELICON = "selIcon";

    public static final String DB_FIELD_NAME = "name";

    public static final String DB_FIELD_LANID = "lanId";

    public static final String DB_FIELD_ICONLEN = "iconLen";

    public static final String DB_FIELD_SELICONLEN = "selIconLen";

    /**
     * 原来数据库的分类
     **/

    private boolean isUserOld = false;

    /**
     * 分类ID
     */

    private String id;

    /**
     * 上级ID
     */
    private String parentId;

    /**
     * 分类名称
     */
    private String name;

    /**
     * 分类图标的长度
     */
    private String iconLen;

    /**
     * 选择状态下分类图标的长度
     */
    private String selIconLen;

    /**
     * 分类图标
     */
    private byte[] icon;

    /**
     * 选择状态下分类图标
     */

    private byte[] selIcon;

    /**
     * 是否为原来数据库的
     */
    public boolean isUserOld() {
        // Not part of the row: parseCursor never sets it and getContentValues never writes it. A
        // freshly loaded object reports false until setUserOld is called.
        return isUserOld;
    }

    /**
     * 设置是否为原来数据的标识
     */
    public void setUserOld(boolean isUserOld) {
        this.isUserOld = isUserOld;
    }

    /**
     * 分类ID
     *
     * @return 分类ID
     */
    public String getId() {
        return id;
    }

    /**
     * 设置ID
     *
     * @param id ID
     */
    public void setId(String id) {

        this.id = id;

    }

    /**
     * 返回上级ID
     *
     * @return 上级ID
     */
    public String getParentId() {

        return parentId;

    }

    /**
     * 设置上级ID
     *
     * @param parentId 上级ID
     */
    public void setParentId(String parentId) {

        this.parentId = parentId;

    }

    /**
     * 返回分类名称
     *
     * @return 分类名称
     */
    public String getName() {

        return name;

    }

    /**
     * 设置分类名称
     *
     * @param name 分类名称
     */
    public void setName(String name) {

        this.name = name;

    }

    /**
     * 返回分类图标的长度
     *
     * @return 分类图标的长度
     */
    public String getIconLen() {

        // iconLen is its own text column and is not computed from the icon array, so callers keep
        // the two consistent.
        return iconLen;

    }

    /**
     * 设置分类图标的长度
     *
     * @param iconLen 分类图标的长度
     */
    public void setIconLen(String iconLen) {

        this.iconLen = iconLen;

    }

    /**
     * 返回选择状态下分类图片的长度
     *
     * @return 选择状态下分类图片的长度
     */
    public String getSelIconLen() {

        return selIconLen;

    }

    /**
     * 设置选择状态下分类图标的长度
     *
     * @param selIconLen 选择状态下分类图标的长度
     */
    public void setSelIconLen(String selIconLen) {

        this.selIconLen = selIconLen;

    }

    /**
     * 获取分类图标的byte数据
     *
     * @return 分类图标的byte数据
     */
    public byte[] getIcon() {
        return icon;
    }

    /**
     * 设置分类图标的byte数据
     *
     * @param icon 分类图标的byte数据
     */
    public void setIcon(byte[] icon) {

        this.icon = icon;

    }

    /**
     * 获取被选择时分类图标的byte数据
     *
     * @return 被选择时分类图标的byte数据
     */
    public byte[] getSelIcon() {
        return selIcon;
    }

    /**
     * 设置被选择时分类图标的byte数据
     *
     * @param selIcon 被选择时分类图标的byte数据
     */
    public void setSelIcon(byte[] selIcon) {

        this.selIcon = selIcon;

    }

    @Override
    public boolean parseCursor(Cursor cursor) {

        try {

            // Each column is looked up by name, so column order in the query does not matter. An
            // exception on any read returns false, and the fields assigned before it keep their
            // new values.
            parentId = cursor.getString(cursor.getColumnIndex(DB_FIELD_PARENTID));
            name = cursor.getString(cursor.getColumnIndex(DB_FIELD_NAME));
            iconLen = cursor.getString(cursor.getColumnIndex(DB_FIELD_ICONLEN));
            icon = cursor.getBlob(cursor.getColumnIndex(DB_FIELD_ICON));
            selIcon = cursor.getBlob(cursor.getColumnIndex(DB_FIELD_SELICON));
            selIconLen = cursor.getString(cursor.getColumnIndex(DB_FIELD_SELICONLEN));
            // The ID is read last, so a failure on an earlier column leaves the previous id in
            // place.
            id = cursor.getString(cursor.getColumnIndex(DB_FIELD_ID));

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // All seven columns are put, the ID included, so these values also write uId; unset fields
        // are written as null.
        ContentValues keyPair = new ContentValues();

        keyPair.put(DB_FIELD_PARENTID, getParentId());
        keyPair.put(DB_FIELD_NAME, getName());
        keyPair.put(DB_FIELD_ICONLEN, getIconLen());
        keyPair.put(DB_FIELD_ICON, getIcon());
        keyPair.put(DB_FIELD_SELICON, getSelIcon());
        keyPair.put(DB_FIELD_SELICONLEN, getSelIconLen());
        keyPair.put(DB_FIELD_ID, getId());

        return keyPair;
    }
}
