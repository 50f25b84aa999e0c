/*
 * Builds an invitation dialog as one merged list: a QR code with its loading row, rows for typing
 * or scanning a code, and the system share targets with their loading row. onCreate assembles the
 * rows and at once asks the service for a new external invitation. The reply fills the QR view and
 * the share intent with a link built from the returned code and hides the loading rows. A click
 * opens the code entry dialog, starts the scanner or launches a share target, and then dismisses
 * the dialog. Typed or scanned codes go through acceptInvitationCode, which strips the link prefix
 * and sends a link change.
 */
package de.velvitra.android.ui.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;

import de.velvitra.android.R;
import de.velvitra.android.api.ApiError;
import de.velvitra.android.api.model.InvitationChangeResponse;
import de.velvitra.android.api.model.InvitationChanges;
import de.velvitra.android.api.model.LinkChanges;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.ui.activities.QRScannerActivity;
import de.velvitra.android.ui.adapters.AndroidShareAdapter;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.ui.views.QRView;
import de.velvitra.android.util.lambda.Action0;
import de.velvitra.android.util.lambda.Action1;

import java.util.ArrayList;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Invite Dialog, which shows some share intents and a QR code.
 */
public class InviteDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Request code for the scanner activity, checked again in onActivityResult.
     */
    private static final int REQUEST_CODE_QR = 1;

    // data for the list
    private Context context;
    private Session session;
    private MergeAdapter adapter;

    // views
    private QRView qrCodeElement;
    private View qrCodeLoadingView;
    private AndroidShareAdapter shareAdapter;
    private View shareLoadingView;
    // these are at the fixed position
    private View enterCodeElement;
    private View scanCodeElement;

    public static InviteDialog create() {
        return new InviteDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionHelper.needsRestart()) return;

        this.context = getActivity();
        assert context != null;
        this.session = SessionManager.getAuthenticatedSession();
        assert session != null;
        // Rows are added in display order, and onItemClick relies on that order to work out where
        // the share targets start.
        this.adapter = new MergeAdapter();
        this.qrCodeElement = new QRView(context);
        this.qrCodeLoadingView = View.inflate(context, R.layout.tag_list_loading, null);
        adapter.addView(qrCodeElement);
        adapter.addView(qrCodeLoadingView);
        // The loading row is shown and the QR view hidden until the invitation reply arrives.
        setQRCodeLoading(true);

        addSpacer();

        this.enterCodeElement = addElement(R.string.invite_enter_code, R.drawable.ic_action_edit);
        this.scanCodeElement = addElement(R.string.scan_qr_code, R.drawable.ic_action_view_as_grid);
        // On devices without a camera the scan row is left out of the list, which moves the share
        // rows up by one.
        adapter.setActive(scanCodeElement, hasCamera());

        addSpacer();

        this.shareAdapter = new AndroidShareAdapter(context);
        this.shareLoadingView = View.inflate(context, R.layout.tag_list_loading, null);
        adapter.addAdapter(shareAdapter);
        adapter.addView(shareLoadingView);
        setShareLoading(true);

        // create a new invitation link
        InvitationChanges.ExternalInvitation externalInvitation = new InvitationChanges.ExternalInvitation();
        externalInvitation.description = "";
        externalInvitation.oneTime = false;
        // Expiry is in seconds since the epoch: the time two weeks from now, with its milliseconds
        // divided by 1000.
        externalInvitation.expire = DateTime.now().plusWeeks(2).getMillis() / 1000;

        InvitationChanges invitationChanges = new InvitationChanges();
        invitationChanges.create = new ArrayList<>();
        invitationChanges.create.add(externalInvitation);

        // On failure all four QR and share pieces are deactivated, so no loading row or empty QR
        // view is left and only the enter and scan rows remain.
        final Action1<Exception> error = new Action1<Exception>() {
            @Override
            public void call(Exception e) {
                adapter.setActive(InviteDialog.this.qrCodeElement, false);
                adapter.setActive(InviteDialog.this.qrCodeLoadingView, false);
                adapter.setActive(InviteDialog.this.shareAdapter, false);
                adapter.setActive(InviteDialog.this.shareLoadingView, false);
                Toast.makeText(context, R.string.error_generating_invitation_code, Toast.LENGTH_LONG)
                    .show();
            }
        };

        session.getService().modifyInvitations(invitationChanges, new Action1<InvitationChangeResponse>() {
            @Override
            public void call(InvitationChangeResponse response) {

                // Exactly one code is expected because exactly one invitation was requested; any
                // other reply goes through the same error path.
                if (response.create == null || response.create.size() != 1) {
                    error.call(new Exception("Unexpected response"));
                    return;
                }

                String code = response.create.get(0);
                Timber.d("Received invitation code: %s", code);

                final String link = "https://app.invite-portal.example/app/#link/" + code;

                // update qr code element
                InviteDialog.this.qrCodeElement.setContent(link);
                setQRCodeLoading(false);

                // update share intent
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, link);
                intent.setType("text/plain");

                InviteDialog.this.shareAdapter.setIntent(intent);
                setShareLoading(false);
            }
        }, error);
    }

    /**
     * FEATURE_CAMERA_ANY exists only from API 17, so older versions test the back camera instead,
     * and from API 9 the front camera as well.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean hasCamera() {
        PackageManager packageManager = context.getPackageManager();
        assert packageManager != null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        } else {
            return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (SessionHelper.needsRestart()) return super.onCreateDialog(savedInstanceState);

        AlertDialog dialog = new AlertDialog.Builder(context)
            .setTitle(R.string.invite)
            .setAdapter(adapter, null)
            .create();
        ListView list = dialog.getListView();

        list.setOnItemClickListener(this);
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Activity activity = (Activity) context;
        // Rows are told apart by comparing the clicked view with the stored row views; any other
        // clicked row is treated as a share target.
        if (view == enterCodeElement) {
            showEnterCodeDialog();
        } else if (view == scanCodeElement) {
            Intent intent = new Intent(context, QRScannerActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE_QR);
        } else {
            // 5 elements before the shareAdapter, 4 without the scan row
            startActivity(shareAdapter.getIntent(position - (hasCamera() ? 5 : 4)));
        }
        // Every click closes this dialog, including the enter-code click, whose text dialog is a
        // separate AlertDialog built on the activity context.
        dismiss();
    }

    /**
     * Inflates a navigation row, sets its text and optional icon, and adds it as an enabled row so
     * it can be clicked; the view is returned so that onItemClick can recognise it by identity.
     */
    private View addElement(int textResId, Integer iconResId) {
        View view = View.inflate(context, R.layout.nav_element, null);
        assert view != null;

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(textResId);

        if (iconResId != null) {
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            iconView.setImageResource(iconResId);
        }

        adapter.addView(view, true);
        return view;
    }

    /**
     * Spacers are added with the one-argument addView, unlike the enabled rows of addElement.
     */
    private void addSpacer() {
        adapter.addView(View.inflate(context, R.layout.nav_element_spacer, null));
    }

    /**
     * Exactly one of the QR view and its loading row is active at a time.
     */
    private void setQRCodeLoading(boolean loading) {
        adapter.setActive(qrCodeElement, !loading);
        adapter.setActive(qrCodeLoadingView, loading);
    }

    private void setShareLoading(boolean loading) {
        adapter.setActive(shareAdapter, !loading);
        adapter.setActive(shareLoadingView, loading);
    }

    private void showEnterCodeDialog() {
        final EditText textView = new EditText(context);

        new AlertDialog.Builder(context)
            .setTitle(R.string.enter_invite_code_title)
            .setView(textView)
            .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InviteDialog.this.acceptInvitationCode(textView.getText());
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .show();
    }

    /**
     * Null text from the field is ignored; anything else is passed on as a String.
     */
    private void acceptInvitationCode(CharSequence chars) {

        if (chars != null) {
            acceptInvitationCode(chars.toString());
        }
    }

    private void acceptInvitationCode(String code) {
        // No request is sent if the session is missing or no longer authenticated.
        if (session == null || !session.isAuthenticated()) return;

        // The greedy pattern removes everything up to and including the last "/app/#link/", so a
        // scanned link and a bare code both end up as the bare code: "x/app/#link/abc" becomes
        // "abc". Input without the marker is sent unchanged.
        String invitationCode = code.replaceFirst(".*/app/#link/", "");

        LinkChanges changes = new LinkChanges();
        changes.invitation.add(invitationCode);

        session.getService().modifyLinks(changes, new Action0() {
            @Override
            public void call() {
                Toast.makeText(context, R.string.accepting_invitation_successful, Toast.LENGTH_LONG)
                    .show();
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception error) {
                // The statuses "wrong-invitation" and "already-link" have their own messages;
                // other API errors and non-API exceptions share a generic one.
                boolean isApiError = error instanceof ApiError;
                if (isApiError && "wrong-invitation".equals(((ApiError) error).getStatus())) {
                    Toast.makeText(context, R.string.api_error_wrong_invitation, Toast.LENGTH_LONG).show();
                } else if (isApiError && "already-link".equals(((ApiError) error).getStatus())) {
                    Toast.makeText(context, R.string.api_error_already_link, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.error_accepting_invitation, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this request code is handled, and it is accepted only if
        // the "result" extra contains "/app/#link/"; otherwise an unknown-code toast is shown.
        if (requestCode == REQUEST_CODE_QR && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            Timber.d("QR code result: %s", result);
            if (result != null && result.matches(".*/app/#link/.*")) {
                acceptInvitationCode(result);
            } else {
                Toast.makeText(context, R.string.error_unknown_qr_code, Toast.LENGTH_LONG).show();
            }
        }
    }
}
