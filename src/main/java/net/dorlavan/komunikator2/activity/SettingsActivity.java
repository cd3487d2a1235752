package net.dorlavan.komunikator2.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.Gallery;
import net.dorlavan.komunikator2.GalleryDao;
import net.dorlavan.komunikator2.Group;
import net.dorlavan.komunikator2.GroupDao;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.ResourceLoader;
import net.dorlavan.komunikator2.SymbolDao;
import net.dorlavan.komunikator2.components.ActiveDescribableEntityPreference;

/**
 * A {@link PreferenceActivity} for user settings. The settings are always presented as a single, simplified list
 * containing the display preferences.
 */
public class SettingsActivity extends PreferenceActivity
{

	/**
	 * Determines whether to always show the simplified settings UI, where settings are presented in a single list. When false, settings are shown as a master/detail
	 * two-pane view on tablets. When true, a single pane is shown on tablets.
	 */
	private static final boolean ALWAYS_SIMPLE_PREFS = true;

	// updates a preference's summary to reflect its value
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value)
		{
			// A null value would throw here. bindPreferenceSummaryToValue passes "" when the key
			// is unset, so it never sends null.
			String stringVal = value.toString();

			if (preference instanceof ListPreference) {
				ListPreference list = (ListPreference) preference;

				int i = list.findIndexOfValue(stringVal);
				// A value not among the list's values gives index -1, and the summary is cleared
				// instead of showing the raw value.
				CharSequence summary = i >= 0 ? list.getEntries()[i] : null;
				preference.setSummary(summary);

			}
			else {

				preference.setSummary(stringVal);
			}

			return true;
		}

	};

	private GalleryDao m_galleryDao;
	private GroupDao m_groupDao;
	private ResourceLoader m_resourceLoader;
	private SymbolDao m_symbolDao;

	/**
	 * This is kept in a field because SharedPreferences holds its change listeners only weakly,
	 * and a listener with no other reference can be collected.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener onSharedPrefChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sP, String s)
		{
			Log.d("SETTINGS", "sharedPrefChng");

			// Only the navigation-arrows key is handled. Turning arrows on forces paging off and
			// turning them off forces paging on, so the two checkboxes stay opposite. An unset
			// arrows value counts as true.
			if (s.contentEquals(getApplicationContext().getString(R.string.p_matrix_navigation_arrows))) {
				sP.edit();
				boolean value = sP.getBoolean(getApplicationContext().getString(R.string.p_matrix_navigation_arrows), true);

				// The cast requires p_matrix_enable_paging to be a CheckBoxPreference on the
				// loaded screen.
				CheckBoxPreference enablePaging = (CheckBoxPreference) findPreference(getApplication().getString(R.string.p_matrix_enable_paging));

				if (value) {
					enablePaging.setChecked(false);
				}
				else {
					enablePaging.setChecked(true);
				}

			}

		}
	};

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// The DAOs and loader must be fetched before setupSimplePreferencesScreen, which passes
		// them to the preferences.
		Application app = (Application) getApplication();
		m_galleryDao = app.getGalleryDao();
		m_groupDao = app.getGroupDao();
		m_resourceLoader = app.getResourceLoader();
		m_symbolDao = app.getSymbolDao();

		setupSimplePreferencesScreen();

		((Application) getApplication()).getPreferences().registerOnSharedPreferenceChangeListener(onSharedPrefChangeListener);

	}

	@Override
	protected void onDestroy()
	{
		((Application) getApplication()).getPreferences().unregisterOnSharedPreferenceChangeListener(onSharedPrefChangeListener);
		super.onDestroy();
	}

	/**
	 * Shows the simplified settings UI if the device configuration dictates that a simplified, single-pane UI should be shown.
	 */
	private void setupSimplePreferencesScreen()
	{
		if (!isSimplePreferences(this)) {
			return;
		}

		// In the simplified UI, fragments are not used at all and we instead use the older PreferenceActivity APIs.

		addPreferencesFromResource(R.xml.pref_blank);

		// Add 'display' preferences, and a corresponding header.
		addFakePreferenceHeader(R.string.pref_header_display);
		// This is loaded after the header so the display preferences appear beneath it. The header
		// itself needs pref_blank loaded first, because getPreferenceScreen() has no screen until
		// a resource is added.
		addPreferencesFromResource(R.xml.pref_display);

		// Bind the summaries of EditText/List/Dialog/Ringtone preferences to
		// their values. When their values change, their summaries are updated to
		// reflect the new value, per the Android Design guidelines.

		bindPreferenceSummaryToValue(findPreference(getString(R.string.p_matrix_size)));

		// Each of the three entity preferences needs its DAO, loader and application set. The
		// casts require pref_display to declare them as ActiveDescribableEntityPreference.
		// DisplayPreferenceFragment repeats these steps, so keep both in step.
		ActiveDescribableEntityPreference p = (ActiveDescribableEntityPreference) findPreference(getString(R.string.p_active_galleries));
		p.setEntityDao(m_galleryDao);
		p.setResourceLoader(m_resourceLoader);
		p.setApplication((Application) getApplication());

		p = (ActiveDescribableEntityPreference) findPreference(getString(R.string.p_active_groups));
		p.setEntityDao(m_groupDao);
		p.setResourceLoader(m_resourceLoader);
		p.setApplication((Application) getApplication());

		p = (ActiveDescribableEntityPreference) findPreference(getString(R.string.p_active_symbols));
		p.setEntityDao(m_symbolDao);
		p.setResourceLoader(m_resourceLoader);
		p.setApplication((Application) getApplication());
	}

	protected List<Gallery> getGalleries()
	{
		GalleryDao dao = ((Application) getApplication()).getGalleryDao();
		// Galleries are sorted ascending by name.
		return dao.queryBuilder().orderAsc(GalleryDao.Properties.Name).list();
	}

	protected List<Group> getGroups()
	{
		GroupDao dao = ((Application) getApplication()).getGroupDao();
		List<Group> tmp = dao.queryBuilder().orderAsc(GroupDao.Properties.Name).list();
		List<Group> groups = new ArrayList<Group>();
		List<String> groupNames = new ArrayList<String>();

		// The input is sorted by name, so only the first group for each name is kept and later
		// groups with the same name are dropped.
		for (Group g : tmp) {
			String name = g.getName();
			if (!groupNames.contains(name)) {
				groupNames.add(name);
				groups.add(g);
			}
		}

		return groups;
	}

	/**
	 * Adds a preference category to the preference screen, acting as a section header.
	 * 
	 * @param titleId resource id of string for title
	 */
	private void addFakePreferenceHeader(int titleId)
	{
		PreferenceCategory fakeHeader = new PreferenceCategory(this);
		fakeHeader.setTitle(titleId);
		getPreferenceScreen().addPreference(fakeHeader);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onIsMultiPane()
	{
		// Because ALWAYS_SIMPLE_PREFS is true, isSimplePreferences always returns true. Multi-pane
		// is therefore never used, and onBuildHeaders loads no headers.
		return isXLargeTablet(this) && !isSimplePreferences(this);
	}

	/**
	 * Helper method to determine if the device has an extra-large screen. For example, 10" tablets are extra-large.
	 */
	private static boolean isXLargeTablet(Context context)
	{
		// The mask keeps only the size bits. Using >= also accepts size values above XLARGE.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/**
	 * Determines whether the simplified settings UI should be shown. This is true if it is always forced, if we cannot show
	 * the two-pane layout, or if we are not on an extra-large tablet.
	 */
	private static boolean isSimplePreferences(Context context)
	{
		// This short-circuits: the forced flag and the API level are checked before the screen
		// size.
		return ALWAYS_SIMPLE_PREFS
				|| Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
				|| !isXLargeTablet(context);
	}

	/** {@inheritDoc} */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBuildHeaders(List<PreferenceActivity.Header> target)
	{
		if (!isSimplePreferences(this)) {
			loadHeadersFromResource(R.xml.pref_headers, target);
		}
	}

	/**
	 * Binds a preference's summary to its value. More specifically, when the preference's value is changed, its summary (line of text below the preference title) is updated to reflect the value.
	 * The summary is also immediately updated upon calling this method. The exact display format is dependent on the type of preference.
	 * 
	 * @see #sBindPreferenceSummaryToValueListener
	 */
	private static void bindPreferenceSummaryToValue(Preference preference)
	{
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

		// Trigger the listener immediately with the preference's current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
				PreferenceManager
						.getDefaultSharedPreferences(preference.getContext())
						.getString(preference.getKey(), ""));
	}

	/**
	 * This fragment shows display preferences only. It is used when the activity is showing a two-pane settings UI.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class DisplayPreferenceFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// This repeats the setup in setupSimplePreferencesScreen without the section header,
			// for the two-pane layout.
			Application app = (Application) getActivity().getApplication();

			GalleryDao galleryDao = app.getGalleryDao();
			GroupDao groupDao = app.getGroupDao();
			SymbolDao symbolDao = app.getSymbolDao();
			ResourceLoader rs = app.getResourceLoader();

			addPreferencesFromResource(R.xml.pref_display);

			ActiveDescribableEntityPreference p = (ActiveDescribableEntityPreference) findPreference(getString(R.string.p_active_galleries));
			p.setEntityDao(galleryDao);
			p.setResourceLoader(rs);
			p.setApplication(app);

			p = (ActiveDescribableEntityPreference) findPreference(getString(R.string.p_active_groups));
			p.setEntityDao(groupDao);
			p.setResourceLoader(rs);
			p.setApplication(app);

			p = (ActiveDescribableEntityPreference) findPreference(getString(R.string.p_active_symbols));
			p.setEntityDao(symbolDao);
			p.setResourceLoader(rs);
			p.setApplication(app);

			bindPreferenceSummaryToValue(findPreference(getString(R.string.p_matrix_size)));

		}
	}

}
