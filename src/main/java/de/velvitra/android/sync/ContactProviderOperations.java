/*
 * Collects operations for the contacts provider in one list and submits them together as a single
 * batch through apply. Inserting a new raw contact returns an OpIndex holding that operation's
 * position in the list. The data-row inserts that take an OpIndex use it as a back reference, so
 * the provider fills in the raw contact id assigned while the batch runs. Overloads taking a long
 * id target a raw contact that already exists. Update and delete methods select rows by data _ID,
 * or by raw contact id plus mimetype. An OpIndex is only meaningful for the instance that returned
 * it, and only after its insertRawContactOp call.
 */
package de.velvitra.android.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Identity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.UUID;

public class ContactProviderOperations {

  /**
   * Namespace stored in every identity row next to the server contact UUID.
   */
  private static final String IDENTITY_NAMESPACE = "de.velvitra";

  private static final Uri RAW_CONTACTS_BASE_URI = RawContacts.CONTENT_URI;
  /**
   * Raw contacts URI carrying the sync-adapter flag, so the provider treats writes through it as
   * coming from a sync adapter rather than from the user.
   */
  private static final Uri RAW_CONTACTS_URI;

  static {
    RAW_CONTACTS_URI = RAW_CONTACTS_BASE_URI.buildUpon()
        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
        .build();
  }

  /**
   * Operations in the order added, which is the order applyBatch runs them; OpIndex values are
   * positions in this list.
   */
  private final ArrayList<ContentProviderOperation> ops;

  public ContactProviderOperations() {
    ops = new ArrayList<>();
  }

  /**
   * Exceptions from the provider propagate to the caller. The list is not cleared afterwards, so
   * calling apply again submits the same operations again.
   */
  public void apply(ContentResolver resolver)
      throws RemoteException, OperationApplicationException {
    // An empty builder makes no provider call at all.
    if (ops.size() != 0) {
      resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }
  }

  /**
   * Raw contact SYNC1 holds the server contact UUID that ContactsSync.getLocalContacts reads back
   * to pair local and remote contacts. The returned index is the new list size minus one; on a
   * fresh instance this is OpIndex(0).
   */
  public OpIndex insertRawContactOp(Account account, UUID id) {
    ops.add(ContentProviderOperation.newInsert(RAW_CONTACTS_URI)
          .withValue(RawContacts.ACCOUNT_NAME, account.name)
          .withValue(RawContacts.ACCOUNT_TYPE, account.type)
          .withValue(RawContacts.SYNC1, id.toString())
          .build());
    return new OpIndex(ops.size() - 1);
  }

