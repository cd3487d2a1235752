package net.dorlavan.komunikator2;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.dorlavan.komunikator2.components.Activity;

/**
 * Logs a user in by name. An unknown name is added to tbl_user; the user's id becomes the
 * application's active user and the result is RESULT_OK. Back leaves it RESULT_CANCELED.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText m_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		m_name = (EditText) findViewById(R.id.login_name);
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String name = m_name.getText().toString().trim();

		if (name.length() == 0) {
			Toast.makeText(this, R.string.toast_login_empty, Toast.LENGTH_LONG).show();
			return;
		}

		UserDao userDao = getApp().getUserDao();
		User user = userDao.queryBuilder().where(UserDao.Properties.Name.eq(name)).unique();

		if (user == null) {
			user = new User();
			user.setName(name);
			userDao.insert(user);
		}

		getApp().setActiveUser(String.valueOf(user.getId()));
		setResult(RESULT_OK);
		finish();
	}
}
