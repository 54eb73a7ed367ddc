/*
 * Drives the sign-in screen for both auth types the host activity reports: end users and
 * inspectors. Clicks land in onClick, which reads the form fields and starts an RxJava sign-in on
 * the matching CognitoAuthManager instance. Results are observed on the main thread: success
 * finishes the activity, and failure restores the form and reports through the activity. For
 * inspectors, a new-password callback swaps the layout to a second form whose save button feeds
 * savePassword. The host activity reference is set in onActivityCreated and null-checked in
 * several handlers, and the live sign-in subscription is kept in signInDisposable.
 */
package com.weltano.client.android.weltano.auth;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.weltano.app.R;

import app.errors.ErrorDialog;
import app.errors.ErrorType;
import app.inspector.InspectorTrigger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Fragment for the login screen.
 */
public class LoginFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = LoginFragment.class.getSimpleName();
    private AuthenticationActivity activity;
    private Button loginButton;
    private Button savePasswordButton;
    private EditText emailField;
    private EditText newPasswordField;
    private EditText passwordField;
    private EditText repeatNewPasswordField;
    private ImageView logoImage;
    private TextView forgotPasswordLink;
    private ProgressBar progressBar;
    private TextView newPasswordLabel;
    private TextView registerLink;
    private TextView registerLabel;
    private TextView repeatNewPasswordLabel;

    /**
     * Holds the latest sign-in subscription only; it is null until the first sign-in and is
     * replaced, not cleared, when a request ends.
     */
    private Disposable signInDisposable = null;

    /**
     * Signs in the user when the sign in button was pressed.
     */
    private void signIn(@NonNull String username, @NonNull String password) {

        // Disposing the earlier subscription first means only the newest request's answer reaches
        // the views.
        if(signInDisposable != null) {
            signInDisposable.dispose();
        }

        progressBar.setVisibility(View.VISIBLE);

        // Any auth type other than INSPECTOR takes the end-user path.
        if (activity.getAuthType() == AuthType.INSPECTOR) {
            signInInspector(username, password);
        } else {
            signInEndUser(username, password);
        }
    }

    /**
     * Submits the two new-password fields to the manager. The branch here tests ENDUSER, so any
     * other type goes to the inspector instance. On either caught failure the progress bar is
     * hidden and an ErrorDialog with no callback is shown; the progress bar is hidden here only on
     * those failures.
     */
    private void savePassword(@NonNull String password, @NonNull String confirmedPassword) {
        progressBar.setVisibility(View.VISIBLE);
        try {

            if (activity.getAuthType() == AuthType.ENDUSER) {
                CognitoAuthManager.getEnduserInstance(activity).respondToNewPasswordRequired(password, confirmedPassword);

            } else {
                CognitoAuthManager.getInspectorInstance(activity).respondToNewPasswordRequired(password, confirmedPassword);

            }

        } catch (final NullPointerException e) {
            progressBar.setVisibility(View.GONE);
            final var title = getString(R.string.error_title);
            final var message = getString(R.string.error_something_went_wrong);
            final var errorMessage = new ErrorDialog(activity, title, message, null);
            errorMessage.show();

        } catch (final PasswordMismatchException e) {
            progressBar.setVisibility(View.GONE);
            final var title = getString(R.string.error_title);
            final var message = getString(R.string.error_passwords_are_not_equal);
            final var errorMessage = new ErrorDialog(activity, title, message, null);
            errorMessage.show();

        }

    }

    private void signInEndUser(@NonNull String username, @NonNull String password) {

        // Passes null as the third argument, so the end-user path registers no new-password
        // callback and never switches to the new-password form.
        signInDisposable = CognitoAuthManager.getEnduserInstance(activity).signIn(username, password, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(session -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.sign_in_success, Toast.LENGTH_LONG).show();

                    // activity is set only in onActivityCreated and stays null if the fragment had
                    // no host activity then.
                    if (activity != null) {
                        activity.finish();
                    }
                }, throwable -> {
                    Log.e(TAG, "SignIn Error: " + throwable.getMessage());
                    progressBar.setVisibility(View.GONE);
                    showError(throwable);
                    // Re-enables the button that onClick disabled; the success path leaves it
                    // disabled because the activity finishes.
                    loginButton.setEnabled(true);
                });
    }

    private void signInInspector(@NonNull String username, @NonNull String password) {
        signInDisposable = CognitoAuthManager.getInspectorInstance(activity).signIn(username, password,
                () -> {
                    // runOnUiThread moves these view changes onto the main thread, because this
                    // callback is not routed through observeOn.
                    activity.runOnUiThread(() -> showNewPasswordForm());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(session -> {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(activity, R.string.sign_in_success, Toast.LENGTH_LONG).show();
                    // The inspector screen is opened before this activity finishes.
                    InspectorTrigger.openInspector(activity);

                    if (activity != null) {
                        activity.finish();
                    }
                }, throwable -> {
                    Log.e(TAG, "SignIn Error: " + throwable.getMessage());
                    loginButton.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    // A failure can arrive while the new-password form is showing, so its fields
                    // are cleared and the login form comes back before the error is reported.
                    newPasswordField.setText("");
                    repeatNewPasswordField.setText("");
                    showLoginForm();
                    showError(throwable);
                });
    }

    /**
     * Wraps the throwable in an AuthError and lets the activity present it under
     * ErrorType.GET_USER; nothing is shown when activity is null.
     */
    private void showError(@NonNull Throwable t) {
        if (activity != null){
            var error = new AuthError(t);
            activity.showError(error, ErrorType.GET_USER);
        }
    }

    /**
     * Inverse of showNewPasswordForm, except that the register link and label return only for
     * ENDUSER, matching applyInspectorTheme hiding them for inspectors.
     */
    private void showLoginForm() {
        emailField.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        forgotPasswordLink.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);
        if (activity != null) {
            if (activity.getAuthType() == AuthType.ENDUSER) {
                registerLink.setVisibility(View.VISIBLE);
                registerLabel.setVisibility(View.VISIBLE);
            }
        }
        newPasswordLabel.setVisibility(View.GONE);
        repeatNewPasswordLabel.setVisibility(View.GONE);
        newPasswordField.setVisibility(View.GONE);
        repeatNewPasswordField.setVisibility(View.GONE);
        savePasswordButton.setVisibility(View.GONE);

    }


    private void showNewPasswordForm() {
        emailField.setVisibility(View.GONE);
        passwordField.setVisibility(View.GONE);
        registerLink.setVisibility(View.GONE);
        registerLabel.setVisibility(View.GONE);
        forgotPasswordLink.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        // The sign-in wait ends at the new-password prompt, so the progress bar is hidden here
        // too.
        progressBar.setVisibility(View.GONE);

        newPasswordLabel.setVisibility(View.VISIBLE);
        repeatNewPasswordLabel.setVisibility(View.VISIBLE);
        newPasswordField.setVisibility(View.VISIBLE);
        repeatNewPasswordField.setVisibility(View.VISIBLE);
        savePasswordButton.setVisibility(View.VISIBLE);

    }


    /**
     * Recolors the logo, button, field underlines and links for inspectors, relabels the email
     * field as a username and hides registration; it needs the views bound in onCreateView.
     */
    private void applyInspectorTheme() {
        final var inspectorColor = ContextCompat.getColor(activity, R.color.auth_inspector);
        final var inspectorDarkColor = ContextCompat.getColor(activity, R.color.auth_inspector_dark);
        final var inspectorRibbonColor = ColorStateList.valueOf(inspectorDarkColor);

        logoImage.setImageResource(R.drawable.bg_logo_inspector);
        loginButton.setBackgroundResource(R.drawable.auth_inspector_rounded_button);
        emailField.setHint(R.string.auth_hint_username);

        ViewCompat.setBackgroundTintList(emailField, inspectorRibbonColor);
        ViewCompat.setBackgroundTintList(passwordField, inspectorRibbonColor);


        registerLink.setTextColor(inspectorDarkColor);
        registerLabel.setTextColor(inspectorColor);
        registerLink.setVisibility(View.GONE);
        registerLabel.setVisibility(View.GONE);
        forgotPasswordLink.setTextColor(inspectorDarkColor);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onCreateView, so the views applyInspectorTheme touches
        // already exist.
        activity = (AuthenticationActivity) getActivity();

        if (activity != null) {
            if (activity.getAuthType() == AuthType.INSPECTOR) {
                applyInspectorTheme();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks before onActivityCreated, or with no host activity, are ignored.
        if (activity == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_login:
                // Stays disabled until a failure re-enables it, so repeated taps do not restart
                // the request.
                loginButton.setEnabled(false);
                signIn(emailField.getText().toString(),
                        passwordField.getText().toString());
                break;
            case R.id.register_link:
                activity.showRegisterFragment();
                break;
            case R.id.forgot_password_link:
                activity.showPasswordResetFragment();
                break;
            case R.id.btn_save_password:
                // The save button is visible only on the new-password form.
                savePassword(newPasswordField.getText().toString(), repeatNewPasswordField.getText().toString());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, as a fragment must; the host adds the returned view itself.
        View view = inflater.inflate(R.layout.auth_login, container, false);

        // Views are cached in fields because the click and Rx handlers use them later; this
        // fragment is the click listener for all four clickable views.
        logoImage = view.findViewById(R.id.bg_weltano);
        registerLabel = view.findViewById(R.id.register_label);
        forgotPasswordLink = view.findViewById(R.id.forgot_password_link);
        forgotPasswordLink.setOnClickListener(this);
        registerLink = view.findViewById(R.id.register_link);
        registerLink.setOnClickListener(this);

        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.pb_logging_in);

        emailField = view.findViewById(R.id.edit_email);
        passwordField = view.findViewById(R.id.edit_password);
        newPasswordLabel = view.findViewById(R.id.tv_new_password);
        repeatNewPasswordLabel = view.findViewById(R.id.tv_repeat_new_password);
        newPasswordField = view.findViewById(R.id.edit_new_password);
        repeatNewPasswordField = view.findViewById(R.id.edit_repeat_new_password);
        savePasswordButton = view.findViewById(R.id.btn_save_password);
        savePasswordButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A sign-in still running is dropped with the form, so its answer finds no view.
        if (signInDisposable != null) {
            signInDisposable.dispose();
        }
        super.onDestroyView();
    }
}
