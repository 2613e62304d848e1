/*
 * Maps one database row both ways: parseCursor reads the cursor's current row, and
 * getContentValues gives the values to write it.
 */
package com.calterio.base.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A row of a table. Subclasses need a public no-arg constructor (DataBaseHelper.query).
 */
public abstract class DbModelItem {

    public abstract boolean parseCursor(Cursor cursor);

    public abstract ContentValues getContentValues();
}
