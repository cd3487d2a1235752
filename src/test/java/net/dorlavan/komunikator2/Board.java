package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import net.dorlavan.komunikator2.activity.SplashActivity;
import net.dorlavan.komunikator2.activity.SymbolPlayActivity;
import net.dorlavan.komunikator2.service.AssetImportService;

/**
 * Test helper: starts the board as the launcher does and reads what its pages show.
 */
public final class Board {
	private Board() {
	}

	/** Launches the board on a fresh database, runs the import it starts, and shows the board again. */
	public static ActivityController<SymbolPlayActivity> launch() {
		ActivityController<SymbolPlayActivity> board = Robolectric.buildActivity(SymbolPlayActivity.class).setup();
		Intent splash = shadowOf(board.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		Intent service = shadowOf(board.get()).getNextStartedService();
		runImport(service);
		shadowOf(board.get()).clearNextStartedActivities();
		board.pause().resume();
		idle();
		return board;
	}

	/** Runs AssetImportService from the intent that started it, as Android would. */
	public static void runImport(Intent service) {
		assertEquals(AssetImportService.class.getName(), service.getComponent().getClassName());
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Robolectric.buildService(AssetImportService.class, service).create();
		ShadowPausedAsyncTask.overrideExecutor(null);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid of the page that the pager shows. */
	public static GridView grid(android.app.Activity activity) {
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		List<Fragment> fragments = ReflectionHelpers.getField(pager.getAdapter(), "mFragments");
		return (GridView) fragments.get(pager.getCurrentItem()).getView().findViewById(R.id.grid);
	}

	public static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Symbol) adapter.getItem(i)).getName());
		}
		return names;
	}

	/** The names on the page shown once the pager has settled. */
	public static List<String> page(android.app.Activity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return names(grid(activity).getAdapter());
	}

	/** The options menu that the window made for the activity. */
	public static Menu menu(android.app.Activity activity) {
		idle();
		Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}
}
