package de.velvitra.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the contacts sync adapter to the system. The manifest names it with the
 * android.content.SyncAdapter action and R.xml.contact_sync.
 */
public class ContactsSyncService extends Service {

  private ContactsSyncAdapter syncAdapter;

  @Override
  public void onCreate() {
    super.onCreate();
    syncAdapter = new ContactsSyncAdapter(getApplicationContext());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }
}
