/*
 * Shows an account settings list built from hand-inflated rows in a MergeAdapter: category headers
 * plus clickable rows for display name, email address, voice recorder PIN and logout. A
 * subscription to the user model fills the name, avatar and mail rows, and it runs only between
 * onResume and onPause. Row clicks are matched by view identity and open an input dialog whose
 * confirm button sends a UserChanges with a single field set through the session service. Failures
 * are reported by toast, and so are mail and PIN successes. Logout closes the session, clears the
 * active account and restarts at StartupActivity in a new task.
 */
package de.velvitra.android.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.merge.MergeAdapter;

import de.velvitra.android.R;
import de.velvitra.android.accounts.AccountsFacade;
import de.velvitra.android.api.model.User;
import de.velvitra.android.api.model.UserChanges;
import de.velvitra.android.session.Session;
import de.velvitra.android.session.SessionManager;
import de.velvitra.android.session.model.Models;
import de.velvitra.android.session.model.Subscriptions;
import de.velvitra.android.ui.activities.StartupActivity;
import de.velvitra.android.ui.misc.SessionHelper;
import de.velvitra.android.ui.misc.TransitionHelper;
import de.velvitra.android.ui.views.AvatarView;
import de.velvitra.android.util.lambda.Action0;
import de.velvitra.android.util.lambda.Action1;

