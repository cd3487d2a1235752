/*
 * Base screen for the app's activities. onCreate caches the Application, its symbol DAO and the
 * default shared preferences, and the data helpers here depend on those fields being set first. On
 * each resume it sends the user to SplashActivity and starts AssetImportService while the database
 * is empty, and opens LoginActivity when isAuthenticated returns false, finishing the screen if
 * login does not return OK. It also provides the settings menu, a cache code built from
 * preferences and enabled rows, appending of symbol positions, and storage directories for images,
 * sounds and cache chosen by platform level.
 */
package net.dorlavan.komunikator2.components;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.Gallery;
import net.dorlavan.komunikator2.GalleryDao;
import net.dorlavan.komunikator2.Group;
import net.dorlavan.komunikator2.GroupDao;
import net.dorlavan.komunikator2.LoginActivity;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.Symbol;
import net.dorlavan.komunikator2.SymbolDao;
import net.dorlavan.komunikator2.SymbolPosition;
import net.dorlavan.komunikator2.SymbolPositionDao;
import net.dorlavan.komunikator2.activity.SettingsActivity;
import net.dorlavan.komunikator2.activity.SplashActivity;
import net.dorlavan.komunikator2.service.AssetImportService;

public abstract class Activity extends FragmentActivity {
	private SharedPreferences m_preferences = null;
	private Application m_application;
	private SymbolDao m_symbolDao;

	public static final String IMAGE_SUBDIR = "images";
	public static final String SOUND_SUBDIR = "sounds";
	/**
	 * Format pattern taking a package name; the result is appended to the external storage root.
	 */
	public static final String SDDATA_SUBDIR = "/Android/data/%s/";

	/**
	 * Request code matched in onActivityResult to recognise the login result.
	 */
	public static final int REQUEST_LOGIN = 3975;

	protected Application getApp() {
		return m_application;
	}

	protected ResourceLoader getResourceLoader() {
		return m_application.getResourceLoader();
	}

	protected SharedPreferences getPreferences() {
		return m_preferences;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_application = (Application) getApplication();
		m_symbolDao = m_application.getSymbolDao();
		m_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With readAgain false, the defaults from pref_display are written only the first time,
		// leaving values the user changed untouched.
		PreferenceManager.setDefaultValues(this, R.xml.pref_display, false);
	}

	/**
	 * Always true here, so the login redirect in onResume only happens in subclasses that override
	 * this.
	 */
	protected boolean isAuthenticated() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The instanceof test stops SplashActivity from launching itself; while the database stays
		// empty, every resume starts the splash screen and the import service again.
		if (m_application.isDbEmpty() && !(this instanceof SplashActivity)) {
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			startActivity(intent);
			Intent importService = new Intent(getApplicationContext(), AssetImportService.class);
			startService(importService);
		}

