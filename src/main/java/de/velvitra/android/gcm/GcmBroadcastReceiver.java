/*
 * Receives push broadcasts and passes each Intent to a newly built NotificationService, which
 * handles it synchronously inside onReceive.
 */
package de.velvitra.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationService service = new NotificationService(context);
		service.handleIntent(intent);
	}
}
