package de.velvitra.android.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.velvitra.android.R;

import java.util.regex.Pattern;

/**
 * The login form. It checks username and password before handing them to the Listener, which the
 * attaching activity must implement. The argument "username" pre-fills the username field.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_USERNAME = "username";

    private static final int USERNAME_MIN_LENGTH = 3;
    private static final int USERNAME_MAX_LENGTH = 64;
    /**
     * An e-mail address may be longer than a plain username.
     */
    private static final int EMAIL_MAX_LENGTH = 254;
    private static final int PASSWORD_MIN_LENGTH = 4;
    private static final int PASSWORD_MAX_LENGTH = 128;
    private static final Pattern USERNAME_PATTERN = Pattern.compile("[\\p{L}\\p{N}._-]+");

    private Listener listener;
    private EditText usernameView;
    private EditText passwordView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement Listener.
        listener = (Listener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        usernameView = (EditText) view.findViewById(R.id.username);
        passwordView = (EditText) view.findViewById(R.id.password);
        Button loginButton = (Button) view.findViewById(R.id.login_button);
        TextView registrationText = (TextView) view.findViewById(R.id.registration_text);

        loginButton.setOnClickListener(this);
        // The registration text may hold a link.
        registrationText.setMovementMethod(LinkMovementMethod.getInstance());

        // After a restore the fields keep their own state.
        Bundle args = getArguments();
        if (savedInstanceState == null && args != null && args.getString(ARG_USERNAME) != null)
            usernameView.setText(args.getString(ARG_USERNAME));

        return view;
    }

    @Override
    public void onClick(View v) {
        String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();

        int usernameError = checkUsername(username);
        int passwordError = checkPassword(password);

        usernameView.setError(usernameError != 0 ? getString(usernameError) : null);
        passwordView.setError(passwordError != 0 ? getString(passwordError) : null);

        // The first field with an error gets the focus.
        if (usernameError != 0) {
            usernameView.requestFocus();
        } else if (passwordError != 0) {
            passwordView.requestFocus();
        } else if (listener != null) {
            listener.onLoginClick(username, password);
        }
    }

    /**
     * Returns the string resource of the error, or 0 for a valid username. A username with an '@'
     * must be an e-mail address.
     */
    private static int checkUsername(String username) {
        boolean isEmail = username.contains("@");
        if (username.length() < USERNAME_MIN_LENGTH)
            return R.string.username_too_short;
        if (username.length() > (isEmail ? EMAIL_MAX_LENGTH : USERNAME_MAX_LENGTH))
            return R.string.username_too_long;
        if (isEmail)
            return Patterns.EMAIL_ADDRESS.matcher(username).matches() ? 0 : R.string.invalid_email_address;
        return USERNAME_PATTERN.matcher(username).matches() ? 0 : R.string.invalid_username;
    }

    /**
     * Returns the string resource of the error, or 0 for a valid password.
     */
    private static int checkPassword(String password) {
        if (password.length() < PASSWORD_MIN_LENGTH)
            return R.string.password_too_short;
        if (password.length() > PASSWORD_MAX_LENGTH)
            return R.string.password_too_long;
        return 0;
    }

    public void setUsernameError(int resId) {
        usernameView.setError(getString(resId));
    }

    public void setPasswordError(int resId) {
        passwordView.setError(getString(resId));
    }

    public void focusUsernameView() {
        usernameView.requestFocus();
    }

    public interface Listener {
        void onLoginClick(String username, String password);
    }
}