		if (!isAuthenticated()) {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including a cancelled login, closes this screen.
		if (requestCode == REQUEST_LOGIN && resultCode != RESULT_OK)
			finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				Intent settingsIntent = new Intent(this, SettingsActivity.class);
				startActivity(settingsIntent);
				return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	protected void updateCacheDate() {
		// commit writes synchronously, so the new timestamp is stored before getCacheCode next
		// reads it.
		m_preferences.edit()
				.putLong(getString(R.string.p_last_cache_update), System.currentTimeMillis())
				.commit();
	}

	protected void handleMissingSound(Symbol symbol) {
		Toast.makeText(Activity.this, R.string.toast_sound_missing, Toast.LENGTH_LONG).show();
		// Cleared and saved so the symbol is stored without its sound from now on.
		symbol.setSound(null);
		m_symbolDao.update(symbol);
	}

	protected void appendSymbolToPositions(Symbol symbol) {
		SymbolPositionDao spd = m_application.getSymbolPositionDao();
		// The new position goes at index count: with three positions stored it gets index 3, which
		// assumes indexes run from 0 without gaps.
		long positionCount = spd.count();
		SymbolPosition symbolPosition = new SymbolPosition();
		symbolPosition.setIndex((int) positionCount);
		symbolPosition.setSymbol(symbol);
		spd.insert(symbolPosition);
	}

	// combines the last cache update, position count and enabled groups, galleries and symbols into one code
	protected int getCacheCode() {
		// Defaults to 0 when the cache has never been updated.
		Long lastCacheUpdate = getPreferences().getLong(getString(R.string.p_last_cache_update), 0L);

		int activeSymbolCount = (int) m_application.getSymbolPositionDao().count();
		// Shared by all three loops and never reset: with enabled groups 5 and 6 and one enabled
		// gallery 2, groupCode is 5*1 + 6*7 = 47, the multiplier reaches 49, galleryCode is 2*49 =
		// 98 and the multiplier moves to 539 for symbols. Long.hashCode equals the id for small
		// positive ids. All sums are int and wrap silently on overflow, and the result depends on
		// the order the queries return rows.
		int currentMultiplier = 1;

		int groupCode = 0;
		List<Group> groups = m_application.getGroupDao().queryBuilder()
				.where(GroupDao.Properties.Enabled.eq(true))
				.list();
		for (Group group : groups) {
			groupCode += group.getId().hashCode() * currentMultiplier;
			currentMultiplier *= 7;
		}

		int galleryCode = 0;
		List<Gallery> galleries = m_application.getGalleryDao().queryBuilder()
				.where(GalleryDao.Properties.Enabled.eq(true))
				.list();
		for (Gallery gallery : galleries) {
			galleryCode += gallery.getId().hashCode() * currentMultiplier;
			currentMultiplier *= 11;
		}

		int symbolCode = 0;
		List<Symbol> symbols = m_application.getSymbolDao().queryBuilder()
				.where(SymbolDao.Properties.Enabled.eq(true))
				.list();
		for (Symbol symbol : symbols) {
			symbolCode += symbol.getId().hashCode() * currentMultiplier;
			currentMultiplier *= 17;
		}

		return groupCode + galleryCode + symbolCode + activeSymbolCount * 13 + lastCacheUpdate.hashCode() * 17;
	}

	protected File getImageDirectory() {
		File result;
		// Before API 8 there is no public-directory call, so the Pictures path is built under the
		// storage root by hand.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			result = new File(Environment.getExternalStorageDirectory() + "/Pictures/");
		else
			result = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		result.mkdirs();
		return result;
	}

	protected File getLocalImageStore() {
		File result = new File(getFilesDir(), IMAGE_SUBDIR);
		result.mkdirs();
		return result;
	}

	protected File getExternalDataDirectory() {
		// The older branch builds the same Android/data/<package>/ path by hand and does not
		// create it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			return getExternalFilesDir(null);
		else {
			File file = Environment.getExternalStorageDirectory();
			String path = String.format(SDDATA_SUBDIR, getPackageName());
			path = file.getAbsolutePath() + path;
			return new File(path);
		}
	}

	protected File getExternalOldKomunikatorSoundDataDirectory() {
		File file = Environment.getExternalStorageDirectory();
		// Uses a fixed package name rather than getPackageName, so the path names that package's
		// files/sounds folder whatever this app's package is.
		String path = String.format(SDDATA_SUBDIR, "net.dorlavan.komunikator2");
		path = file.getAbsolutePath() + path + "files/" + SOUND_SUBDIR + "/";
		file = new File(path);

		file.mkdirs();

		return file;
	}

	protected File getLocalSoundStore() {
		// Sounds go under external storage, while getLocalImageStore keeps images in internal
		// storage.
		File result = new File(getExternalDataDirectory(), SOUND_SUBDIR);
		result.mkdirs();
		return result;
	}

	public File getAppCacheDir() {
		File result;

		// Three cases by API level: up to 7 a hand-built Android/data path without a trailing
		// slash, at 8 the external files directory, and above 8 the external cache directory; none
		// of them is created here.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
			String packageName = getPackageName();
			String sdBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String path = String.format("%s/Android/data/%s", sdBasePath, packageName);
			result = new File(path);
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
			result = getExternalFilesDir(null);
		} else {
			result = super.getExternalCacheDir();
		}
		return result;
	}
}
