/*
 * Runs the registration screen for end users and inspectors. onClick reads the email and both
 * password fields, and signUp starts an RxJava sign-up on the matching CognitoAuthManager
 * instance, observed on the main thread. End users get a confirm-email dialog whose callback
 * closes the activity, inspectors close it at once, and failures go to the host activity as
 * SIGN_UP errors. The host activity is set in onActivityCreated, where inspectors also get their
 * color theme. The live subscription is kept in signUpDisposable so a new tap or the view's
 * destruction drops it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.weltano.app.R;

import app.errors.ErrorDialog;
import app.errors.ErrorType;
import com.weltano.client.android.weltano.views.PasswordToggle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Fragment for the register page.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = RegisterFragment.class.getSimpleName();
    private AuthenticationActivity activity;
    private Button registerButton;
    private EditText emailField;
    private EditText passwordField;
    private EditText repeatPasswordField;
    private ImageView logoImage;
    private ProgressBar progressBar;
    /**
     * Null until the first sign-up; holds the latest subscription only.
     */
    private Disposable signUpDisposable;
    private TextView registerLabel;

    private void signUp(@NonNull String email, @NonNull String password, @NonNull String passwordRepeat) {

        // Disposing first lets only the newest request update the views; the register button is
        // never disabled, so each tap restarts the request.
        if (signUpDisposable != null) {
            signUpDisposable.dispose();
        }

        progressBar.setVisibility(View.VISIBLE);

        // Any type other than INSPECTOR uses the end-user manager.
        if (activity.getAuthType() == AuthType.INSPECTOR) {
            signUpInspector(email, password, passwordRepeat);
        } else {
            signUpEndUser(email, password, passwordRepeat);
        }
    }

    private void signUpEndUser(String email, String password, String passwordRepeat) {
        // Both passwords are passed unchecked; the fragment does no comparison of its own.
        signUpDisposable = CognitoAuthManager.getEnduserInstance(activity)
                .signUp(email, password, passwordRepeat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    Log.d(TAG, "Success: " + user.getUserId());
                    progressBar.setVisibility(View.GONE);
                    // The activity is not finished here; closeActivity is handed to the dialog as
                    // its callback, and the dialog gets getContext() rather than the activity
                    // field.
                    new ErrorDialog(getContext(), R.string.register_confirm_email_title,
                            R.string.register_confirm_email_prompt,
                            () -> RegisterFragment.this.closeActivity()).show();

                }, throwable -> {
                    Log.e(TAG, "Register Error: " + throwable.getMessage());
                    progressBar.setVisibility(View.GONE);
                    showError(throwable);
                });
    }

    private void signUpInspector(@NonNull String username, @NonNull String password, @NonNull String passwordRepeat) {
        signUpDisposable = CognitoAuthManager.getInspectorInstance(activity)
                .signUp(username, password, passwordRepeat)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    Log.d(TAG, "Success: " + user.getUserId());
                    progressBar.setVisibility(View.GONE);
                    // Inspectors get no confirmation dialog; the activity finishes as soon as
                    // sign-up succeeds.
                    closeActivity();
                }, throwable -> {
                    Log.e(TAG, "Register Error: " + throwable.getMessage());
                    progressBar.setVisibility(View.GONE);
                    showError(throwable);
                });
    }

    /**
     * Reports under ErrorType.SIGN_UP; nothing is shown when activity is null.
     */
    private void showError(@NonNull Throwable t) {
        if (activity != null) {
            var error = new AuthError(t);
            activity.showError(error, ErrorType.SIGN_UP);
        }
    }

    /**
     * Null-checked because activity stays null if the fragment had no host activity in
     * onActivityCreated.
     */
    private void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Uses only the dark inspector color, and tints all three fields, including the repeat field.
     */
    private void applyInspectorTheme() {
        final var inspectorDarkColor = ContextCompat.getColor(activity, R.color.auth_inspector_dark);
        final var inspectorRibbonColor = ColorStateList.valueOf(inspectorDarkColor);

        logoImage.setImageResource(R.drawable.bg_logo_inspector);
        registerButton.setBackgroundResource(R.drawable.auth_inspector_rounded_button);
        ViewCompat.setBackgroundTintList(emailField, inspectorRibbonColor);
        ViewCompat.setBackgroundTintList(passwordField, inspectorRibbonColor);
        ViewCompat.setBackgroundTintList(repeatPasswordField, inspectorRibbonColor);
        registerLabel.setTextColor(inspectorDarkColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (AuthenticationActivity) getActivity();
        if (activity != null) {
            if (activity.getAuthType() == AuthType.INSPECTOR) {
                applyInspectorTheme();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the register button has this fragment as its click listener.
        switch (view.getId()) {
            case R.id.btn_register:
                signUp(emailField.getText().toString(),
                        passwordField.getText().toString(),
                        repeatPasswordField.getText().toString());
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_register, container, false);

        logoImage = view.findViewById(R.id.bg_weltano);
        registerLabel = view.findViewById(R.id.register_label);
        registerButton = view.findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        progressBar = view.findViewById(R.id.pb_registering);
        emailField = view.findViewById(R.id.edit_email);
        passwordField = view.findViewById(R.id.edit_password_register);
        repeatPasswordField = view.findViewById(R.id.edit_repeat_password);

        // The visibility toggle is attached to the first password field only; the repeat field
        // gets none.
        PasswordToggle passwordToggle = new PasswordToggle(getContext());
        passwordToggle.attach(view, passwordField);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A sign-up still running is dropped with the form, so its answer finds no view.
        if (signUpDisposable != null) {
            signUpDisposable.dispose();
        }
        super.onDestroyView();
    }
}
