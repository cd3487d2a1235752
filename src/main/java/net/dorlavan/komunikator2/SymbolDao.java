/*
 * Persists Symbol entities in tbl_symbol through greenDAO's AbstractDao and answers the query
 * behind Gallery.getSymbolList. Writes go through bindValues, and reads go through readKey and the
 * two readEntity methods, all using the ten columns in the order of Properties and createTable.
 * attachEntity gives each entity the session its getSymbol needs. The gallery query is built once
 * and then reused with a new parameter on each call.
 */
package net.dorlavan.komunikator2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/** 
 * DAO for table tbl_symbol.
*/
public class SymbolDao extends AbstractDao<Symbol, Long> {

    public static final String TABLENAME = "tbl_symbol";

    /**
     * Properties of entity Symbol.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal is the cursor position relative to offset and one less than the bind index; for
         * example, UsageCnt is 8 and is bound at 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property Sound = new Property(3, String.class, "sound", false, "SOUND");
        public final static Property SoundMale = new Property(4, String.class, "soundMale", false, "SOUND_MALE");
        public final static Property GroupId = new Property(5, Long.class, "groupId", false, "GROUP_ID");
        public final static Property GalleryId = new Property(6, Long.class, "galleryId", false, "GALLERY_ID");
        public final static Property Enabled = new Property(7, boolean.class, "enabled", false, "ENABLED");
        public final static Property UsageCnt = new Property(8, long.class, "usageCnt", false, "USAGE_CNT");
        public final static Property SymbolId = new Property(9, Long.class, "symbolId", false, "SYMBOL_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on the first call to _queryGallery_SymbolList and shared by later calls from any
     * thread.
     */
    private Query<Symbol> gallery_SymbolListQuery;

    public SymbolDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENABLED and USAGE_CNT are NOT NULL because their fields are primitives; every other
        // column accepts NULL, matching the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "'tbl_symbol' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'IMAGE' TEXT ," + // 2: image
                "'SOUND' TEXT ," + // 3: sound
                "'SOUND_MALE' TEXT ," + // 4: soundMale
                "'GROUP_ID' INTEGER ," + // 5: groupId
                "'GALLERY_ID' INTEGER ," + // 6: galleryId
                "'ENABLED' INTEGER NOT NULL ," + // 7: enabled
                "'USAGE_CNT' INTEGER NOT NULL ," + // 8: usageCnt
                "'SYMBOL_ID' INTEGER);"); // 9: symbolId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_symbol'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Symbol entity) {
        // Clears the reused statement, so skipped nullable fields are written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With no id, _id stays unbound and SQLite assigns the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        String sound = entity.getSound();
        if (sound != null) {
            stmt.bindString(4, sound);
        }
 
        String soundMale = entity.getSoundMale();
        if (soundMale != null) {
            stmt.bindString(5, soundMale);
        }
 
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(6, groupId);
        }
 
        Long galleryId = entity.getGalleryId();
        if (galleryId != null) {
            stmt.bindLong(7, galleryId);
        }
        // The two primitive fields are bound unconditionally, since the table requires values for
        // them.
        stmt.bindLong(8, entity.getEnabled() ? 1l: 0l);
        stmt.bindLong(9, entity.getUsageCnt());
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(10, symbolId);
        }
    }

    @Override
    protected void attachEntity(Symbol entity) {
        super.attachEntity(entity);
        // Gives the entity the session, so getSymbol can load the referenced symbol.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Symbol readEntity(Cursor cursor, int offset) {
        // Columns map to constructor arguments in ordinal order. A NULL in a nullable column
        // becomes null, USAGE_CNT is read straight into the long, and ENABLED counts any nonzero
        // value as true.
        Symbol entity = new Symbol( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sound
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // soundMale
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // groupId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // galleryId
            cursor.getShort(offset + 7) != 0, // enabled
            cursor.getLong(offset + 8), // usageCnt
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // symbolId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Symbol entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSound(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSoundMale(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroupId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setGalleryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEnabled(cursor.getShort(offset + 7) != 0);
        entity.setUsageCnt(cursor.getLong(offset + 8));
        entity.setSymbolId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Symbol entity, long rowId) {
        // Writes the row id chosen by SQLite back into the entity, so its id is set after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Symbol entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "symbolList" to-many relationship of Gallery. */
    public List<Symbol> _queryGallery_SymbolList(Long galleryId) {
        // Locking only around the build keeps two threads from building the query twice; running
        // the query needs no lock.
        synchronized (this) {
            if (gallery_SymbolListQuery == null) {
                QueryBuilder<Symbol> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real gallery id is set on each call
                // below.
                queryBuilder.where(Properties.GalleryId.eq(null));
                gallery_SymbolListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter
        // doesn't interfere with a call running on another thread.
        Query<Symbol> query = gallery_SymbolListQuery.forCurrentThread();
        query.setParameter(0, galleryId);
        // Runs a fresh query each time, so the result shows any symbols added or removed since the
        // last call.
        return query.list();
    }

}
