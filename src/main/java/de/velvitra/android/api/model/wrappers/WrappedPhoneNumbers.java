/*
 * Status subclass mapping the string keys of the "phone" JSON object to PhoneNumberDetails in a
 * HashMap, which keeps no order.
 */
package de.velvitra.android.api.model.wrappers;

import com.google.gson.annotations.SerializedName;

import de.velvitra.android.api.model.PhoneNumberDetails;
import de.velvitra.android.api.model.Status;

import java.util.HashMap;

public class WrappedPhoneNumbers extends Status {
	
	@SerializedName("phone")
	public HashMap<String, PhoneNumberDetails> phoneNumbers;
}
