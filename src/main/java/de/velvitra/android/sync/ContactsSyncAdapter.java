package de.velvitra.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Runs a ContactsSync for each account the system asks to sync. The outcome goes to the system
 * through syncResult.
 */
public class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

  public ContactsSyncAdapter(Context context) {
    super(context, true);
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority,
      ContentProviderClient provider, SyncResult syncResult) {
    new ContactsSync(getContext(), account, syncResult).start();
  }
}
