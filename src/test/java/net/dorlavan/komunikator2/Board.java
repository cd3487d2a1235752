package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
		board.pause().resume();
		idle();
		return board;
	}

	/** Runs AssetImportService from the intent that started it, as Android would. */
	public static void runImport(Intent service) {
		assertEquals(AssetImportService.class.getName(), service.getComponent().getClassName());
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		Robolectric.buildService(AssetImportService.class, service).create();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The grid of the page that the pager shows. */
	public static GridView grid(android.app.Activity activity) {
		idle();
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return (GridView) page.findViewById(R.id.grid);
			}
		}
		throw new AssertionError("no page shown");
	}

	public static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((Symbol) adapter.getItem(i)).getName());
		}
		return names;
	}

	public static List<String> page(android.app.Activity activity) {
		return names(grid(activity).getAdapter());
	}
}
