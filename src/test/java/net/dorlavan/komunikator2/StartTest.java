/*
 * Checks a first launch. The board activity starts the splash screen, and the import service it
 * queued is run through Board.runImport. The splash then finishes and the user gallery id is 3.
 * After a pause and resume, the board's first page lists six names in alphabetical order.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.dorlavan.komunikator2.activity.SplashActivity;
import net.dorlavan.komunikator2.activity.SymbolPlayActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartImportsAssetsAndShowsPageOne() {
		ActivityController<SymbolPlayActivity> board = Robolectric.buildActivity(SymbolPlayActivity.class).setup();
		// The board has no data yet on this first start, so the next activity it started should be
		// the splash screen.
		Intent splashIntent = shadowOf(board.get()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();

		// The import runs only when the test hands it the service intent the board started, so the
		// splash must already exist before its finishing is checked.
		Board.runImport(shadowOf(board.get()).getNextStartedService());

		assertTrue(splash.isFinishing());
		Application app = (Application) board.get().getApplication();
		assertEquals(Long.valueOf(3), app.getUserGalleryId());

		// Pausing and resuming makes the board reload so it shows the symbols the import just
		// wrote.
		board.pause().resume();
		System.out.println("Page 1: " + Board.page(board.get()));
		assertEquals(Arrays.asList("čaj", "glava", "jabuka", "kruh", "mlijeko", "ruka"), Board.page(board.get()));
	}
}
