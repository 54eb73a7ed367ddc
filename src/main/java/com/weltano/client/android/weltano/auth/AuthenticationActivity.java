/*
 * Hosts the sign-in, sign-up and password-reset fragments in one container and themes them by the
 * AuthType passed in the launch intent. Fragments such as PasswordResetFragment call back into it
 * to switch screens, read the type and show errors. currentScreen records which screen is showing,
 * so Back and the error dialog can return to sign-in.
 */
package com.weltano.client.android.weltano.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weltano.app.R;

import app.errors.ErrorHandler;
import app.errors.ErrorType;

public class AuthenticationActivity extends AppCompatActivity {

    private static final String TAG = AuthenticationActivity.class.getSimpleName();
    /**
     * Used when the intent carries no AUTH_TYPE extra.
     */
    private AuthType authType = AuthType.ENDUSER;

    private int currentScreen = 1;  // 1 = Sign In, 2 = Sign Up, 3 = Forgot Password

    private ErrorHandler errorDialogHelper;

    /**
     * Stores the enum as a Serializable extra under AUTH_TYPE, which onCreate reads back.
     */
    public static void launch(Context context, AuthType authType) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra("AUTH_TYPE", authType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorDialogHelper = new ErrorHandler();

        if (getIntent() != null && getIntent().hasExtra("AUTH_TYPE")) {
            authType = (AuthType) getIntent().getSerializableExtra("AUTH_TYPE");
            Log.d(TAG, String.format("AuthType: %s", authType));
        }

        // setTheme runs before setContentView so the inflated layout picks up the chosen theme.
        final int themeId = authType == AuthType.INSPECTOR ? R.style.InspectorTheme : R.style.EnduserTheme;
        setTheme(themeId);

        setContentView(R.layout.auth);
        showLoginFragment();
    }

    /**
     * Back leaves the activity only from sign-in; from sign-up or reset it returns to sign-in
     * instead.
     */
    @Override
    public void onBackPressed() {
        if (currentScreen == 1) {
            super.onBackPressed();
        } else {
            showLoginFragment();
        }
    }

    void showError(AuthError error, ErrorType type) {
        Log.d("Error Alert:", error.getErrorCode());
        Log.d("Error Alert Message:", error.getErrorCode());

        // The dismiss callback returns to sign-in only while the reset screen is showing, so
        // errors on other screens leave the user where they are.
        errorDialogHelper.show(AuthenticationActivity.this, type, error.getErrorCode(), () -> {
            if (currentScreen == 3) {
                showLoginFragment();  // go back to Sign In screen
            }
        });
    }

    AuthType getAuthType() {
        return authType;
    }

    void showPasswordResetFragment() {
        final PasswordResetFragment passwordResetFragment = new PasswordResetFragment();

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, passwordResetFragment);
        transaction.commit();

        currentScreen = 3;
    }

    /**
     * Each show method replaces the container's fragment with a new instance, adds no back stack
     * entry, and records the screen number that Back relies on.
     */
    void showLoginFragment() {
        final LoginFragment loginScreenFragment = new LoginFragment();

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, loginScreenFragment);
        transaction.commit();

        currentScreen = 1;
    }

    void showRegisterFragment() {
        final RegisterFragment registrationFragment = new RegisterFragment();

        final FragmentManager manager = getSupportFragmentManager();
        final FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_container, registrationFragment);
        transaction.commit();

        currentScreen = 2;
    }
}
