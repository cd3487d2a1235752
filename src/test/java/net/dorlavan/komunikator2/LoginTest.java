/*
 * Exercises login through a GuardedActivity, which asks the application whether a user is logged
 * in and otherwise starts LoginActivity for a result. Each round builds the login screen from the
 * captured request, types a name and presses the button. It then hands the result back to the
 * guarded screen with receiveResult, as the system would. The rounds cover a name of a single
 * space, a first login, a logout broadcast followed by the same name again, and a login cancelled
 * with back.
 */
package net.dorlavan.komunikator2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/** A screen that, as a subclass may, lets in only a logged-in user. */
	public static class GuardedActivity extends net.dorlavan.komunikator2.components.Activity {
		@Override
		protected boolean isAuthenticated() {
			return getApp().isAuthenticated();
		}
	}

	private Intent m_request;

	private LoginActivity openLogin(GuardedActivity guarded) {
		// The request is kept in a field because receiveResult must be given the same intent to
		// match the pending result.
		m_request = shadowOf(guarded).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), m_request.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, m_request).setup().get();
	}

	private void logIn(LoginActivity login, String name) {
		((EditText) login.findViewById(R.id.login_name)).setText(name);
		login.findViewById(R.id.login_button).performClick();
	}

	@Test
	public void loginFindsOrAddsTheUserAndBackClosesTheScreen() {
		Board.launch();
		GuardedActivity guarded = Robolectric.buildActivity(GuardedActivity.class).setup().get();
		LoginActivity login = openLogin(guarded);
		logIn(login, " ");
		assertEquals(login.getString(R.string.toast_login_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		logIn(login, "Ana");
		Application app = (Application) login.getApplication();
		assertEquals(1, app.getUserDao().count());
		// The active user is stored as the new row's id in string form, not as the name.
		assertEquals(String.valueOf(app.getUserDao().loadAll().get(0).getId()), app.getActiveUser());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(guarded).receiveResult(m_request, Activity.RESULT_OK, null);
		assertFalse(guarded.isFinishing());

		app.sendBroadcast(new Intent(Application.ACTION_LOGOUT));
		Board.idle();
		assertNull(app.getActiveUser());
		guarded = Robolectric.buildActivity(GuardedActivity.class).setup().get();
		logIn(openLogin(guarded), "Ana");
		// The count is still 1 because logging in again with an existing name reuses that user.
		assertEquals(1, app.getUserDao().count());
		assertTrue(app.isAuthenticated());

		app.setActiveUser(null);
		guarded = Robolectric.buildActivity(GuardedActivity.class).setup().get();
		login = openLogin(guarded);
		login.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		shadowOf(guarded).receiveResult(m_request, Activity.RESULT_CANCELED, null);
		// A cancelled login ends the guarded screen, so an unauthenticated user cannot stay on it.
		assertTrue(guarded.isFinishing());
	}
}
