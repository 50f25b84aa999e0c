/*
 * Sends one fax object to a number that the user types or picks from contacts, with the sender
 * chosen from the account's fax-enabled numbers. onCreate subscribes to the fax object and to the
 * phone numbers. Report statuses from the fax subscription go into status, which drives both the
 * input locking in update() and the send action in onPrepareOptionsMenu. send() sets status to
 * "init", asks the service to send and stores the returned report UUID, after which report updates
 * take over. Every edit of the number field runs a contacts lookup that swaps the hint label for
 * the matched contact's card.
 */
package de.velvitra.android.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.velvitra.android.R;
import de.velvitra.android.api.ApiError;
import de.velvitra.android.api.model.BaseObject;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.api.model.PhoneNumberDetails;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.misc.FaxReportStatusUI;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.util.BasicTextWatcher;
import de.velvitra.android.util.ContactsFacade;
import de.velvitra.android.util.PhoneNumberFormatter;
import de.velvitra.android.util.lambda.Action1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class FaxSendingFragment extends Fragment
{

	/**
	 * Bundle keys for the tracked report and its last status, so a send in progress survives
	 * recreation of the fragment.
	 */
	private static final String STATE_REPORT_UUID = "reportUuid";
	private static final String STATE_STATUS = "status";
	/**
	 * MENU_SEND is a menu item id and REQUEST_CONTACT is a request code. They share the value 1
	 * without clashing because the two are never compared.
	 */
	private static final int MENU_SEND = 1;
	private static final int REQUEST_CONTACT = 1;

	/**
	 * Argument key for the fax object's UUID. onCreate reads it unchecked, so the fragment must be
	 * created with arguments that hold it.
	 */
	public static final String ARG_UUID = "uuid";

	@InjectView(R.id.sender_phone_number_row) View senderPhoneNumberRow;
	@InjectView(R.id.sender_phone_number) Spinner senderPhoneNumberSpinner;
	@InjectView(R.id.phone_number) EditText phoneNumberView;
	@InjectView(R.id.choose_from_contacts_label) View chooseFromContactsLabel;
	@InjectView(R.id.contact_details) View contactDetailsView;
	@InjectView(R.id.contact_avatar) ImageView contactAvatarView;
	@InjectView(R.id.contact_name) TextView contactNameView;
	@InjectView(R.id.contact_subtitle) TextView contactSubtitleView;
	@InjectView(R.id.fax_report_status_card) View faxReportStatusCard;
	@InjectView(R.id.fax_report_status) TextView faxReportStatusView;

	private Subscriptions subscriptions = new Subscriptions();
	/**
	 * uuid is the fax object to send. reportUuid stays null until the server accepts a job, and
	 * the fax subscription ignores updates until then.
	 */
	private UUID uuid;
	private UUID reportUuid;
	/**
	 * Last known report status, or null before any send; update() and onPrepareOptionsMenu map
	 * each value onto the screen.
	 */
	private String status;
	private PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter();
	private Session session;
	/**
	 * Backing list of the spinner adapter. The phone number subscription fills it in place, and
	 * notifyDataSetChanged makes the adapter show the new entries.
	 */
	private ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();
	private ArrayAdapter<PhoneNumber> phoneNumbersAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When a restart is pending, nothing is set up. onCreateView, onResume and onPause repeat
		// the same check, so they never touch the fields left null here.
		if (!SessionHelper.needsRestart())
		{
			setHasOptionsMenu(true);
			uuid = (UUID)getArguments().getSerializable(ARG_UUID);
			if (savedInstanceState != null)
			{
				reportUuid = (UUID)savedInstanceState.getSerializable(STATE_REPORT_UUID);
				status = savedInstanceState.getString(STATE_STATUS);
			}
			phoneNumbersAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, phoneNumbers);
			phoneNumbersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			session = SessionManager.getAuthenticatedSession();
			assert session != null;
			Models models = session.getModels();
			assert models != null;
			// The object is cast to Fax, so uuid must name a fax. The report is looked up by the
			// UUID the server returned; if the fax has no such report yet, the screen is left
			// unchanged.
			subscriptions.add(models.getObject(uuid, "fax"), new Action1<BaseObject>()
			{
				@Override
				public void call(BaseObject object)
				{
					if (reportUuid != null)
					{
						Fax fax = (Fax)object;
						Fax.Report report = fax.reports.get(reportUuid);
						if (report != null)
							update(report.status);
					}
				}
			});
			// Keeps only fax-enabled numbers. Example: with three numbers of which two have
			// faxEnabled, the list gets two entries and the sender row is shown. With only one,
			// the row is hidden and getSenderPhoneNumber uses that entry directly.
			subscriptions.add(models.getPhoneNumbers(), new Action1<HashMap<String, PhoneNumberDetails>>()
			{
				@Override
				public void call(HashMap<String, PhoneNumberDetails> numbers)
				{
					phoneNumbers.clear();
					for (Map.Entry<String, PhoneNumberDetails> e : numbers.entrySet())
					{
						if (e.getValue().faxEnabled)
							phoneNumbers.add(new PhoneNumber(e.getKey()));
					}
					phoneNumbersAdapter.notifyDataSetChanged();
					// This callback uses senderPhoneNumberRow, so it relies on the view being
					// injected before the subscriptions start in onResume.
					senderPhoneNumberRow.setVisibility(phoneNumbersAdapter.getCount() < 2 ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;
		if (!SessionHelper.needsRestart())
		{
			view = inflater.inflate(R.layout.fax_sending_fragment, container, false);
			ButterKnife.inject(this, view);
			senderPhoneNumberSpinner.setAdapter(phoneNumbersAdapter);
			// Each edit reruns the contact lookup, including text set from the contact picker.
			phoneNumberView.addTextChangedListener(new BasicTextWatcher()
			{
				@Override
				public void afterTextChanged(Editable s)
				{
					updateContact();
				}
			});
			// Applies a status restored in onCreate, and the lookup for any restored text, to the
			// new views.
			update();
			updateContact();
		}
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (!SessionHelper.needsRestart())
			subscriptions.start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (!SessionHelper.needsRestart())
			subscriptions.cancel();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saving both lets a recreated fragment keep its locked inputs and go on matching report
		// updates to reportUuid.
		outState.putSerializable(STATE_REPORT_UUID, reportUuid);
		outState.putString(STATE_STATUS, status);
	}

	/*
	 * Options menu
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		MenuItem item = menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.action_send_fax);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		item.setIcon(R.drawable.ic_action_send_now);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(MENU_SEND);
		// A null status means nothing has been sent yet, so the plain send action shows.
		if (status == null)
		{
			item.setActionView(null);
			item.setVisible(true);
		}
		else
			switch (status)
			{
				case "init":
				case "dial":
				case "transmit":
					// While a job is in progress, the action shows a spinner in place of its icon
					// but stays visible.
					item.setActionView(new ProgressBar(getActivity()));
					item.setVisible(true);
					break;
				// After success the action is hidden, so the fax cannot be sent again from this
				// screen until status changes.
				case "ok":
					item.setVisible(false);
					break;
				case "fail":
				case "cancel":
				case "busy":
				case "error":
				// Failure statuses and any unknown status bring back the plain action for a retry.
				default:
					item.setActionView(null);
					item.setVisible(true);
			}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
			case MENU_SEND:
				send();
				break;
			default:
				result = false;
		}
		return result;
	}

	/*
	 * Sending a fax
	 */

	public void send()
	{
		// The sender may be empty when no fax-enabled number exists; only the recipient is
		// checked.
		String senderPhoneNumber = getSenderPhoneNumber();
		String phoneNumber = getPhoneNumber();
		// A null formatted number counts as invalid and is shown as a field error; nothing is
		// sent.
		if (phoneNumber == null)
		{
			phoneNumberView.setError(getString(R.string.error_phone_number_invalid));
		}
		else
		{
			phoneNumberView.setError(null);
			Timber.d("Sending fax from %s to %s ...", senderPhoneNumber, phoneNumber);
			// "init" locks the inputs and the send action at once. Later the status changes through
			// report updates once reportUuid is known, or through the error path.
			update("init");
			session.getService().sendFax(uuid, senderPhoneNumber, phoneNumber,
					new Action1<UUID>()
					{
						@Override
						public void call(UUID uuid)
						{
							Timber.d("Server accepted fax sending job :: UUID=%s", uuid);
							reportUuid = uuid;
						}
					},
					new Action1<Exception>()
					{
						@Override
						public void call(Exception e)
						{
							Timber.w(e, "Server did not accept fax sending job");
							// Nothing is shown once the user has left the screen.
							if (getActivity() == null)
								return;
							// Setting the field and then calling update() has the same effect as
							// update("fail"): the inputs unlock and the action comes back for a
							// retry.
							status = "fail";
							update();
							Toast.makeText(getActivity(), getErrorText(e), Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	private String getSenderPhoneNumber()
	{
		String result;
		// With zero numbers the spinner is empty and the row hidden, so an empty string is sent.
		// With one number the row is also hidden, and that entry is used without reading the
		// spinner.
		int num = phoneNumbers.size();
		if (num == 0)
			result = "";
		else if (num == 1)
			result = phoneNumbers.get(0).number;
		else
		{
			// With two or more numbers the row is visible, and the spinner's selection picks the
			// sender.
			PhoneNumber number = (PhoneNumber)senderPhoneNumberSpinner.getSelectedItem();
			result = number.number;
		}
		return result;
	}

	private String getPhoneNumber()
	{
		String number = phoneNumberView.getText().toString();
		// Returns the formatter's E.164 form of the typed text. Both send and updateContact use
		// this value, so the contact lookup matches the number in the form it would be sent.
		return phoneNumberFormatter.formatNumberE164(number);
	}

	public void update(String status)
	{
		this.status = status;
		update();
	}

	public void update()
	{
		// Rebuilding the menu runs onPrepareOptionsMenu, which reads the status set before this
		// call.
		getActivity().invalidateOptionsMenu();
		if (status == null)
		{
			senderPhoneNumberSpinner.setEnabled(true);
			phoneNumberView.setEnabled(true);
			faxReportStatusCard.setVisibility(View.GONE);
		}
		else
		{
			faxReportStatusCard.setVisibility(View.VISIBLE);
			// The status text resource and its colour both come from FaxReportStatusUI.
			setStatus(getString(FaxReportStatusUI.getStatus(status)), FaxReportStatusUI.getColor(status));
			switch (status)
			{
				case "init":
				case "dial":
				case "transmit":
				case "ok":
					// While a job is in progress or done, the sender and recipient are locked, so
					// the screen keeps showing what was sent.
					senderPhoneNumberSpinner.setEnabled(false);
					phoneNumberView.setEnabled(false);
					break;
				case "fail":
				case "cancel":
				case "busy":
				case "error":
				default:
					senderPhoneNumberSpinner.setEnabled(true);
					phoneNumberView.setEnabled(true);
			}
		}
	}

	public void setStatus(CharSequence statusText, int color)
	{
		faxReportStatusView.setText(statusText);
		faxReportStatusView.setTextColor(color);
	}

	/*
	 * Contact lookup
	 */

	public void updateContact()
	{
		String number = getPhoneNumber();
		Timber.d("Fax number changed to %s", number);
		ContentResolver resolver = getActivity().getContentResolver();
		ContactsFacade contacts = new ContactsFacade(resolver);
		// Example: typing a number saved under a contact switches the card to that contact's name,
		// type, and photo or placeholder. Any later edit that no longer matches brings the label
		// back.
		ContactsFacade.Contact contact = contacts.lookupNumber(number);
		if (contact == null)
		{
			chooseFromContactsLabel.setVisibility(View.VISIBLE);
			contactDetailsView.setVisibility(View.GONE);
		}
		else
		{
			contactNameView.setText(contact.name);
			contactSubtitleView.setText(contact.getType(getActivity()));
			if (contact.hasPhoto)
				contactAvatarView.setImageBitmap(contact.getPhoto(resolver));
			else
				contactAvatarView.setImageResource(R.drawable.avatar_placeholder);
			chooseFromContactsLabel.setVisibility(View.GONE);
			contactDetailsView.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.contact_card) public void onChooseContactsClick()
	{
		// Only the label state opens the picker. Once a contact is shown, a tap on the card does
		// nothing.
		if (chooseFromContactsLabel.getVisibility() == View.VISIBLE)
		{
			// Picking from phone data rows returns a single number rather than a whole contact.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, REQUEST_CONTACT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK && data != null)
		{
			Uri uri = data.getData();
			Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);
			if (c != null)
			{
				try
				{
					// Only the first row of the returned cursor is read. Its NUMBER column goes
					// into the field, and through the text watcher that also refreshes the contact
					// card.
					if (c.moveToFirst())
					{
						String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneNumberView.setText(number);
					}
				}
				finally
				{
					// The cursor is closed even if reading the column throws.
					c.close();
				}
			}
		}
	}

	private int getErrorText(Exception e)
	{
		// Known ApiError statuses get specific messages. Any other status, or any other exception
		// type, falls back to the generic send error.
		if (e instanceof ApiError)
		{
			ApiError apiError = (ApiError)e;
			switch (apiError.getStatus())
			{
				case "quote-exceeded":
					return R.string.api_error_send_fax_quota_exceeded;
				case "forbidden-to":
					return R.string.api_error_send_fax_forbidden_to;
				case "access-denied":
					return R.string.api_error_send_fax_access_denied;
			}
		}
		return R.string.error_send_fax;
	}

	/**
	 * Spinner entry that keeps the raw number for sending, while toString gives the formatted text
	 * that ArrayAdapter displays. It is an inner class so it can reach the fragment's formatter.
	 */
	private class PhoneNumber
	{

		private final String number;

		public PhoneNumber(String number)
		{
			this.number = number;
		}

		@Override
		public String toString()
		{
			return phoneNumberFormatter.formatNumber(number);
		}

	}

}
