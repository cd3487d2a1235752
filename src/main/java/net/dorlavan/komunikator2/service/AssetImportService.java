/*
 * Fills an empty database from the bundled assets off the main thread, then announces completion
 * with an ACTION_IMPORT_FINISHED broadcast and stops itself; when the database already holds data,
 * it stops at once.
 */
package net.dorlavan.komunikator2.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import net.dorlavan.komunikator2.Application;

public class AssetImportService extends Service {
	private Application m_application;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works when started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		m_application = (Application)getApplication();
		if(!m_application.isDbEmpty()) {
			stopSelf();
		} else {
			new ImportAssetTask().execute();
		}
	}
	
	private class ImportAssetTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			m_application.importAssetsToDb();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the background import has returned.
			Intent intent = new Intent(Application.ACTION_IMPORT_FINISHED);
			sendBroadcast(intent);
			stopSelf();
		}
	}	
}
