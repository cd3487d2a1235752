/*
 * Sets up the greenDAO schema at version 2 for five tables: it creates and drops them, registers
 * their DAO classes and opens sessions over one database. OpenHelper creates the tables for a new
 * database. DevOpenHelper migrates version 1 to 2 in place: it adds a SOUND_MALE column, replaces
 * the 'stomak' values with 'trbuh', and fills SOUND_MALE for each symbol. Any other upgrade drops
 * all tables and recreates them, which loses the stored data.
 */
package net.dorlavan.komunikator2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.HashMap;
import java.util.Map;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases with the old and
     * new numbers.
     */
    public static final int SCHEMA_VERSION = 2;

    /**
     * onCreate passes false, so the tables must not exist yet at that point.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        GalleryDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        SymbolDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        SymbolPositionDao.createTable(db, ifNotExists);
    }
    
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        GalleryDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        SymbolDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        SymbolPositionDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the database version to SCHEMA_VERSION and leaves onUpgrade to subclasses.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Migrates schema version 1 to 2; any other upgrade drops and recreates all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion);

            // Only the exact pair 1 and 2 migrates; an upgrade from 1 to 3 would take the
            // drop-and-recreate branch.
            if (oldVersion == 1 && newVersion == 2) {

                /**
                 * Dodajemo sound male,
                 * updjejtamo promjene na simbolu stomak
                 * napunimo sound male za sve simbole; izvan korisnicke galerije path prebacimo u sounds-male folder
                 */

                db.execSQL("ALTER TABLE 'tbl_symbol' ADD 'SOUND_MALE' TEXT");
                Log.d(DaoMaster.class.getSimpleName(), "New attribute SOUND_MALE added, updating stomak to trbuh...");

                // Each UPDATE changes only values exactly equal to the old text.
                db.execSQL("UPDATE 'tbl_symbol' SET NAME = 'trbuh' WHERE NAME = 'stomak'");
                db.execSQL("UPDATE 'tbl_symbol' SET IMAGE = 'trbuh.jpg' WHERE IMAGE = 'stomak.jpg'");
                db.execSQL("UPDATE 'tbl_symbol' SET IMAGE = 'trbuh.jpeg' WHERE IMAGE = 'stomak.jpeg'");
                db.execSQL("UPDATE 'tbl_symbol' SET SOUND = 'trbuh.mp3' WHERE SOUND = 'stomak.mp3'");

                // (symbolId, sound)
                Map<Integer, String> symbolIdSound = new HashMap<Integer, String>();

                /**
                 * HVATAM ID I NAZIV ONOG GALLERIJA KOJI U SEBI SADRŽI simbole
                 */
                Cursor cg = db.rawQuery("SELECT * FROM 'tbl_gallery'", null);

                // Stays -1 when no gallery name contains "simboli", and then every non-null sound
                // gets the path rewrite below.
                String userGalleryName = "";
                int userGalleryId = -1;

                Log.d(Application.class.getSimpleName(), "HVATAM");

                if (cg != null && cg.moveToFirst()) {
                    do {
                        int trenutni_id = cg.getInt(cg.getColumnIndex(GalleryDao.Properties.Id.columnName));
                        String gallery_name = cg.getString(cg.getColumnIndex(GalleryDao.Properties.Name.columnName));

                        // If several galleries match, the last one the cursor returns wins.
                        if (gallery_name.contains("simboli")) {
                            userGalleryName = gallery_name;
                            userGalleryId = trenutni_id;
                        }

                    } while(cg.moveToNext());
                }
                cg.close();

                Log.d(Application.class.getSimpleName(), "User gallery: " + userGalleryName + " ID: " + userGalleryId);

                Log.d(DaoMaster.class.getSimpleName(), "Fetching all the symbols...");
                // Every symbol is collected into a map first, and the updates run only after the
                // cursor is closed.
                String query = "SELECT _id, SOUND, SOUND_MALE, GALLERY_ID FROM 'tbl_symbol'";
                Cursor c = db.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    do {
                        int symbolId = c.getInt(c.getColumnIndex("_id"));
                        String sound = c.getString(c.getColumnIndex("SOUND"));
                        int galleryId = c.getInt(c.getColumnIndex("GALLERY_ID"));

                        if (galleryId != userGalleryId && sound != null) {
                            // replaceFirst changes only the first match, so "sounds/a.mp3" becomes
                            // "sounds-male/a.mp3". Null sounds stay null, and sounds in the user
                            // gallery are copied unchanged.
                            sound = sound.replaceFirst("sounds", "sounds-male");
                        }

                        Log.d(DaoMaster.class.getSimpleName(), "GalleryID-UserGallery:" + galleryId + "-" + userGalleryId + " " + sound);
                        symbolIdSound.put(symbolId, sound);

                    } while(c.moveToNext());
                }

                c.close();

                Log.d(DaoMaster.class.getSimpleName(), "Updating symbols, SOUND_MALE part...");
                for (int symbolId : symbolIdSound.keySet()) {
                    String soundMale = symbolIdSound.get(symbolId);

                    Log.d(DaoMaster.class.getSimpleName(), "Updating symbol " + symbolId + " and SOUND_MALE " + soundMale);
                    // Values are passed as bind arguments, not concatenated into the SQL.
                    db.execSQL("UPDATE 'tbl_symbol' SET SOUND_MALE = ? WHERE _id = ?", new Object[] { soundMale, symbolId });
                }

            } else {
                dropAllTables(db, true);
                onCreate(db);
            }
        }
    }

    /**
     * Registering the five DAO classes fills daoConfigMap, which DaoSession reads by class.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(GalleryDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(SymbolDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(SymbolPositionDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With the Session identity scope, each session caches loaded entities by key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
