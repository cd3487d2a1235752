/*
 * Tests the board of symbols: tapping plays a sound and counts the use, and gendered sounds have a
 * fallback to the default sound. It also covers menu sorting and shuffling, arrow and swipe
 * paging, endless page wrapping, shake to shuffle, and grid size settings. Preferences are written
 * through setPreference, and a pause and resume makes the board read them again. Use counts and
 * positions are read back from the database, not from the adapter.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import net.dorlavan.komunikator2.activity.SettingsActivity;
import net.dorlavan.komunikator2.activity.SymbolEditorActivity;
import net.dorlavan.komunikator2.activity.SymbolPlayActivity;
import net.dorlavan.komunikator2.components.CustomViewPager;

@RunWith(RobolectricTestRunner.class)
public class SymbolPlayTest {
	private static final List<String> PAGE_ONE = Arrays.asList("čaj", "glava", "jabuka", "kruh", "mlijeko", "ruka");

	private Application app() {
		return (Application) RuntimeEnvironment.getApplication();
	}

	/**
	 * Turns a string resource id into the preference key. Booleans are stored as booleans and any
	 * other value is cast to String. commit() writes at once, so the next resume sees the value.
	 */
	private void setPreference(int key, Object value) {
		String name = RuntimeEnvironment.getApplication().getString(key);
		if (value instanceof Boolean) {
			app().getPreferences().edit().putBoolean(name, (Boolean) value).commit();
		} else {
			app().getPreferences().edit().putString(name, (String) value).commit();
		}
	}

	private long usage(String name) {
		// Reads USAGE_CNT straight from the table, so the count is the one stored in the database
		// and not a cached entity's.
		Cursor c = app().getSymbolDao().getDatabase().rawQuery("SELECT USAGE_CNT FROM tbl_symbol WHERE NAME = ?", new String[] { name });
		c.moveToFirst();
		long usage = c.getLong(0);
		c.close();
		return usage;
	}

	/**
	 * Returns the tapped child view so that a caller can check the animation it started.
	 */
	private View tap(SymbolPlayActivity board, String name) {
		GridView grid = Board.grid(board);
		int position = Board.names(grid.getAdapter()).indexOf(name);
		View view = grid.getChildAt(position);
		grid.performItemClick(view, position, grid.getAdapter().getItemId(position));
		return view;
	}

	private boolean defaultSoundPlaying() {
		// The application's default-sound player is a private field, so it is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(app(), "m_defaultSoundPlayer");
		return player.isPlaying();
	}

	private CustomViewPager pager(SymbolPlayActivity board) {
		return (CustomViewPager) board.findViewById(R.id.pager);
	}

	@Test
	public void tapPlaysTheSoundOnceAndCountsTheUse() {
		SymbolPlayActivity board = Board.launch().get();
		// The first tap starts an animation. A second tap straight after it is not counted, so the
		// use count is 1.
		assertNotNull(tap(board, "jabuka").getAnimation());
		tap(board, "jabuka");
		assertEquals(1, usage("jabuka"));
		// jabuka plays its own sound, so there is no toast and the default player stays silent.
		assertNull(ShadowToast.getLatestToast());
		assertFalse(defaultSoundPlaying());

		// Once two seconds of looper time have passed, another tap counts again and makes it 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		tap(board, "jabuka");
		assertEquals(2, usage("jabuka"));
	}

	@Test
	public void soundGenderPicksTheSoundAndAnUnopenableOneFallsBack() throws IOException {
		File female = File.createTempFile("kruh", ".3gp"), male = File.createTempFile("kruh-male", ".3gp");
		// Setting the male file as a media-player source throws an IOException, while the female
		// file opens normally.
		ShadowMediaPlayer.addException(DataSource.toDataSource(male.getAbsolutePath()), new IOException("can't open"));
		ActivityController<SymbolPlayActivity> controller = Board.launch();
		SymbolPlayActivity board = controller.get();
		Symbol kruh = (Symbol) Board.grid(board).getAdapter().getItem(PAGE_ONE.indexOf("kruh"));
		kruh.setSound(female.getAbsolutePath());
		kruh.setSoundMale(male.getAbsolutePath());
		app().getSymbolDao().update(kruh);

		tap(board, "kruh");
		// With the default preference the female sound plays without a toast, and time is moved on
		// so the next tap counts.
		assertNull(ShadowToast.getLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Switching sound_gender to false selects the male file. Its failure shows a toast, clears
		// the symbol's sound column and plays the default sound instead.
		setPreference(R.string.sound_gender, false);
		controller.pause().resume();
		tap(board, "kruh");
		assertEquals(board.getString(R.string.toast_sound_missing), ShadowToast.getTextOfLatestToast());
		assertNull(app().getSymbolDao().load(kruh.getId()).getSound());
		assertTrue(defaultSoundPlaying());
	}

	@Test
	public void symbolWithoutSoundPlaysTheDefault() {
		SymbolPlayActivity board = Board.launch().get();
		// glava has no sound, so the default sound plays and the use is still counted.
		tap(board, "glava");
		assertTrue(defaultSoundPlaying());
		assertEquals(1, usage("glava"));
	}

	private List<Long> positions() {
		List<Long> ids = new java.util.ArrayList<Long>();
		for (SymbolPosition position : app().getSymbolPositionDao().loadAll()) {
			ids.add(position.getSymbolId());
		}
		return ids;
	}

	@Test
	public void menuSortsShufflesAndOpensScreens() {
		SymbolPlayActivity board = Board.launch().get();
		Symbol ruka = (Symbol) Board.grid(board).getAdapter().getItem(PAGE_ONE.indexOf("ruka"));
		ruka.setUsageCnt(5);
		app().getSymbolDao().update(ruka);

		// With a use count of 5, ruka sorts first both on the page and in the stored positions.
		shadowOf(board).clickMenuItem(R.id.action_sort_usage);
		assertEquals("ruka", Board.page(board).get(0));
		assertEquals(ruka.getId(), positions().get(0));

		shadowOf(board).clickMenuItem(R.id.action_sort_name);
		assertEquals(PAGE_ONE, Board.page(board));

		List<Long> sorted = positions();
		// Shuffling keeps the same ten symbol ids and only changes their order.
		shadowOf(board).clickMenuItem(R.id.action_shuffle);
		assertEquals(10, positions().size());
		assertEquals(new HashSet<Long>(sorted), new HashSet<Long>(positions()));

		shadowOf(board).clickMenuItem(R.id.action_symbol_add);
		assertEquals(SymbolEditorActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		shadowOf(board).clickMenuItem(R.id.action_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void arrowsShowOnlyWhenSetAndMoveOnePage() {
		ActivityController<SymbolPlayActivity> controller = Board.launch();
		SymbolPlayActivity board = controller.get();
		Menu menu = ReflectionHelpers.getField(board, "m_menu");
		// The arrows are hidden by default, in this board and in a second freshly built one.
		assertFalse(menu.findItem(R.id.action_forward).isVisible());
		assertFalse(menu.findItem(R.id.action_backward).isVisible());
		Menu next = ReflectionHelpers.getField(Robolectric.buildActivity(SymbolPlayActivity.class).setup().get(), "m_menu");
		assertFalse(next.findItem(R.id.action_forward).isVisible());

		setPreference(R.string.p_matrix_navigation_arrows, true);
		controller.pause().resume();
		// After the preference is set and the board resumed, the same menu object shows the
		// forward arrow.
		assertTrue(menu.findItem(R.id.action_forward).isVisible());
		int start = pager(board).getCurrentItem();
		shadowOf(board).clickMenuItem(R.id.action_forward);
		// Forward moves the pager by one item and shows page two with the last four names;
		// backward returns to page one.
		assertEquals(start + 1, pager(board).getCurrentItem());
		assertEquals(Arrays.asList("sok", "sretan", "trbuh", "tužan"), Board.page(board));
		shadowOf(board).clickMenuItem(R.id.action_backward);
		assertEquals(PAGE_ONE, Board.page(board));
	}

	private void swipe(View view) {
		long t = SystemClock.uptimeMillis();
		// Five touch events 10 ms apart drag from x 280 to 20 at y 200: down, three moves and up,
		// a leftward fling to the next page.
		float[] xs = { 280, 240, 160, 80, 20 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
		}
		Board.idle();
	}

	@Test
	public void swipingTurnsPagesOnlyWhenPagingIsOn() {
		ActivityController<SymbolPlayActivity> controller = Board.launch();
		CustomViewPager pager = pager(controller.get());
		int start = pager.getCurrentItem();
		swipe(pager);
		assertEquals(start + 1, pager.getCurrentItem());

		setPreference(R.string.p_matrix_enable_paging, false);
		controller.pause().resume();
		start = pager.getCurrentItem();
		swipe(pager);
		// With paging turned off, the same swipe leaves the pager where it was.
		assertEquals(start, pager.getCurrentItem());
	}

	@Test
	public void pagesWrapEndlesslyFromTheMiddle() {
		CustomViewPager pager = pager(Board.launch().get());
		// The pager starts in the middle of its items. With two pages there are 200 items, and
		// both item 0 and item 199 land back on the middle copy of their page: page one at 100 and
		// page two at 101.
		assertEquals(100, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		assertEquals(100, pager.getCurrentItem());
		pager.setCurrentItem(199, false);
		assertEquals(101, pager.getCurrentItem());
	}

	@Test
	public void shakeShufflesOnlyWhenSet() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<SymbolPlayActivity> controller = Board.launch();
		// No sensor listener is registered while shaking is off.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		setPreference(R.string.p_matrix_randomize_with_shake, true);
		controller.pause().resume();
		pager(controller.get()).setCurrentItem(101, false);
		// With shaking on, an accelerometer event of 30 on the z axis shuffles and returns the
		// pager from page two to item 100, and all ten positions remain.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 0, 30 }).build());
		assertEquals(100, pager(controller.get()).getCurrentItem());
		assertEquals(10, positions().size());
	}

	@Test
	public void gridFollowsSizeNamesAndPageCount() {
		setPreference(R.string.p_matrix_size, "3x4");
		setPreference(R.string.p_matrix_show_symbol_name, false);
		SymbolPlayActivity board = Board.launch().get();
		GridView grid = Board.grid(board);
		assertEquals(3, grid.getNumColumns());
		// At 3x4 the board has three columns, every symbol fits on one page, titles are hidden,
		// and the pager has 100 items for that one page.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.title).getVisibility());
		assertEquals(100, pager(board).getAdapter().getCount());

		setPreference(R.string.p_matrix_size, "2x2");
		// Sorting by name reloads the board, which picks up the new size. At 2x2 the ten symbols
		// need three pages, giving 300 pager items.
		shadowOf(board).clickMenuItem(R.id.action_sort_name);
		assertEquals(300, pager(board).getAdapter().getCount());
		assertEquals(2, Board.grid(board).getNumColumns());

		setPreference(R.string.p_matrix_size, "3x2");
		shadowOf(board).clickMenuItem(R.id.action_sort_name);
		// The test expects 3x2 to give two columns and six symbols a page.
		assertEquals(2, Board.grid(board).getNumColumns());
		assertEquals(6, Board.grid(board).getAdapter().getCount());
	}
}