public class ProfileFragment extends ListFragment implements AdapterView.OnItemClickListener {
    /**
     * Created with the fragment, unlike the other fields, which onCreate and onCreateView fill.
     */
    private Subscriptions subscriptions = new Subscriptions();
    private Session session;
    private Context context;
    private MergeAdapter adapter;
    private View accountView;
    private TextView mailView;
    private TextView voiceRecorderPinView;
    private TextView logoutView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SessionHelper.needsRestart())
            return;

        context = getActivity();
        assert context != null;

        session = SessionManager.getAuthenticatedSession();
        assert session != null;

        Models models = session.getModels();
        assert models != null;

        // Keep the account rows in sync with the user data
        subscriptions.add(models.getUser(), new Action1<User>() {
            @Override
            public void call(User user) {
                // The name is read back from this text view when the display-name dialog opens.
                TextView nameView = (TextView)accountView.findViewById(android.R.id.text1);
                nameView.setText(user.displayName);

                AvatarView avatarView = (AvatarView)accountView.findViewById(R.id.avatar);
                avatarView.setUUID(user.uuid);

                mailView.setText(user.email);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is the standard list container; rows go into the adapter, not this
        // view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (SessionHelper.needsRestart())
            return view;

        // A new view gets a new adapter, so its rows are not added twice.
        adapter = new MergeAdapter();
        addCategory(inflater, R.string.profile_category_account);
        accountView = addRow(inflater, R.layout.avatar_list_item_1);
        mailView = (TextView)addRow(inflater, android.R.layout.simple_list_item_1);

        addCategory(inflater, R.string.profile_category_services);
        voiceRecorderPinView = (TextView)addRow(inflater, android.R.layout.simple_list_item_1);
        voiceRecorderPinView.setText(R.string.profile_change_voice_recorder_pin);

        addCategory(inflater, R.string.profile_category_misc);
        logoutView = (TextView)addRow(inflater, android.R.layout.simple_list_item_1);
        logoutView.setText(R.string.action_logout);

        return view;
    }

    /**
     * Headers are added without the enabled flag that addRow passes, so onItemClick matches none
     * of them.
     */
    private TextView addCategory(LayoutInflater inflater, int resid) {
        // Inflated with no parent, as MergeAdapter hosts the view itself.
        TextView view = (TextView)inflater.inflate(android.R.layout.preference_category, null);
        assert view != null;
        view.setText(resid);
        adapter.addView(view);
        return view;
    }

    private View addRow(LayoutInflater inflater, int resid) {
        View view = inflater.inflate(resid, null);
        assert view != null;
        // The true flag makes the row enabled so taps reach onItemClick.
        adapter.addView(view, true);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the adapter built in onCreateView for this view.
        setListAdapter(adapter);

        ListView list = getListView();
        assert list != null;
        list.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (SessionHelper.needsRestart())
            return;

        subscriptions.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (SessionHelper.needsRestart())
            return;

        subscriptions.cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by object identity with the views kept in fields, not by position.
        if (view == accountView) {
            onAccountClick();
        } else if (view == mailView) {
            onMailClick();
        } else if (view == voiceRecorderPinView) {
            onVoiceRecorderPinClick();
        } else if (view == logoutView) {
            onLogoutClick();
        }
    }

    private void onAccountClick() {
        TextView nameView = (TextView)accountView.findViewById(android.R.id.text1);
        // The dialog starts with the name currently shown in the account row.
        final EditText textView = new EditText(context);
        textView.setText(nameView.getText());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_change_display_name)
                .setView(textView)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeDisplayName(textView.getText());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void changeDisplayName(CharSequence displayName) {
        // Without an authenticated session the change is dropped silently.
        if ((session == null) || !session.isAuthenticated())
            return;

        UserChanges changes = new UserChanges();
        changes.displayName = displayName.toString();

        // No success callback is passed, so only a failure is reported.
        session.getService().changeUser(changes, null, new Action1<Exception>() {
            @Override
            public void call(Exception value) {
                Toast.makeText(context, R.string.error_changing_account_setting, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onMailClick() {
        final EditText textView = new EditText(context);
        // Prefilled with the address shown in the mail row, using an email keyboard.
        textView.setText(mailView.getText());
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_change_mail_address)
                .setView(textView)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable text = textView.getText();
                        // A null text skips the request.
                        if (text == null)
                            return;

                        changeMail(text.toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void changeMail(String email) {
        if ((session == null) || !session.isAuthenticated())
            return;

        UserChanges changes = new UserChanges();
        changes.email = email;

        session.getService().changeUser(changes, new Action0() {
            @Override
            public void call() {
                Toast.makeText(context, R.string.mail_address_change_ack, Toast.LENGTH_LONG).show();
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception value) {
                Toast.makeText(context, R.string.error_changing_account_setting, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onVoiceRecorderPinClick() {
        final EditText textView = new EditText(context);
        // The PIN field starts empty and uses a hidden numeric keyboard.
        textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_change_voice_recorder_pin)
                .setView(textView)
                .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Editable text = textView.getText();
                        if (text == null)
                            return;

                        // Format checking happens in changeVoiceRecorderPin, not here.
                        changeVoiceRecorderPin(text.toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void changeVoiceRecorderPin(String pin) {
        if ((session == null) || !session.isAuthenticated())
            return;

        // Exactly four digits are accepted: "0123" passes, while "123" or "12a4" only shows a
        // short format toast and sends nothing.
        if (!pin.matches("^\\d{4}$")) {
            Toast.makeText(context, R.string.error_voice_recorder_pin_format, Toast.LENGTH_SHORT).show();
            return;
        }

        UserChanges changes = new UserChanges();
        changes.pin = pin;

        session.getService().changeUser(changes, new Action0() {
            @Override
            public void call() {
                Toast.makeText(context, R.string.voice_recorder_pin_changed, Toast.LENGTH_LONG).show();
            }
        }, new Action1<Exception>() {
            @Override
            public void call(Exception value) {
                Toast.makeText(context, R.string.error_changing_account_setting, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void onLogoutClick() {
        Activity activity = getActivity();
        assert activity != null;

        // The session is closed and the stored account cleared before the startup activity is
        // launched.
        session.close();
        new AccountsFacade(activity).clearActiveAccount();

        // Switch to the startup activity in a fresh task
        Intent intent = new Intent(activity, StartupActivity.class);
        // NEW_TASK with CLEAR_TASK removes the existing activities from the task, so Back cannot
        // return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // The back transition is applied after finish, so this screen leaves with a back
        // animation.
        activity.finish();
        TransitionHelper.applyBackTransition(activity);
    }
}
