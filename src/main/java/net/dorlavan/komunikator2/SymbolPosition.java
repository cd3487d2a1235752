/*
 * Holds one tbl_symbol_position row, pairing a nullable index with the id of a Symbol. getSymbol
 * loads that symbol lazily through the session that SymbolPositionDao attaches. setSymbol sets the
 * object and its id together, so no reload is needed.
 */
package net.dorlavan.komunikator2;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table tbl_symbol_position.
 */
public class SymbolPosition {

    private Long id;
    private Integer index;
    private Long symbolId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private Symbol symbol;
    private Long symbol__resolvedKey;

    public SymbolPosition() {
    }

    public SymbolPosition(Long id, Integer index, Long symbolId) {
        this.id = id;
        this.index = index;
        this.symbolId = symbolId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Long getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(Long symbolId) {
        this.symbolId = symbolId;
    }

    /** To-one relationship, resolved on first access. */
    public Symbol getSymbol() {
        Long __key = this.symbolId;
        // Loads only when no key has been resolved yet or when symbolId differs from the resolved
        // key.
        if (symbol__resolvedKey == null || !symbol__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SymbolDao targetDao = daoSession.getSymbolDao();
            Symbol symbolNew = targetDao.load(__key);
            synchronized (this) {
                symbol = symbolNew;
                symbol__resolvedKey = __key;
            }
        }
        return symbol;
    }

    public void setSymbol(Symbol symbol) {
        synchronized (this) {
            // Updating all three fields under the lock keeps symbolId, the cached symbol and its
            // key in step. A symbol not yet inserted has a null id, so symbolId becomes null and
            // the next getSymbol loads again.
            this.symbol = symbol;
            symbolId = symbol == null ? null : symbol.getId();
            symbol__resolvedKey = symbolId;
        }
    }

}
