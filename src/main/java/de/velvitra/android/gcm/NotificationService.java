/*
 * Turns incoming push messages into system notifications for new faxes and recordings.
 * handleIntent keeps only regular GCM messages, and handleMessage drops empty bundles and owners
 * with no local account before dispatching on the "message" string. Each handler looks up the
 * sender's number in the contacts, falling back to the formatted number, and adds the contact
 * photo when there is one. It then posts the notification under a fixed id for its kind, built by
 * getBuilder with a tap intent to StartupActivity.
 */
package de.velvitra.android.gcm;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.ui.activities.StartupActivity;
import de.velvitra.android.util.ContactsFacade;
import de.velvitra.android.util.PhoneNumberFormatter;

import java.util.UUID;

import timber.log.Timber;

public class NotificationService {
	/**
	 * Posting again with the same id replaces the notification already shown, so only the latest
	 * fax and the latest recording stay visible.
	 */
	public static final int FAX_NOTIFICATION_ID = 1;
	public static final int RECORDING_NOTIFICATION_ID = 2;
	
	private final Context context;
	private final GoogleCloudMessaging gcm;
	private final NotificationManager notificationManager;
	private final PhoneNumberFormatter numberFormatter;
	private final ContactsFacade contacts;
	
	/**
	 * All collaborators are built once here, and the context must supply the notification service
	 * and a content resolver.
	 */
	public NotificationService(Context context) {
		this.context = context;
		
		gcm = GoogleCloudMessaging.getInstance(context);
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		numberFormatter = new PhoneNumberFormatter();
		contacts = new ContactsFacade(context.getContentResolver());
	}
	
	public void handleIntent(Intent intent) {
		String msgType = gcm.getMessageType(intent);
		
		// Other GCM message types, such as deleted-message or send-error notices, do nothing.
		if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(msgType)) {
			Bundle message = intent.getExtras();
			handleMessage(message);
		}
	}
	
	public void handleMessage(Bundle message) {
		if(message == null || message.isEmpty())
			return;
		
		// UUID.fromString throws if owner is missing or malformed, so every non-empty message must
		// carry a valid owner UUID.
		UUID user = UUID.fromString(message.getString("owner"));
		AccountsFacade accounts = new AccountsFacade(context);
		
		if(!accounts.hasAccount(user)) {
			// Ignore Push-Messages for unknown Accounts
			Timber.d("Ignoring push notification (unknown owner)");
			return;
		}
		
		String type = message.getString("message");
		
		// Any other message type is dropped without logging.
		if("fax_new".equals(type))
			handleFax(message, user);
		else if("recording_new".equals(type))
			handleRecording(message, user);
	}
	
	/**
	 * The "fax" value must parse as a UUID, or fromString throws before anything is posted.
	 */
	public void handleFax(Bundle message, UUID owner) {
		String phoneNumber = message.getString("phone");
		UUID id = UUID.fromString(message.getString("fax"));
		String title;
		
		String text = context.getString(R.string.fax_notification);
		NotificationCompat.Builder builder = getBuilder(owner, id, "fax")
				.setContentText(text);
		
		// If no contact matches, the title is the formatted raw number; a contact without a photo
		// keeps the default icon.
		ContactsFacade.Contact contact = contacts.lookupNumber(phoneNumber);
		
		if(contact != null) {
			title = contact.name;
			
			if(contact.hasPhoto) {
				useContactPhoto(contact, builder);
			}
		} else {
			title = numberFormatter.formatNumber(phoneNumber);
		}
		
		builder.setContentTitle(title)
				.setTicker(context.getString(R.string.fax_notification_ticker, title));
		
		Timber.i("New fax received from %s", title);
		
		notificationManager.notify(FAX_NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * Follows the same steps as handleFax, but reads the "recording" key and uses the recording
	 * strings and RECORDING_NOTIFICATION_ID.
	 */
	public void handleRecording(Bundle message, UUID owner) {
		String phoneNumber = message.getString("phone");
		UUID id = UUID.fromString(message.getString("recording"));
		String title;
		
		String text = context.getString(R.string.recording_notification);
		NotificationCompat.Builder builder = getBuilder(owner, id, "recording")
				.setContentText(text);
		
		ContactsFacade.Contact contact = contacts.lookupNumber(phoneNumber);
		
		if(contact != null) {
			title = contact.name;
			
			if(contact.hasPhoto) {
				useContactPhoto(contact, builder);
			}
		} else {
			title = numberFormatter.formatNumber(phoneNumber);
		}
		
		builder.setContentTitle(title)
				.setTicker(context.getString(R.string.recording_notification_ticker, title));
		
		Timber.i("New voicemail received from %s", title);
		
		notificationManager.notify(RECORDING_NOTIFICATION_ID, builder.build());
	}
	
	/**
	 * getDimension returns pixels as a float, which the cast truncates; a null photo leaves the
	 * builder unchanged.
	 */
	private void useContactPhoto(ContactsFacade.Contact contact, NotificationCompat.Builder builder) {
		Resources res = context.getResources();
		int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
		int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
		Bitmap photo = contact.getScaledPhoto(context.getContentResolver(), width, height);
		
		if(photo != null) {
			builder.setLargeIcon(photo);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private NotificationCompat.Builder getBuilder(UUID owner, UUID objectId, String objectType) {
		// The vibrate pattern starts at once, then buzzes 200 ms, pauses 300, buzzes 200, pauses
		// 300 and buzzes 500; the light blinks 600 ms on and 1200 ms off.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify)
				.setAutoCancel(true)
				.setVibrate(new long[] { 0, 200, 300, 200, 300, 500 })
				.setLights(0xFF27A3E2, 600, 1200);
		
		// Older devices keep the default priority.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		
		// Any kind other than "fax" shares the recording request code below.
		Intent intent = new Intent(context, StartupActivity.class)
				.putExtra("accountUUID", owner)
				.putExtra("objectUUID", objectId)
				.putExtra("objectType", objectType);
		
		// Extras are ignored when matching, so the request code is the kind's notification id: each
		// call cancels the previous PendingIntent of its kind only and carries the newest extras.
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(context,
						"fax".equals(objectType) ? FAX_NOTIFICATION_ID : RECORDING_NOTIFICATION_ID, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
		
		builder.setContentIntent(resultPendingIntent);
		
		return builder;
	}
}
