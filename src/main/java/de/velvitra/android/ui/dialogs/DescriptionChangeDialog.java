/*
 * Edits the free-text description of a fax, recording or conference through an AlertDialog with
 * one text field. The type string given to the constructor picks the cast in setObject and also
 * the change object and service call in onClick, so both switches must know the same three values.
 * Callers chain setObject or setText and then call show. Pressing OK sends the text; only failures
 * are reported, as a toast.
 */
package de.velvitra.android.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import de.velvitra.android.R;
import de.velvitra.android.api.ApiError;
import de.velvitra.android.api.model.Conference;
import de.velvitra.android.api.model.ConferenceChanges;
import de.velvitra.android.api.model.Fax;
import de.velvitra.android.api.model.FaxChanges;
import de.velvitra.android.api.model.Recording;
import de.velvitra.android.api.model.RecordingChanges;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.util.lambda.Action1;

import java.util.UUID;

/**
 * General class to implement the description change dialog
 */
public class DescriptionChangeDialog implements DialogInterface.OnClickListener {

    // required variables
    private final Context context;
    private final UUID uuid;

    // dialog
    private final EditText input;
    private final AlertDialog.Builder builder;
    /**
     * One of "fax", "recording" or "conference"; any other value makes setObject and onClick throw
     * UnsupportedOperationException.
     */
    private final String type;

    /**
     * Creates a new dialog for changing the description
     *
     * @param context context
     * @param uuid    uuid of the item
     * @param type    type
     */
    public DescriptionChangeDialog(Context context, UUID uuid, String type) {
        this.context = context;
        this.uuid = uuid;
        this.type = type;

        this.input = new EditText(context);

        // Only the positive button gets this listener, so onClick runs only for OK; Cancel just
        // closes the dialog.
        this.builder = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_change_description)
                .setMessage(R.string.dialog_message_change_description)
                .setView(input)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null);
    }

    /**
     * Convenience method to set the base object
     * @param object the object
     * @return the dialog for chaining
     */
    public DescriptionChangeDialog setObject(Object object) {
        // The object must be of the class that matches type, otherwise the cast throws
        // ClassCastException.
        switch (type) {
            case "fax":
                setText(((Fax) object).description);
                break;
            case "recording":
                setText(((Recording) object).description);
                break;
            case "conference":
                setText(((Conference) object).description);
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return this;
    }

    /**
     * Sets the default text
     *
     * @param description description pre-set in edit text
     * @return the dialog for chaining
     */
    public DescriptionChangeDialog setText(CharSequence description) {
        this.input.setText(description);
        return this;
    }

    /**
     * Show the dialog
     */
    public void show() {
        this.builder.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Without an authenticated session the edit is dropped and no message is shown.
        if (!SessionManager.hasAuthenticatedSession()) return;

        Editable editable = this.input.getText(); assert editable != null;

        Action1<Exception> errorCallback = new Action1<Exception>() {
            @Override
            public void call(Exception exception) {
                // An ApiError with status "access-denied" gets its own message; every other
                // failure shows the generic one.
                int message;
                if (exception instanceof ApiError &&
                    ((ApiError) exception).getStatus().equals("access-denied")) {
                    message = R.string.error_message_access_denied;
                } else {
                    message = R.string.error_message_setting_description_failed;
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        };

        Session session = SessionManager.getAuthenticatedSession();

        // Each branch sends only the description in a new changes object and passes null as the
        // success callback, so a successful change shows nothing.
        switch (type) {
            case "fax":
                FaxChanges faxChanges = new FaxChanges();
                faxChanges.description = editable.toString();
                session.getService().modifyFax(uuid, faxChanges, null, errorCallback);
                break;
            case "recording":
                RecordingChanges recordingChanges = new RecordingChanges();
                recordingChanges.description = editable.toString();
                session.getService().modifyRecording(uuid, recordingChanges, null, errorCallback);
                break;
            case "conference":
                ConferenceChanges conferenceChanges = new ConferenceChanges();
                conferenceChanges.description = editable.toString();
                session.getService().modifyConference(uuid, conferenceChanges, null, errorCallback);
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
