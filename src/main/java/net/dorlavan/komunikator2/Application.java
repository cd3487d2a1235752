/*
 * Holds the process-wide state of the app. This includes a greenDAO database and its five DAOs, a
 * default sound player, the default shared preferences, the logged-in user id and the id of the
 * newest gallery. onCreate must run first, because it opens the database, fills the DAO fields and
 * registers two broadcast receivers. The logout receiver clears the user, and the import-finished
 * receiver re-reads the newest gallery id. importAssetsToDb wipes the symbols, groups and
 * galleries and rebuilds them from the asset listings of the ResourceLoader, with names passed
 * through a rename map. Changes to the active-gallery or active-group preferences raise a refresh
 * flag for SymbolPlayActivity.
 */
package net.dorlavan.komunikator2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.dorlavan.komunikator2.activity.SymbolPlayActivity;
import net.dorlavan.komunikator2.util.KeyUtils;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reporting settings that ACRA.init reads in onCreate; a detected crash shows the
 * toast_crash_detected string as a toast.
 */
@ReportsCrashes(formKey = "", mailTo = "crash.reports@mail.example", mode = ReportingInteractionMode.TOAST, resToastText = R.string.toast_crash_detected)
public class Application extends android.app.Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * A null value means nobody is logged in; setActiveUser fills it, and the logout broadcast
     * resets it.
     */
    private String m_activeUser = null;
    private ResourceLoader m_resourceLoader = null;
    /**
     * Created with the object, so the instance registered in onCreate is the one that receives
     * logout broadcasts.
     */
    private LogoutReceiver m_logoutReceiver = new LogoutReceiver();

    /**
     * Cache for getBuildDate; it stays null after a failed read, so the next call tries again.
     */
    private Date m_buildDate = null;

    /**
     * The DAO fields below are filled only in onCreate, so their getters return null before it
     * runs.
     */
    private DaoMaster m_daoMaster;
    private DaoSession m_daoSession;
    private GalleryDao m_galleryDao;
    private GroupDao m_groupDao;
    private UserDao m_userDao;
    private SymbolDao m_symbolDao;
    private SymbolPositionDao m_symbolPositionDao;

    private SQLiteDatabase m_db;

    private SharedPreferences m_preferences;

    private MediaPlayer m_defaultSoundPlayer;

    public static final String DB_NAME = "symbol-db";

    public static final String RENAME_MAP_FILE = "rename_map.bin";

    public static final String ACTION_LOGOUT = KeyUtils.key("user_logout");

    public static final String ACTION_IMPORT_FINISHED = KeyUtils.key("import_finished");

    public GalleryDao getGalleryDao() {
        return m_galleryDao;
    }

    public GroupDao getGroupDao() {
        return m_groupDao;
    }

    public UserDao getUserDao() {
        return m_userDao;
    }

    public SymbolDao getSymbolDao() {
        return m_symbolDao;
    }

    public SymbolPositionDao getSymbolPositionDao() {
        return m_symbolPositionDao;
    }

    private BroadcastReceiver m_importFinishedReceiver;

    /**
     * Starts at -1 and holds -1 until a gallery id is read. importAssetsToDb adds the user symbols
     * gallery last, so after an import that gallery has the highest id; with three asset galleries
     * it gets id 4.
     */
    private Long m_userGalleryId = -1L;

    @Deprecated
    public Date getBuildDate() {

        if (m_buildDate != null) {
            return m_buildDate;
        }

        try {
            // The date is the modification time of the classes.dex entry inside the installed
            // package file. A missing entry gives a null ze, and the catch below turns that into
            // the epoch fallback.
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
            ZipFile zf = new ZipFile(ai.sourceDir);
            try {
                ZipEntry ze = zf.getEntry("classes.dex");
                m_buildDate = new Date(ze.getTime());
            } finally {
                // Closed in finally, so the zip is released even when reading the entry throws.
                zf.close();
            }
            return m_buildDate;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Epoch fallback for any failure; it is not cached.
        return new Date(0);
    }

    public void playDefaultSound() {
        // seekTo takes milliseconds, so every call restarts the clip 40 ms in, even if it is
        // already playing.
        m_defaultSoundPlayer.seekTo(40);
        m_defaultSoundPlayer.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started first, so failures in the rest of onCreate are reported.
        ACRA.init(this);

        m_resourceLoader = new ResourceLoader(getAssets());

        IntentFilter filter = new IntentFilter(ACTION_LOGOUT);
        registerReceiver(m_logoutReceiver, filter);

        // getWritableDatabase runs the helper's onCreate or onUpgrade, so the schema is current
        // before any DAO is used.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        m_db = helper.getWritableDatabase();

        m_daoMaster = new DaoMaster(m_db);
        m_daoSession = m_daoMaster.newSession();

        // All five DAOs come from one session and share its identity scope.
        m_galleryDao = m_daoSession.getGalleryDao();
        m_userDao = m_daoSession.getUserDao();
        m_symbolDao = m_daoSession.getSymbolDao();
        m_groupDao = m_daoSession.getGroupDao();
        m_symbolPositionDao = m_daoSession.getSymbolPositionDao();

        m_defaultSoundPlayer = MediaPlayer.create(this, R.raw._default);

        m_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        m_preferences.registerOnSharedPreferenceChangeListener(this);

        // The query runs only when symbols exist, because uniqueOrThrow throws if no gallery row
        // comes back. Sorting by descending id with limit 1 picks the gallery with the largest id.
        if (!isDbEmpty()) {
            m_userGalleryId = m_galleryDao.queryBuilder()
                    .limit(1)
                    .orderDesc(GalleryDao.Properties.Id)
                    .uniqueOrThrow().getId();
        }

        m_importFinishedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Re-reads the largest gallery id after an import, with no empty check, so it
                // throws if no gallery rows exist.
                m_userGalleryId = m_galleryDao.queryBuilder()
                        .limit(1)
                        .orderDesc(GalleryDao.Properties.Id)
                        .uniqueOrThrow().getId();
            }
        };

        IntentFilter intentFilter = new IntentFilter(ACTION_IMPORT_FINISHED);
        registerReceiver(m_importFinishedReceiver, intentFilter);

    }

    /**
     * Emptiness is judged by the symbol count alone, whatever the other tables hold.
     */
    public boolean isDbEmpty() {
        return m_symbolDao.count() == 0;
    }

    public ResourceLoader getResourceLoader() {
        return m_resourceLoader;
    }

    public void setActiveUser(String userId) {
        m_activeUser = userId;
    }

    public String getActiveUser() {
        return m_activeUser;
    }

    /**
     * Stays true until a logout broadcast arrives or setActiveUser(null) is called.
     */
    public boolean isAuthenticated() {
        return m_activeUser != null;
    }

    private class LogoutReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            m_activeUser = null;
        }
    }

    /**
     * Users and symbol positions are not deleted here. If the rename map fails to load, the three
     * tables are already empty when the RuntimeException leaves.
     */
    public void importAssetsToDb() {

        m_symbolDao.deleteAll();
        m_groupDao.deleteAll();
        m_galleryDao.deleteAll();

        Map<String, String> rename = loadRenameMap();

        // The user symbols gallery goes last, so it gets the highest gallery id.
        List<String> galleries = new ArrayList<String>(Arrays.asList(m_resourceLoader.getGalleries()));
        galleries.add(getString(R.string.user_symbols));

        List<Group> groups = new ArrayList<Group>();
        List<Symbol> symbols = new ArrayList<Symbol>();
        List<Gallery> entities = new ArrayList<Gallery>();

        //Lista svih grupa
        List<String> allGroups = new ArrayList<String>();
        // Mapping group name to group id
        Map<String, Long> groupsId = new HashMap<String, Long>();

        // Ids are set explicitly and start at 1 for each table. Galleries, groups and symbols keep
        // separate counters.
        long gid = 1;
        long groupId = 1;
        long symbolId = 1;

        for (String galleryName : galleries) {

            Gallery gallery = new Gallery();
            gallery.setName(galleryName);
            gallery.setId(gid);
            gallery.setEnabled(true);

            for (String category : m_resourceLoader.getCategories(galleryName)) {

                Group group = new Group();
                String groupName = category;

                // The rename map applies to category names here and to symbol names further down.
                if (rename.containsKey(category)) {
                    groupName = rename.get(category);
                }

                boolean exists = false;

                // Groups are keyed by their renamed name across all galleries. If gallery A has
                // category x and gallery B also has x, both map to group 1 and only one Group row
                // is stored.
                if (!groupsId.containsKey(groupName)) {
                    groupsId.put(groupName, groupId);
                    group.setName(groupName);
                    group.setEnabled(true);

                    if (!allGroups.contains(groupName)) {
                        allGroups.add(groupName);
                    }

                    group.setId(groupId);

                } else {
                    exists = true;
                }

                for (String image : m_resourceLoader.getImages(galleryName, category)) {

                    // Only the first occurrence of a group records symbol ids. After the loop, the
                    // group's symbolId is the id of its last image.
                    if (!exists) {
                        group.setSymbolId(symbolId);
                    }

                    // After all categories, the gallery's symbolId is the id of its last image; a
                    // gallery with no images never sets it.
                    gallery.setSymbolId(symbolId);

                    Symbol sym = new Symbol();

                    sym.setId(symbolId);
                    // Looked up by name, so a category seen again in a later gallery gets the
                    // group id from its first occurrence.
                    sym.setGroupId(groupsId.get(groupName));
                    sym.setGalleryId(gid);
                    sym.setEnabled(true);
                    sym.setUsageCnt(0L);
                    sym.setSymbolId(symbolId);
                    // The counter moves on before the dot check, so an image name without a dot
                    // uses up an id but adds no symbol.
                    symbolId++;

                    if (image.contains(".")) {

                        // lastIndexOf removes only the last extension, so "a.b.png" gives "a.b".
                        String symName = image.substring(0, image.lastIndexOf('.'));

                        // The result for true goes to sound and the result for false goes to
                        // soundMale. A missing path is logged, and the field is left unset.
                        String sound = m_resourceLoader.getSoundAssetPath(symName, true);

                        if (sound != null) {
                            sym.setSound(sound);
                        } else {
                            Log.e("KOM","Sound not found for " + symName);
                        }

                        sound = m_resourceLoader.getSoundAssetPath(symName, false);

                        if (sound != null) {
                            sym.setSoundMale(sound);
                        } else {
                            Log.e("KOM","Sound not found for " + symName);
                        }

                        String shownName = symName;
                        if (rename.containsKey(shownName)) {
                            shownName = rename.get(shownName);
                        }

                        sym.setName(shownName);

                        // The image path is built from the original category name, not the renamed
                        // group name.
                        String img = m_resourceLoader.getImageAssetPath(galleryName, category, image);
                        sym.setImage(img);

                        symbols.add(sym);

                    }
                }

                // Only new group names are stored and move groupId on, so group ids stay
                // contiguous.
                if (!exists) {
                    groups.add(group);
                    groupId++;
                }
            }
            entities.add(gallery);

            gid++;
        }

        // Galleries, then groups, then symbols, each inserted in its own transaction.
        m_galleryDao.insertInTx(entities);
        m_groupDao.insertInTx(groups);
        m_symbolDao.insertInTx(symbols);
    }

    /**
     * Reads a Java-serialized Map from the assets and casts it without a check. Any failure,
     * including a missing asset, becomes a RuntimeException.
     */
    private Map<String, String> loadRenameMap()
    {
        try {

            ObjectInputStream inputStream = new ObjectInputStream(getAssets().open(RENAME_MAP_FILE));
            Map<String, String> ret = (Map<String, String>) inputStream.readObject();

            inputStream.close();

            return ret;

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Error while loading rename map");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys are compared with resource strings. Writing KEY_SHOULD_REFRESH calls this listener
        // again, but that key matches neither one, so it does not loop.
        if (key.equals(getString(R.string.p_active_galleries))
                || key.equals(getString(R.string.p_active_groups))) {
            // commit writes synchronously before returning.
            sharedPreferences.edit().putBoolean(SymbolPlayActivity.KEY_SHOULD_REFRESH, true).commit();
        }

    }

    public SharedPreferences getPreferences() {
        return m_preferences;
    }

    public Long getUserGalleryId() {
        return m_userGalleryId;
    }

    /**
     * Queries the enabled galleries on every call, with nothing cached.
     */
    public Set<Long> getActiveGalleryIds() {

        Set<Long> ret = new HashSet<Long>();

        List<Gallery> activeGalleries = m_galleryDao.queryBuilder()
                .where(GalleryDao.Properties.Enabled.eq(true))
                .list();

        for (Gallery g : activeGalleries) {
            ret.add(g.getId());
        }

        return ret;
    }

}