  /**
   * Deletes Data.
   *
   * @param dataId _ID of row in data table to delete.
   */
  public void deleteDataOp(long dataId) {
    // Removes exactly the data row with this _ID, whichever raw contact it belongs to.
    ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
        .withSelection(Data._ID + "=?", new String[]{String.valueOf(dataId)})
        .build());
  }

  public void insertIdentityOp(OpIndex rawContactId, UUID id) {
    // The raw contact id comes from the result of the operation at rawContactId.get(), so this
    // must be added after that insert in the same batch.
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValueBackReference(Identity.RAW_CONTACT_ID, rawContactId.get())
        .withValue(Data.MIMETYPE, Identity.CONTENT_ITEM_TYPE)
        .withValue(Identity.IDENTITY, id.toString())
        .withValue(Identity.NAMESPACE, IDENTITY_NAMESPACE)
        .build());
  }

  public void insertNameOp(
      OpIndex rawContactId,
      String givenName,
      String familyName) {
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValueBackReference(StructuredName.RAW_CONTACT_ID, rawContactId.get())
        .withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
        .withValue(StructuredName.GIVEN_NAME, givenName)
        .withValue(StructuredName.FAMILY_NAME, familyName)
        .build());
  }

  public void updateNameOp(long rawContactId, String givenName, String familyName) {
    // Matches every name row of the raw contact by its mimetype. If there is none, zero rows
    // change and no name row is created.
    ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
        .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
            new String[]{
                String.valueOf(rawContactId),
                StructuredName.CONTENT_ITEM_TYPE})
        .withValue(StructuredName.GIVEN_NAME, givenName)
        .withValue(StructuredName.FAMILY_NAME, familyName)
        .build());
  }

  /**
   * Overload for a raw contact that already exists. Data.SYNC1 holds the server entry UUID that
   * ContactsSync.getLocalData uses to pair local rows with remote entries.
   */
  public void insertPhoneOp(
      long rawContactId, UUID sync1, String phone, int type) {
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValue(Data.RAW_CONTACT_ID, rawContactId)
        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
        .withValue(Data.SYNC1, sync1.toString())
        .withValue(Phone.NUMBER, phone)
        .withValue(Phone.TYPE, type)
        .build());
  }

  public void insertPhoneOp(
      ContactProviderOperations.OpIndex rawContactBackRefId,
      UUID sync1, String phone, int type) {
    // Same row as the long overload, but the raw contact id is taken from an earlier insert in
    // this batch.
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactBackRefId.get())
        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
        .withValue(Data.SYNC1, sync1.toString())
        .withValue(Phone.NUMBER, phone)
        .withValue(Phone.TYPE, type)
        .build());
  }

  public void updatePhoneOp(long dataId, String phone, int type) {
    // Changes only the number and type; RAW_CONTACT_ID and SYNC1 stay as they were, so the row
    // keeps its pairing.
    ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
        .withSelection(Data._ID + "=?", new String[]{String.valueOf(dataId)})
        .withValue(Phone.NUMBER, phone)
        .withValue(Phone.TYPE, type)
        .build());
  }

  public void insertEmailOp(
      long rawContactId, UUID sync1, String email, int type) {
    // Email counterpart of insertPhoneOp for an existing raw contact, with the entry UUID in
    // SYNC1.
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValue(Data.RAW_CONTACT_ID, rawContactId)
        .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
        .withValue(Data.SYNC1, sync1.toString())
        .withValue(Email.ADDRESS, email)
        .withValue(Email.TYPE, type)
        .build());
  }

  public void insertEmailOp(
      ContactProviderOperations.OpIndex rawContactBackRefId,
      UUID sync1, String email, int type) {
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactBackRefId.get())
        .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
        .withValue(Data.SYNC1, sync1.toString())
        .withValue(Email.ADDRESS, email)
        .withValue(Email.TYPE, type)
        .build());
  }

  public void updateEmailOp(long dataId, String email, int type) {
    // Changes only address and type of the row with this _ID, keeping its SYNC1 pairing.
    ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
        .withSelection(Data._ID + "=?", new String[]{String.valueOf(dataId)})
        .withValue(Email.ADDRESS, email)
        .withValue(Email.TYPE, type)
        .build());
  }

  public void insertAddressOp(
      long rawContactId, UUID sync1, String address, int type) {
    // Stores the server text whole as the formatted address; the structured postal fields are not
    // filled.
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValue(Data.RAW_CONTACT_ID, rawContactId)
        .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
        .withValue(Data.SYNC1, sync1.toString())
        .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
        .withValue(StructuredPostal.TYPE, type)
        .build());
  }

  public void insertAddressOp(
      ContactProviderOperations.OpIndex rawContactBackRefId,
      UUID sync1, String address, int type) {
    ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactBackRefId.get())
        .withValue(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE)
        .withValue(Data.SYNC1, sync1.toString())
        .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
        .withValue(StructuredPostal.TYPE, type)
        .build());
  }

  /**
   * Changes only the formatted address and type of the row with this _ID.
   */
  public void updateAddressOp(long dataId, String address, int type) {
    ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
        .withSelection(Data._ID + "=?", new String[]{String.valueOf(dataId)})
        .withValue(StructuredPostal.FORMATTED_ADDRESS, address)
        .withValue(StructuredPostal.TYPE, type)
        .build());
  }

  /**
   * Wraps a batch position in its own type so that overload choice follows the caller's intent. A
   * bare int would widen to long and select the overload meant for an existing raw contact id.
   */
  public static class OpIndex {

    private final int opIndex;

    public OpIndex(int opIndex) {
      this.opIndex = opIndex;
    }

    public int get() {
      return opIndex;
    }
  }
}
