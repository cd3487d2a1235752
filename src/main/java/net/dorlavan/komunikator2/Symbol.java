/*
 * Holds one tbl_symbol row: a name, an image path, two sound paths, the ids of its group and its
 * gallery, an enabled flag, a usage count and the id of another Symbol, which getSymbol loads
 * lazily. ResourceLoader opens the image as a file when its path is absolute and as an asset
 * otherwise. It uses sound for the female voice and soundMale for the male one.
 * Gallery.getSymbolList finds symbols by their galleryId.
 */
package net.dorlavan.komunikator2;

import de.greenrobot.dao.DaoException;

import net.dorlavan.komunikator2.components.DescribableEntity;
import net.dorlavan.komunikator2.components.OptionalEntity;
import net.dorlavan.komunikator2.components.SymbolEntity;

/**
 * Entity mapped to table tbl_symbol.
 */
public class Symbol implements DescribableEntity, SymbolEntity, OptionalEntity {

    private Long id;
    private String name;
    /**
     * Either an absolute file path or a path relative to the asset root; the same rule holds for
     * sound and soundMale.
     */
    private String image;
    private String sound;
    private String soundMale;
    private Long groupId;
    /**
     * Gallery.getSymbolList selects symbols by this column.
     */
    private Long galleryId;
    private boolean enabled;
    /**
     * It is a primitive, so it is never null and maps to a NOT NULL column.
     */
    private long usageCnt;
    private Long symbolId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Cache for getSymbol; it is valid only while symbol__resolvedKey equals symbolId.
     */
    private Symbol symbol;
    private Long symbol__resolvedKey;

    public Symbol() {
    }

    public Symbol(Long id, String name, String image, String sound, String soundMale, Long groupId, Long galleryId, boolean enabled, long usageCnt, Long symbolId) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.sound = sound;
        this.soundMale = soundMale;
        this.groupId = groupId;
        this.galleryId = galleryId;
        this.enabled = enabled;
        this.usageCnt = usageCnt;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getSoundMale() {
        return soundMale;
    }

    public void setSoundMale(String soundMale) {
        this.soundMale = soundMale;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(Long galleryId) {
        this.galleryId = galleryId;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getUsageCnt() {
        return usageCnt;
    }

    public void setUsageCnt(long usageCnt) {
        this.usageCnt = usageCnt;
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
        // Reloads when setSymbolId has changed the key since the last load; for example, after a
        // change from 4 to 7, the cached key 4 no longer matches.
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

}
