/*
 * Checks that a silently handled exception leads ACRA to start an ACTION_SEND activity whose
 * recipient list holds exactly the configured crash address.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ACRA keeps the first application it is started with, so this class runs in a JVM of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void silentReportIsMailedToTheConfiguredAddress() throws InterruptedException {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ACRA.getErrorReporter().handleSilentException(new RuntimeException("test report"));
		Intent mail = null;
		// Polls every 10 ms, at most 1000 times or about 10 seconds, because the mail intent may
		// be started only after handleSilentException returns. If none appears, mail stays null
		// and getAction throws.
		for (int i = 0; i < 1000 && mail == null; i++) {
			Thread.sleep(10);
			mail = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "crash.reports@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
