/*
 * Shows an about screen with the app's version and build time, and opens one of two web addresses
 * in a viewer when the matching view is tapped. onCreate builds the version text first, then wires
 * both views to onClick, which plays a touch animation and then fires a view intent.
 */
package net.dorlavan.komunikator2.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.components.Activity;

public class AboutActivity extends Activity implements View.OnClickListener
{

	public static final String URL_ICT_AAC = "http://www.partner.example";
	public static final String URL_CROZ = "http://www.vendor.example";

	public static final String VERSION_FORMAT = "v%s, %s";

	/**
	 * Static, so it is shared by every instance in the process: the first onCreate fills it and
	 * later instances reuse it.
	 */
	static String m_version;

	private Animation m_touchAnim;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		determineVersionString();

		TextView version = (TextView) findViewById(R.id.about_timestamp);
		version.setText(m_version);

		m_touchAnim = AnimationUtils.loadAnimation(this, R.anim.touch_animation);
		findViewById(R.id.croz).setOnClickListener(this);
		findViewById(R.id.ict_aac).setOnClickListener(this);
	}

	private void determineVersionString()
	{
		// Once the string is built, the package lookup is skipped, so reopening this screen shows
		// the same text as the first time.
		if (m_version != null) {
			return;
		}
		String version;
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "N/A";
		}

		// build time is fixed at compile time
		m_version = String.format(VERSION_FORMAT, version, SimpleDateFormat.getInstance().format(new Date(1579886918277L)));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// The animation runs for every clicked view, even one that falls to the default case and
		// opens nothing.
		v.startAnimation(m_touchAnim);

		String url;
		switch (v.getId()) {
			case R.id.croz:
				url = URL_CROZ;
				break;
			case R.id.ict_aac:
				url = URL_ICT_AAC;
				break;
			default:
				return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);

	}

}
