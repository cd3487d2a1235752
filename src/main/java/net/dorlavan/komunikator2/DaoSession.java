/*
 * Builds the DAOs for one greenDAO session over a shared database. Each DaoConfig from the
 * master's map is cloned and given its own identity scope of the requested type, so separate
 * sessions do not share cached entities. Each DAO is then created with this session and registered
 * under its entity class. clear empties all five caches.
 */
package net.dorlavan.komunikator2;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig galleryDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig symbolDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig symbolPositionDaoConfig;

    private final GalleryDao galleryDao;
    private final GroupDao groupDao;
    private final SymbolDao symbolDao;
    private final UserDao userDao;
    private final SymbolPositionDao symbolPositionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the master's config unchanged. A class missing from the map gives null,
        // and clone then throws a NullPointerException.
        galleryDaoConfig = daoConfigMap.get(GalleryDao.class).clone();
        galleryDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        symbolDaoConfig = daoConfigMap.get(SymbolDao.class).clone();
        symbolDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        symbolPositionDaoConfig = daoConfigMap.get(SymbolPositionDao.class).clone();
        symbolPositionDaoConfig.initIdentityScope(type);

        galleryDao = new GalleryDao(galleryDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        symbolDao = new SymbolDao(symbolDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        symbolPositionDao = new SymbolPositionDao(symbolPositionDaoConfig, this);

        // Maps each entity class to its DAO, so the session's entity-level operations can find the
        // matching DAO.
        registerDao(Gallery.class, galleryDao);
        registerDao(Group.class, groupDao);
        registerDao(Symbol.class, symbolDao);
        registerDao(User.class, userDao);
        registerDao(SymbolPosition.class, symbolPositionDao);
    }
    
    /**
     * Drops only the cached entities; later loads read from the database again.
     */
    public void clear() {
        galleryDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        symbolDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        symbolPositionDaoConfig.getIdentityScope().clear();
    }

    public GalleryDao getGalleryDao() {
        return galleryDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public SymbolDao getSymbolDao() {
        return symbolDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SymbolPositionDao getSymbolPositionDao() {
        return symbolPositionDao;
    }

}
