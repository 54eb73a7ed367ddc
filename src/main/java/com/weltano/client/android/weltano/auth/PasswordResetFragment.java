/*
 * Runs the two-step password reset form. First an email or username is sent to request a code;
 * then the pin and the new password, entered twice, are sent to confirm it. One send button serves
 * both steps, and whether the pin fields are visible decides which step runs. Each step goes to
 * the end-user or inspector CognitoAuthManager according to the host's AuthType, with results
 * observed on the main thread. A confirmed reset finishes the host activity, and errors become
 * dialogs.
 */
package com.weltano.client.android.weltano.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;


import com.weltano.app.R;

import app.errors.ErrorType;
import com.weltano.client.android.weltano.widget.PasswordIndicatorHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class PasswordResetFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = PasswordResetFragment.class.getSimpleName();

    private ImageView backgroundImage;
    private TextView resetLabel;
    private TextView resetDescription;
    private EditText emailField;
    private TextView resetPinLabel;
    private EditText resetPinField;
    private TextView newPasswordLabel;
    private EditText newPasswordField;
    private TextView repeatPasswordLabel;
    private EditText repeatPasswordField;
    private ConstraintLayout passwordIndicator;
    private Button sendButton;

    /**
     * Holds the latest request. submitEmail and submitNewPassword call dispose() on it before starting
     * another.
     */
    private Disposable requestSubscription;
    /**
     * Set in onActivityCreated and used to pick the manager instance and AuthType.
     */
    private AuthenticationActivity host;

    /**
     * Uses the end-user manager. On true (a code was requested) the form switches to the pin step;
     * on false it stays as it is.
     */
    private void requestPasswordReset(String email) {
        requestSubscription = CognitoAuthManager.getEnduserInstance(host)
                .forgotPassword(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (success) {
                        showNewPasswordFields();
                    }
                }, exception -> {
                    Log.e(TAG, "Password Reset Request Error: " + exception.getMessage());

                    // FORGOT_PASSWORD selects the dialog type; the text comes from the code that
                    // AuthError parses.
                    showError(exception, ErrorType.FORGOT_PASSWORD);
                });
    }

    /**
     * On success the activity closes. Any failure, including a password mismatch, shows a generic
     * reset dialog instead of a parsed error code.
     */
    private void confirmPasswordReset(String resetPin, String newPassword, String repeatPassword) {
        requestSubscription = CognitoAuthManager.getEnduserInstance(host)
                .confirmNewPassword(resetPin, newPassword, repeatPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::closeActivity, exception -> {
                    Log.d(TAG, "Password Reset Confirmation Error: " + exception.getMessage());

                    showResetError();
                });
    }


    /**
     * Wraps the throwable in AuthError so the host can show its code; nothing is shown before host
     * is set.
     */
    private void showError(Throwable exception, ErrorType type) {
        if (host != null) {
            final AuthError err = new AuthError(exception);
            host.showError(err, type);
        }
    }

    /**
     * Same as requestPasswordReset but on the inspector manager, whose reset state is kept apart
     * from the end-user one.
     */
    private void requestInspectorPasswordReset(String email) {
        requestSubscription = CognitoAuthManager.getInspectorInstance(host)
                .forgotPassword(email)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (success) {
                        showNewPasswordFields();
                    }
                }, exception -> {
                    Log.e(TAG, "Password Reset Request Error: " + exception.getMessage());

                    showError(exception, ErrorType.FORGOT_PASSWORD);
                });
    }

    /**
     * Unlike the end-user path, failures here go to the host's error dialog under
     * CONFIRM_FORGOT_PASSWORD.
     */
    private void confirmInspectorPasswordReset(String resetPin, String newPassword, String repeatPassword) {
        requestSubscription = CognitoAuthManager.getInspectorInstance(host)
                .confirmNewPassword(resetPin, newPassword, repeatPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::closeActivity, exception -> {
                    Log.d(TAG, "Password Reset Confirmation Error: " + exception.getMessage());

                    showError(exception, ErrorType.CONFIRM_FORGOT_PASSWORD);
                });
    }

    /**
     * The previous request is disposed first, so a double tap keeps only the latest answer; the
     * handler's tryOnError drops a late error from a disposed request.
     */
    private void submitEmail(String email) {
        if (requestSubscription != null) {
            requestSubscription.dispose();
        }

        if (host.getAuthType() == AuthType.INSPECTOR) {
            requestInspectorPasswordReset(email);
        } else {
            requestPasswordReset(email);
        }
    }

    /**
     * Passes the raw field text; the manager compares the two passwords.
     */
    private void submitNewPassword(String resetPin, String newPassword, String repeatPassword) {
        if (requestSubscription != null) {
            requestSubscription.dispose();
        }

        if (host.getAuthType() == AuthType.INSPECTOR) {
            confirmInspectorPasswordReset(resetPin, newPassword, repeatPassword);
        } else {
            confirmPasswordReset(resetPin, newPassword, repeatPassword);
        }
    }

    /**
     * getActivity returns null once the fragment is detached, and finishing is skipped then.
     */
    private void closeActivity() {
        Activity activity = getActivity();

        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows the default error message whatever the failure was.
     */
    private void showResetError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.WeltaNo_Dialog);
        builder.setTitle(getString(R.string.error_forgot_password_headline));
        builder.setMessage(getString(R.string.error_default));
        builder.setPositiveButton(R.string.ok_button_text, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void goBackToLogin() {
        // Also the target of the cancel link.
        if (host != null) host.showLoginFragment();
    }

    /**
     * Switches the form to the pin step; the now visible pin label is what later makes onClick
     * send the confirmation.
     */
    private void showNewPasswordFields() {
        resetLabel.setVisibility(View.GONE);
        resetDescription.setVisibility(View.GONE);
        emailField.setVisibility(View.GONE);

        passwordIndicator.setVisibility(View.VISIBLE);
        resetPinLabel.setVisibility(View.VISIBLE);
        resetPinField.setVisibility(View.VISIBLE);
        newPasswordLabel.setVisibility(View.VISIBLE);
        newPasswordField.setVisibility(View.VISIBLE);
        repeatPasswordLabel.setVisibility(View.VISIBLE);
        repeatPasswordField.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.auth_save_new_password);
    }

    /**
     * Recolours the labels and field underlines for inspectors, and switches the email field to a
     * username hint and description.
     */
    private void applyInspectorTheme() {
        final int color = ContextCompat.getColor(host, R.color.auth_inspector_dark);
        final ColorStateList list = ColorStateList.valueOf(color);

        backgroundImage.setImageResource(R.drawable.bg_logo_inspector);
        sendButton.setBackgroundResource(R.drawable.auth_inspector_rounded_button);

        ViewCompat.setBackgroundTintList(emailField, list);
        emailField.setHint(R.string.auth_hint_username);

        resetLabel.setTextColor(color);
        resetDescription.setText(R.string.auth_forgot_password_description_username);
        resetPinLabel.setTextColor(color);
        ViewCompat.setBackgroundTintList(resetPinField, list);
        newPasswordLabel.setTextColor(color);
        ViewCompat.setBackgroundTintList(newPasswordField, list);
        repeatPasswordLabel.setTextColor(color);
        ViewCompat.setBackgroundTintList(repeatPasswordField, list);
    }

    /**
     * Runs after onCreateView, so the views exist when the inspector theme is applied.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // The cast assumes the fragment is only ever hosted by AuthenticationActivity.
        host = (AuthenticationActivity) this.getActivity();

        if (host != null && host.getAuthType() == AuthType.INSPECTOR) {
            applyInspectorTheme();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                // The pin label's visibility picks the step: hidden means no code has been
                // requested yet.
                if (resetPinLabel.getVisibility() == View.VISIBLE) {
                    submitNewPassword(
                            resetPinField.getText().toString(),
                            newPasswordField.getText().toString(),
                            repeatPasswordField.getText().toString()
                    );
                } else {
                    // Sends the field text as typed; in the inspector theme its hint asks for a
                    // username.
                    submitEmail(emailField.getText().toString());
                }
                break;

            case R.id.tv_cancel:
                goBackToLogin();
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstanceState) {

        // Inflated without attaching to the parent; the fragment manager adds the view to the
        // container.
        View view = inflater.inflate(R.layout.auth_password_reset, parent, false);

        backgroundImage = view.findViewById(R.id.bg_weltano);
        resetLabel = view.findViewById(R.id.password_reset_label);
        resetDescription = view.findViewById(R.id.password_reset_description);
        resetPinLabel = view.findViewById(R.id.tv_reset_pin);
        resetPinField = view.findViewById(R.id.edit_reset_pin);
        newPasswordLabel = view.findViewById(R.id.tv_new_password);
        newPasswordField = view.findViewById(R.id.edit_new_password);
        repeatPasswordLabel = view.findViewById(R.id.tv_repeat_new_password);
        repeatPasswordField = view.findViewById(R.id.edit_repeat_new_password);
        passwordIndicator = view.findViewById(R.id.password_indicator);

        final PasswordIndicatorHelper passwordIndicatorHelper = new PasswordIndicatorHelper(getContext());

        // Cancel and send share this fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        emailField = view.findViewById(R.id.edit_email);

        passwordIndicatorHelper.attach(view, newPasswordField);

        return view;
    }

    @Override
    public void onDestroyView() {
        // A request still running is dropped with the form, so its answer finds no view.
        if (requestSubscription != null) {
            requestSubscription.dispose();
        }
        super.onDestroyView();
    }
}
