/*
 * Runs one contacts sync pass for one account. It opens and authenticates a server session, pages
 * through the ids of all server contacts, then fetches each contact and inserts or updates the
 * matching local raw contact. Local raw contacts whose server id was not seen are deleted
 * afterwards. Raw contacts are paired with server contacts by the UUID in RawContacts.SYNC1, and
 * data rows with entries by the UUID in Data.SYNC1. Server failures are counted in the shared
 * SyncResult and end the pass or skip one contact instead of throwing; failed provider batches are
 * only logged. start drives the steps, which share the account, the resolver and syncResult.
 */
package de.velvitra.android.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.api.ApiError;
import de.velvitra.android.api.ApiService;
import de.velvitra.android.api.model.Contact;
import de.velvitra.android.api.model.Credentials;
import de.velvitra.android.api.model.SessionInfo;
import de.velvitra.android.api.model.Status;
import de.velvitra.android.api.model.wrappers.WrappedContact;
import de.velvitra.android.api.model.wrappers.WrappedObjectList;
import de.velvitra.android.api.model.wrappers.WrappedUser;
import de.velvitra.android.session.ServiceManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

class ContactsSync {

  private final Context context;
  private final Account account;
  private final SyncResult syncResult;
  private final AccountsFacade accounts;
  private final ContentResolver contentResolver;

  private static final Uri RAW_CONTACTS_BASE_URI = RawContacts.CONTENT_URI;
  /**
   * Sync-adapter URI used for deletes, so a raw contact is removed outright instead of only being
   * flagged as deleted.
   */
  private static final Uri RAW_CONTACTS_URI;

  static {
    RAW_CONTACTS_URI = RAW_CONTACTS_BASE_URI.buildUpon()
        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
        .build();
  }

  /**
   * Plain data URI used for the per-contact data query.
   */
  public static final Uri DATA_URI = Data.CONTENT_URI;

  public ContactsSync(Context context, Account account, SyncResult syncResult) {
    this.context = context;
    this.account = account;
    this.syncResult = syncResult;

    accounts = new AccountsFacade(context);
    contentResolver = context.getContentResolver();
  }

  public void start() {
    Timber.i("Syncing contacts for account '%s'", account.name);

    ApiService.Api api = initApi();

    if (api == null) {
      return;
    }

    // Null means the listing failed; returning here before the local query means no local contact
    // is deleted because of an incomplete listing.
    Set<UUID> remoteContacts = getRemoteContacts(api);

    if (remoteContacts == null) {
      return;
    }

    // Used as a worklist: each id matched below is removed, so whatever remains after the loop has
    // no server counterpart.
    Map<UUID, Long> localContacts = getLocalContacts();

    for (UUID id : remoteContacts) {
      Contact contact = getRemoteContact(api, id);

      if (contact == null) {
        // A contact that could not be fetched keeps its local copy until a later sync.
        localContacts.remove(id);
        syncResult.stats.numSkippedEntries += 1;
        continue;
      }

      // remove both returns the local raw contact id and marks it as matched.
      Long localContactId = localContacts.remove(id);

      if (localContactId == null) {
        addContact(id, contact);
        // Counted even when the provider batch in addContact fails, since that failure is only
        // logged.
        syncResult.stats.numInserts += 1;
      } else {
        updateContact(localContactId, contact);
        syncResult.stats.numUpdates += 1;
      }
    }

    // Example: 10 server ids and 3 unmatched local contacts give 13 entries.
    syncResult.stats.numEntries = remoteContacts.size() + localContacts.size();

    // Any local contacts left in the map are no longer contacts
    // on the server. Remove them locally.
    for (Long localContactId : localContacts.values()) {
      // Each delete is its own provider call, outside any batch.
      deleteContact(localContactId);
      syncResult.stats.numDeletes += 1;
    }

    // Delete the session
    Timber.d("Deleting session ...");
    api.deleteSession();
  }

