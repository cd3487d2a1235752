/*
 * Shows a full-screen splash with no title bar and closes itself when an import-finished broadcast
 * arrives. The receiver is built once in onCreate, registered in onResume and unregistered in
 * onPause, so it listens only while the screen is in the foreground.
 */
package net.dorlavan.komunikator2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import net.dorlavan.komunikator2.Application;
import net.dorlavan.komunikator2.R;
import net.dorlavan.komunikator2.components.Activity;

public class SplashActivity extends Activity {
  private BroadcastReceiver m_importFinishedReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This must run before setContentView, or the platform throws an exception.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_splash);

    m_importFinishedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        finish();
      }
    };
  }

  @Override
  public void onResume() {
    super.onResume();
    // This pairs with the unregister in onPause; each resume registers the same receiver object
    // again.
    registerReceiver(m_importFinishedReceiver, new IntentFilter(Application.ACTION_IMPORT_FINISHED));
  }

  @Override
  public void onPause() {
    super.onPause();
    unregisterReceiver(m_importFinishedReceiver);
  }
}
