/*
 * Opens the settings screen the way a user does, from the board's options menu after Board.launch
 * has imported the assets. The tests check the defaults and summaries of the display preferences,
 * the dialog that enables and disables groups, the link between navigation arrows and paging,
 * logout, the about screen's links and the table-size picker's result. Dialog internals are
 * reached by position and reflection: in the dialog view the filter EditText is child 0 and the
 * list is child 1, and the logout and about entries are the last two preferences on the screen.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import net.dorlavan.komunikator2.activity.AboutActivity;
import net.dorlavan.komunikator2.activity.MatrixSizePickerActivity;
import net.dorlavan.komunikator2.activity.SettingsActivity;
import net.dorlavan.komunikator2.activity.SymbolPlayActivity;
import net.dorlavan.komunikator2.components.DescribableEntity;
import net.dorlavan.komunikator2.components.TableSizePickerView;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private ActivityController<SymbolPlayActivity> m_board;
	private SettingsActivity m_settings;

	@Before
	public void openSettings() {
		m_board = Board.launch();
		shadowOf(m_board.get()).clickMenuItem(R.id.action_settings);
		m_settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(m_board.get()).getNextStartedActivity()).setup().get();
	}

	private Preference preference(int key) {
		return m_settings.findPreference(m_settings.getString(key));
	}

	/**
	 * Clicking the preference shows its dialog, and idling the main looper lets it finish showing
	 * before getDialog is read through reflection.
	 */
	private AlertDialog openDialog(int key) {
		Preference preference = preference(key);
		preference.performClick(m_settings.getPreferenceScreen());
		Board.idle();
		return (AlertDialog) ReflectionHelpers.callInstanceMethod(preference, "getDialog");
	}

	private ListView list(AlertDialog dialog) {
		return (ListView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
	}

	private List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((DescribableEntity) adapter.getItem(i)).getName());
		}
		return names;
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Board.idle();
	}

	@Test
	public void displayPreferencesAreListedWithTheirDefaults() {
		assertEquals("2 × 3", preference(R.string.p_matrix_size).getSummary());
		assertTrue(((CheckBoxPreference) preference(R.string.p_matrix_show_symbol_name)).isChecked());
		assertTrue(((CheckBoxPreference) preference(R.string.p_matrix_enable_paging)).isChecked());
		assertFalse(((CheckBoxPreference) preference(R.string.p_matrix_navigation_arrows)).isChecked());
		assertTrue(((CheckBoxPreference) preference(R.string.sound_gender)).isChecked());
		// Calling the change listener directly is enough to update the summary, and a value such
		// as 3x4 is shown as 3 × 4, with a multiplication sign and spaces.
		preference(R.string.p_matrix_size).getOnPreferenceChangeListener().onPreferenceChange(preference(R.string.p_matrix_size), "3x4");
		assertEquals("3 × 4", preference(R.string.p_matrix_size).getSummary());
	}

	@Test
	public void activeEntityDialogFiltersAndWritesEnabledFlags() {
		AlertDialog dialog = openDialog(R.string.p_active_groups);
		ListView list = list(dialog);
		// Row 1 is tijelo, whose id is 2. Ticking its checkbox writes enabled false to the
		// database at once, before any dialog button is pressed.
		assertEquals(Arrays.asList("hrana", "tijelo", "osjećaji"), names(list.getAdapter()));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("tijelo", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		((CheckBox) row.findViewById(android.R.id.checkbox)).performClick();
		Application app = (Application) m_settings.getApplication();
		assertFalse(app.getGroupDao().load(2L).getEnabled());

		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("sj");
		Board.idle();
		assertEquals(Arrays.asList("osjećaji"), names(list.getAdapter()));

		// The negative button disables every group yet keeps the dialog open. The neutral button
		// then closes it with none enabled, shows the at-least-one toast and leaves tijelo enabled
		// again.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dialog.isShowing());
		assertEquals(0, app.getGroupDao().queryBuilder().where(GroupDao.Properties.Enabled.eq(true)).count());
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertEquals(m_settings.getString(R.string.toast_at_least_one_enabled), ShadowToast.getTextOfLatestToast());
		assertTrue(app.getGroupDao().load(2L).getEnabled());

		// Pausing and resuming the board reloads its pages, and Board.page waits a second for the
		// pager to settle before reading glava, ruka and trbuh.
		m_board.pause().resume();
		assertEquals(Arrays.asList("glava", "ruka", "trbuh"), Board.page(m_board.get()));

		dialog = openDialog(R.string.p_active_groups);
		// Like the negative button, the positive button leaves the dialog open, and it enables all
		// 3 groups.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertEquals(3, app.getGroupDao().queryBuilder().where(GroupDao.Properties.Enabled.eq(true)).count());
	}

	@Test
	public void arrowsTurnPagingOffAndBackOn() {
		CheckBoxPreference paging = (CheckBoxPreference) preference(R.string.p_matrix_enable_paging);
		CheckBoxPreference arrows = (CheckBoxPreference) preference(R.string.p_matrix_navigation_arrows);
		arrows.setChecked(true);
		assertFalse(paging.isChecked());
		arrows.setChecked(false);
		assertTrue(paging.isChecked());
	}

	@Test
	public void logoutForgetsTheActiveUser() {
		Application app = (Application) m_settings.getApplication();
		app.setActiveUser("1");
		// The logout entry is the second-to-last preference. Idling the looper after the click
		// lets the logout take effect before the active user is checked.
		m_settings.getPreferenceScreen().getPreference(m_settings.getPreferenceScreen().getPreferenceCount() - 2).performClick(m_settings.getPreferenceScreen());
		Board.idle();
		assertNull(app.getActiveUser());
	}

	@Test
	public void aboutShowsTheVersionAndOpensBothLinks() {
		Preference about = m_settings.getPreferenceScreen().getPreference(m_settings.getPreferenceScreen().getPreferenceCount() - 1);
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about.getIntent()).setup().get();
		// The version line must begin with v2.0 followed by a comma.
		assertTrue(((TextView) activity.findViewById(R.id.about_timestamp)).getText().toString().startsWith("v2.0, "));
		// The first link's intent is checked only for its data, the second also for ACTION_VIEW.
		activity.findViewById(R.id.croz).performClick();
		assertEquals(Uri.parse(AboutActivity.URL_CROZ), shadowOf(activity).getNextStartedActivity().getData());
		activity.findViewById(R.id.ict_aac).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse(AboutActivity.URL_ICT_AAC), link.getData());
	}

	@Test
	public void tableSizePickerReturnsTheDraggedSize() {
		MatrixSizePickerActivity picker = Robolectric.buildActivity(MatrixSizePickerActivity.class).setup().get();
		TableSizePickerView view = (TableSizePickerView) picker.findViewById(R.id.matrix_size_picker);
		// The picker's private arrays are read by reflection: the boolean array tells which cells
		// are highlighted and the Rect array where each cell is drawn, so the test can touch a
		// cell's centre.
		boolean[] shown = ReflectionHelpers.getField(view, "m_rectStates");
		assertTrue(shown[1 * view.getNumRows() + 2]);
		assertFalse(shown[2 * view.getNumRows()]);
		Rect box = ((Rect[]) ReflectionHelpers.getField(view, "m_rects"))[1 * view.getNumCols() + 3];
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on a cell is enough to update the label to 4x2, and saving then
		// returns 2 columns and 4 rows.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		assertEquals("4x2", ((TextView) picker.findViewById(R.id.text)).getText().toString());

		shadowOf(picker).clickMenuItem(R.id.action_save);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra(MatrixSizePickerActivity.KEY_COLUMNS, 0));
		assertEquals(4, shadowOf(picker).getResultIntent().getIntExtra(MatrixSizePickerActivity.KEY_ROWS, 0));

		// A fresh picker saved without any touch returns its default of 2 columns and 3 rows.
		picker = Robolectric.buildActivity(MatrixSizePickerActivity.class).setup().get();
		shadowOf(picker).clickMenuItem(R.id.action_save);
		assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra(MatrixSizePickerActivity.KEY_COLUMNS, 0));
		assertEquals(3, shadowOf(picker).getResultIntent().getIntExtra(MatrixSizePickerActivity.KEY_ROWS, 0));

		picker = Robolectric.buildActivity(MatrixSizePickerActivity.class).setup().get();
		view = (TableSizePickerView) picker.findViewById(R.id.matrix_size_picker);
		view.setNumRows(3);
		// The Rect array is fetched again after setNumRows(3), so the touched cell is looked up in
		// the grid as it now stands.
		box = ((Rect[]) ReflectionHelpers.getField(view, "m_rects"))[3 * view.getNumRows() + 1];
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
		assertEquals("2x4", ((TextView) picker.findViewById(R.id.text)).getText().toString());
		assertEquals(4, view.getNumActiveCols());
		assertEquals(2, view.getNumActiveRows());
		// Cancel ends with RESULT_CANCELED even though a size was picked.
		shadowOf(picker).clickMenuItem(R.id.action_cancel);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}
}