  /**
   * Returns null on any failure, after counting it. The session is first created, then
   * authenticated with the account password. A "wrong-credentials" status counts as an auth error;
   * other failures count as I/O errors.
   */
  private ApiService.Api initApi() {

    Timber.d("Initializing ServiceManager");

    // Initialize the api

    String url = context.getString(R.string.server_url);
    ServiceManager serviceManager = new ServiceManager(url);
    ApiService.Api api = serviceManager.getService().getApi();

    // Create a new session

    Timber.d("Creating new session ...");

    SessionInfo session;

    try {
      session = api.getSession();

      if (!session.checkStatus()) {
        // Throwing here routes a bad status into the same catch, and the same counting, as a
        // transport failure.
        throw new ApiError(session.status, null);
      }
    } catch (Exception e) {
      syncResult.stats.numIoExceptions += 1;
      return null;
    }

    serviceManager.setServer(session.server);
    serviceManager.setSessionId(session.sessionId);

    // Authenticate the new session

    Timber.d("Authenticating session ...");

    // The password comes from the account store for this account; the login name is the account
    // name.
    Credentials credentials = new Credentials(account.name, accounts.getPassword(account));

    try {
      Status status = api.authSession(credentials);

      if (!status.checkStatus()) {
        api = null;

        if ("wrong-credentials".equals(status.status)) {
          syncResult.stats.numAuthExceptions += 1;
        } else {
          syncResult.stats.numIoExceptions += 1;
        }
      }
    } catch (Exception e) {
      api = null;
      syncResult.stats.numIoExceptions += 1;
    }

    return api;
  }

  /**
   * Returns all server contact ids, newest first, or null if any request fails. A partial list is
   * never returned.
   */
  private Set<UUID> getRemoteContacts(ApiService.Api api) {

    // Get the user's 'all' tag

    Timber.d("Requesting 'all' tag ...");

    WrappedUser user;

    try {
      user = api.getUser();

      if (!user.checkStatus()) {
        throw new ApiError(user.status, null);
      }
    } catch (Exception e) {
      syncResult.stats.numIoExceptions += 1;
      return null;
    }

    // Request all contact ids from server, recent first

    Timber.d("Requesting contacts list ...");

    // Newest first, contacts only, in pages of 500 ids. Each later page starts after the last id
    // of the one before, and a short page ends the list.
    Map<String, String> options = new HashMap<>();
    options.put("order", "desc");
    options.put("count", "500");
    options.put("filter", "contact");

    try {
      // LinkedHashSet keeps the server order and drops an id that appears on two pages.
      Set<UUID> ids = new LinkedHashSet<>();
      WrappedObjectList objectList;
      // If the last page holds exactly 500 ids, one more request follows; it returns fewer than
      // 500 ids and ends the loop.
      do {
        objectList = api.getObjectList(user.user.tagAll, options);

        if (!objectList.checkStatus()) {
          throw new ApiError(objectList.status, null);
        }

        for (UUID id : objectList.objects.keySet()) {
          ids.add(id);
          // Overwritten for each id, so after the page it holds the page's last id as the start of
          // the next request.
          options.put("start", id.toString());
        }
      } while (objectList.objects.size() == 500);

      return ids;
    } catch (Exception e) {
      syncResult.stats.numIoExceptions += 1;
    }

    return null;
  }

  /**
   * Returns null after counting an I/O error when the fetch fails or reports a bad status.
   */
  private Contact getRemoteContact(ApiService.Api api, UUID id) {
    try {
      WrappedContact contact = api.getContact(id);

      if (!contact.checkStatus()) {
        throw new ApiError(contact.status, null);
      }

      return contact.contact;
    } catch (Exception e) {
      syncResult.stats.numIoExceptions += 1;
    }

    return null;
  }

  /**
   * Maps the server UUID from SYNC1 to the raw contact _ID for this account. Every such raw
   * contact must hold a valid UUID in SYNC1; a null or malformed value throws out of the sync.
   */
  private Map<UUID, Long> getLocalContacts() {
    HashMap<UUID, Long> result = new HashMap<>();

    Uri rawContactsUri = getRawContactsUri(account);

    String[] projection = new String[] {
        RawContacts._ID,
        RawContacts.SYNC1
    };

    // The URI from getRawContactsUri limits the rows to this account's name and type; columns are
    // 0 = _ID and 1 = SYNC1.
    Cursor cursor = contentResolver.query(rawContactsUri, projection, null, null, null);

    if (cursor == null) {
      throw new RuntimeException("ContentResolver returned null cursor");
    }

    try {
      while (cursor.moveToNext()) {
        result.put(
            UUID.fromString(cursor.getString(1)),
            cursor.getLong(0));
      }
    } finally {
      cursor.close();
    }

    return result;
  }

