/*
 * Writes a version-1 database file by hand, then opens it through DaoMaster.DevOpenHelper so that
 * the upgrade to version 2 runs on real old rows. The test checks the added SOUND_MALE column, the
 * renamed symbol and the rows left untouched. It then calls onUpgrade with old version 0 on the
 * same database and expects the symbol and gallery tables to come back empty.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
	private static final String DB = "schema-1-db";

	/** Writes a database as schema 1 left it: no SOUND_MALE, a user gallery and the old stomak. */
	@Before
	public void writeSchemaOne() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath(DB), null);
		db.execSQL("CREATE TABLE 'tbl_gallery' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT, 'ENABLED' INTEGER NOT NULL, 'SYMBOL_ID' INTEGER)");
		db.execSQL("CREATE TABLE 'tbl_group' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT, 'ENABLED' INTEGER NOT NULL, 'SYMBOL_ID' INTEGER)");
		db.execSQL("CREATE TABLE 'tbl_symbol' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT, 'IMAGE' TEXT, 'SOUND' TEXT, 'GROUP_ID' INTEGER,"
				+ " 'GALLERY_ID' INTEGER, 'ENABLED' INTEGER NOT NULL, 'USAGE_CNT' INTEGER NOT NULL, 'SYMBOL_ID' INTEGER)");
		db.execSQL("CREATE TABLE 'tbl_user' ('_id' INTEGER PRIMARY KEY, 'NAME' TEXT)");
		db.execSQL("CREATE TABLE 'tbl_symbol_position' ('_id' INTEGER PRIMARY KEY, 'INDEX' INTEGER, 'SYMBOL_ID' INTEGER)");
		db.execSQL("INSERT INTO tbl_gallery VALUES (1, 'Osnovni', 1, 1), (2, 'Moji simboli', 1, 3)");
		db.execSQL("INSERT INTO tbl_symbol VALUES (1, 'stomak', 'stomak.jpg', 'sounds/stomak.mp3', 1, 1, 1, 4, 1),"
				+ " (2, 'kruh', 'kruh.jpg', NULL, 1, 1, 1, 0, 2), (3, 'mama', '/images/mama.jpg', '/sounds/mama.3gp', 1, 2, 1, 0, NULL)");
		// The stored version 1 makes the helper run its upgrade step when the test asks for a
		// writable database, and closing here lets the helper open the file on its own.
		db.setVersion(1);
		db.close();
	}

	/**
	 * Reads column 0 of the first row. The query must return at least one row, and a NULL cell
	 * comes back as null.
	 */
	private String text(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	@Test
	public void schemaOneIsMigratedAndKeepsItsRows() {
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), DB, null).getWritableDatabase();
		assertEquals(2, db.getVersion());
		// Row 1's relative path sounds/stomak.mp3 gains the sounds-male/ folder, row 2's NULL
		// sound stays NULL, and row 3's absolute /sounds/mama.3gp is copied unchanged.
		assertEquals("sounds-male/stomak.mp3", text(db, "SELECT SOUND_MALE FROM tbl_symbol WHERE _id = 1"));
		assertEquals("trbuh", text(db, "SELECT NAME FROM tbl_symbol WHERE _id = 1"));
		assertEquals("trbuh.jpg", text(db, "SELECT IMAGE FROM tbl_symbol WHERE _id = 1"));
		assertNull(text(db, "SELECT SOUND_MALE FROM tbl_symbol WHERE _id = 2"));
		assertEquals("/sounds/mama.3gp", text(db, "SELECT SOUND_MALE FROM tbl_symbol WHERE _id = 3"));

		new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), DB, null).onUpgrade(db, 0, 2);
		assertEquals(0, new DaoMaster(db).newSession().getSymbolDao().count());
		assertEquals(0, new DaoMaster(db).newSession().getGalleryDao().count());
	}
}
