/*
 * Persists SymbolPosition entities in tbl_symbol_position through greenDAO's AbstractDao. Its
 * three columns keep one order across Properties, createTable, bindValues and the cursor reads.
 * attachEntity gives each entity the session its getSymbol needs to load the referenced symbol.
 */
package net.dorlavan.komunikator2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table tbl_symbol_position.
*/
public class SymbolPositionDao extends AbstractDao<SymbolPosition, Long> {

    public static final String TABLENAME = "tbl_symbol_position";

    /**
     * Properties of entity SymbolPosition.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The ordinal 1 is both the cursor position after offset and one less than the bind index
         * 2 used for this field in bindValues.
         */
        public final static Property Index = new Property(1, Integer.class, "index", false, "INDEX");
        public final static Property SymbolId = new Property(2, Long.class, "symbolId", false, "SYMBOL_ID");
    };

    private DaoSession daoSession;

    public SymbolPositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every name is in single quotes, which lets INDEX, an SQL keyword, be used as a column
        // name.
        db.execSQL("CREATE TABLE " + constraint + "'tbl_symbol_position' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'INDEX' INTEGER ," + // 1: index
                "'SYMBOL_ID' INTEGER);"); // 2: symbolId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tbl_symbol_position'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SymbolPosition entity) {
        // Clears earlier bindings, so a null index or symbolId is written as NULL instead of the
        // value from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            // The Integer is widened to long for bindLong, and the index is read back with getInt.
            stmt.bindLong(2, index);
        }
 
        Long symbolId = entity.getSymbolId();
        if (symbolId != null) {
            stmt.bindLong(3, symbolId);
        }
    }

    @Override
    protected void attachEntity(SymbolPosition entity) {
        super.attachEntity(entity);
        // Without this, the entity's getSymbol throws DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id is NULL, matching the nullable Long key type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SymbolPosition readEntity(Cursor cursor, int offset) {
        // Unlike Gallery and Symbol rows, every column here is nullable, so each one is checked
        // for NULL before it is read.
        SymbolPosition entity = new SymbolPosition( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // index
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // symbolId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SymbolPosition entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIndex(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSymbolId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SymbolPosition entity, long rowId) {
        // Stores the row id that SQLite assigned during the insert in the entity and returns it as
        // the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SymbolPosition entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls go ahead for this entity type.
        return true;
    }
    
}