  private void addContact(UUID id, Contact contact) {
    Timber.d("Adding '%s' to local contact list ...", contact.name());

    // One batch per contact: the raw contact insert goes first at index 0, and all later rows
    // back-reference it.
    ContactProviderOperations ops = new ContactProviderOperations();

    ContactProviderOperations.OpIndex rawContactId = ops.insertRawContactOp(account, id);

    ops.insertIdentityOp(rawContactId, id);

    ops.insertNameOp(rawContactId, contact.firstname, contact.lastname);

    for (Map.Entry<UUID, Contact.Entry> entry : contact.entries.entrySet()) {
      Contact.Entry value = entry.getValue();

      Timber.d("Adding entry '%s' for '%s' (type: %s) ...", value.value, contact.name(), value.type);

      // Only the scope "private" maps to home types; any other scope, or none, maps to work types.
      // For example, an email with scope "private" becomes TYPE_HOME.
      boolean privateEntry = value.scope != null && value.scope.equals("private");

      // Entry types other than the five listed, such as "other", add no row.
      switch (value.type) {
      case "phone":
      case "mobile":
      case "fax":
        int phoneType = getPhoneType(value.type, privateEntry);
        ops.insertPhoneOp(rawContactId, entry.getKey(), value.value, phoneType);
        break;
      case "email":
        int emailType = privateEntry ? ContactsContract.CommonDataKinds.Email.TYPE_HOME :
            ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        ops.insertEmailOp(rawContactId, entry.getKey(), value.value, emailType);
        break;
      case "address":
        int addrType = privateEntry ? StructuredPostal.TYPE_HOME : StructuredPostal.TYPE_WORK;
        ops.insertAddressOp(rawContactId, entry.getKey(), value.value, addrType);
        break;
      }
    }

    try {
      ops.apply(contentResolver);
    } catch (Exception e) {
      Timber.e(e, "Adding '%s' to local contact list failed!", contact.name());
    }
  }

  /**
   * Matches remote entries to local data rows by the entry UUID kept in Data.SYNC1.
   */
  private void updateContact(long localContactId, Contact contact) {
    Timber.d("Updating '%s' in local contact list (id: %d) ...", contact.name(), localContactId);

    ContactProviderOperations ops = new ContactProviderOperations();
    // The name update goes first in the batch, ahead of the data-row changes.
    ops.updateNameOp(localContactId, contact.firstname, contact.lastname);

    Map<UUID, LocalMetaData> localData = getLocalData(localContactId);

    Timber.d("Local contact list for '%s' contains %d entries", contact.name(), localData.size());

    for (Map.Entry<UUID, Contact.Entry> remoteEntry : contact.entries.entrySet()) {
      UUID id = remoteEntry.getKey();
      Contact.Entry remoteData = remoteEntry.getValue();

      // Removing the match here leaves only unmatched local rows for the deletion loop below.
      LocalMetaData localMetaData = localData.remove(id);

      // getDataMimeType gives null for "other" and unknown types, so such a remote entry also
      // fails this test and its local row is deleted. Example: a local phone row whose entry is
      // now "email" is deleted, then inserted again as an email row with the same SYNC1 UUID, in
      // that order within the batch.
      if (localMetaData != null && !localMetaData.mimetype.equals(getDataMimeType(remoteData.type))) {
        // Wrong mimetype, start over with insert
        Timber.d("Removing entry for '%s' due to type mismatch (id: %d) ...",
            contact.name(), localMetaData.id);
        ops.deleteDataOp(localMetaData.id);
        localMetaData = null;
      }

      Timber.d("%s entry '%s' for '%s' (type: %s) ...",
          localMetaData == null ? "Adding" : "Updating",
          remoteData.value,
          contact.name(),
          remoteData.type);

      boolean privateEntry = remoteData.scope != null && remoteData.scope.equals("private");

      switch (remoteData.type) {
      case "phone":
      case "mobile":
      case "fax":
        int phoneType = getPhoneType(remoteData.type, privateEntry);
        if (localMetaData == null) {
          // The raw contact already exists, so its id is passed directly instead of as a back
          // reference.
          ops.insertPhoneOp(localContactId, remoteEntry.getKey(), remoteData.value, phoneType);
        } else {
          ops.updatePhoneOp(localMetaData.id, remoteData.value, phoneType);
        }
        break;
      case "email":
        int emailType = privateEntry
            ? ContactsContract.CommonDataKinds.Email.TYPE_HOME
            : ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        if (localMetaData == null) {
          ops.insertEmailOp(localContactId, remoteEntry.getKey(), remoteData.value, emailType);
        } else {
          ops.updateEmailOp(localMetaData.id, remoteData.value, emailType);
        }
        break;
      case "address":
        int addrType = privateEntry
            ? ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME
            : ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;
        if (localMetaData == null) {
          ops.insertAddressOp(localContactId, remoteEntry.getKey(), remoteData.value, addrType);
        } else {
          ops.updateAddressOp(localMetaData.id, remoteData.value, addrType);
        }
        break;
      }
    }

    // Any entries left in localData are local but no longer on the server, remove them

    for (LocalMetaData localMetaData : localData.values()) {
      Timber.d("Removing entry for '%s' (id: %d) ...", contact.name(), localMetaData.id);
      ops.deleteDataOp(localMetaData.id);
    }

    try {
      // Failure is only logged; start still counts this contact as updated.
      ops.apply(contentResolver);
    } catch (Exception e) {
      Timber.e(e, "Updating %s in local contact list failed!", contact.name());
    }
  }

