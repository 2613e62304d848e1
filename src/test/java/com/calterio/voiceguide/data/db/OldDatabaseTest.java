/*
 * Tests the old database at /sdcard/mfo/voiceguide/data through its Pkg and Cat records.
 * oldDatabase is also used by other tests to seed rows. A Pkg inserted and then deleted must no
 * longer load, and a Cat converted by DbChangeHelper must keep its parentId.
 */
package com.calterio.voiceguide.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.calterio.voiceguide.AppTestSupport;
import com.calterio.voiceguide.data.db.newdb.DbChangeHelper;
import com.calterio.voiceguide.db.DBAdapter;
import com.calterio.voiceguide.db.DBHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old database (/sdcard/mfo/voiceguide/data) that old users' packages live in. */
@RunWith(RobolectricTestRunner.class)
public class OldDatabaseTest {

	/** The old database as the start sets it up (StartCover.setupDatabase). */
	public static SQLiteDatabase oldDatabase() {
		AppTestSupport.phone();
		// Points DBHandler at the folder and file name before the adapter opens it.
		DBHandler.setDBPath("/sdcard/mfo/voiceguide", "data");
		DBAdapter adapter = new DBAdapter();
		adapter.openDb(RuntimeEnvironment.getApplication());
		// The open database is returned to the caller, which seeds rows and deletes them
		// afterwards.
		return adapter.getDataBase();
	}

	@Test
	public void aDeletedPackageIsGoneAndACategoryRebuiltFromItsRowKeepsItsParent() {
		SQLiteDatabase db = oldDatabase();
		try {
			Pkg pkg = new Pkg("t15p");
			pkg.setCost("0");
			pkg.setLasttime("1");
			// insert reports true and delete reports one row removed.
			assertEquals(true, pkg.insert());
			assertEquals(1, pkg.delete());
			assertNull(Pkg.loadFromDb("t15p"));

			// Inserted with SQL directly; no t15c row exists, so the parent only survives if the
			// conversion copies it.
			db.execSQL("insert into cat(uId, parentId, name) values ('t15s', 't15c', '打车')");
			Cat cat = Cat.loadFromDb("t15s");
			assertEquals("t15c", DbChangeHelper.getInstance().Cat2SubCategory(cat).toDbType().getParentId());
		} finally {
			// Cleans up even when an assert fails; the pkg delete covers a failed delete above.
			db.execSQL("delete from pkg where uId='t15p'");
			db.execSQL("delete from cat where uId='t15s'");
		}
	}
}