  private void deleteContact(long localContactId) {
    Timber.d("Deleting contact (id: %d) ...", localContactId);

    // Data rows of the raw contact go with it; the id comes from getLocalContacts, so it belongs
    // to this account.
    contentResolver.delete(RAW_CONTACTS_URI, RawContacts._ID + "=?",
        new String[]{String.valueOf(localContactId)});
  }

  /**
   * Rows without Data.SYNC1, such as the name and identity rows, are left out. They are therefore
   * never deleted as leftovers in updateContact.
   */
  private Map<UUID, LocalMetaData> getLocalData(long localContactId) {
    HashMap<UUID, LocalMetaData> localData = new HashMap<>();

    String[] projection = new String[] {
        Data._ID,
        Data.MIMETYPE,
        Data.SYNC1
    };

    // Columns are 0 = _ID, 1 = MIMETYPE and 2 = SYNC1, across all data rows of the raw contact.
    Cursor localCursor = contentResolver.query(
        DATA_URI,
        projection,
        Data.RAW_CONTACT_ID + "=?",
        new String[]{String.valueOf(localContactId)},
        null);

    if (localCursor == null) {
      throw new RuntimeException("ContentResolver returned null cursor");
    }

    try {
      while (localCursor.moveToNext()) {
        String sync1 = localCursor.getString(2);

        if (sync1 != null) {
          LocalMetaData localMetaData = new LocalMetaData(localCursor.getLong(0), localCursor.getString(1));
          // If two rows share a SYNC1 UUID, the later one replaces the earlier in the map, and the
          // earlier row is then neither updated nor deleted.
          localData.put(UUID.fromString(sync1), localMetaData);
        }
      }
    } finally {
      localCursor.close();
    }

    return localData;
  }

  /**
   * Maps a server entry type to the data mimetype its local row must have; null means no local row
   * kind.
   */
  private String getDataMimeType(String type) {
    switch (type) {
    case "phone":
    case "mobile":
    case "fax":
      return Phone.CONTENT_ITEM_TYPE;
    case "email":
      return Email.CONTENT_ITEM_TYPE;
    case "address":
      return StructuredPostal.CONTENT_ITEM_TYPE;
    case "other":
    default:
      return null;
    }
  }

  /**
   * Example: "mobile" that is not private gives TYPE_WORK_MOBILE; "fax" that is private gives
   * TYPE_FAX_HOME. Any unlisted type is treated as "phone".
   */
  private int getPhoneType(String type, boolean privateEntry) {
    switch (type) {
    case "fax":
      return privateEntry ? Phone.TYPE_FAX_HOME : Phone.TYPE_FAX_WORK;
    case "mobile":
      return privateEntry ? Phone.TYPE_MOBILE : Phone.TYPE_WORK_MOBILE;
    case "phone":
    default:
      return privateEntry ? Phone.TYPE_HOME : Phone.TYPE_WORK;
    }
  }

  /**
   * Adds account name and type to the sync-adapter URI, so the provider returns only this
   * account's raw contacts.
   */
  private static Uri getRawContactsUri(Account account) {
    return RAW_CONTACTS_URI.buildUpon()
        .appendQueryParameter(RawContacts.ACCOUNT_NAME, account.name)
        .appendQueryParameter(RawContacts.ACCOUNT_TYPE, account.type)
        .build();
  }

  /**
   * Local data row _ID and mimetype, keyed in getLocalData by the row's Data.SYNC1 UUID.
   */
  private static class LocalMetaData {
    long id;
    String mimetype;

    public LocalMetaData(long id, String mimetype) {
      this.id = id;
      this.mimetype = mimetype;
    }
  }
}
