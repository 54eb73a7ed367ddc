/*
 * Wraps a Cognito user pool behind RxJava types, with one lazily built instance per AuthType, each
 * holding its own pool, session and pending reset or new-password state. Each operation creates a
 * callback handler bound to this manager and its emitter, then starts the pool call on the io
 * scheduler. The handlers write session, resetUsername and newPasswordContinuation back into the
 * manager. A reset needs forgotPassword to succeed before confirmNewPassword, and a forced
 * password change needs signIn to raise its challenge before respondToNewPasswordRequired.
 */
package com.weltano.client.android.weltano.auth;

import android.content.Context;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.NewPasswordContinuation;
import com.amazonaws.regions.Regions;
import com.weltano.app.R;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CognitoAuthManager {

    final static String TAG = CognitoAuthManager.class.getSimpleName();

    private AuthType authType;
    /**
     * Double-checked locking: volatile makes a fully built instance visible to threads that skip
     * the synchronized block.
     */
    private static volatile CognitoAuthManager inspectorInstance;
    private static volatile CognitoAuthManager enduserInstance;

    /**
     * Carries a password entered on the UI thread to the signIn subscription that is waiting on
     * the new-password challenge.
     */
    private PublishSubject<String> passwordSubject = PublishSubject.create();
    private CognitoUserPool userPool;
    /**
     * Package-private so handlers in this package can set it; getCurrentUser and isSessionValid
     * treat null as no session.
     */
    CognitoUserSession session;
    NewPasswordContinuation newPasswordContinuation;
    /**
     * Set by ForgotPasswordRequestHandler when a code is requested, and emptied by
     * ForgotPasswordConfirmHandler on either outcome.
     */
    String resetUsername;
    private String customerId;

    private CognitoAuthManager(final Context context, final AuthType anAuthType) {
        authType = anAuthType;
        userPool = createUserPool(context, anAuthType);
    }

    /**
     * Only the context from the first call builds the pool; later calls ignore their argument.
     */
    public static CognitoAuthManager getEnduserInstance(Context context) {
        Log.d(TAG, "---getEnduserInstance()");

        if (enduserInstance == null) {
            synchronized (CognitoAuthManager.class) {
                if (enduserInstance == null) {
                    enduserInstance = new CognitoAuthManager(context, AuthType.ENDUSER);
                    Log.d(TAG, "-----" + AuthType.ENDUSER + " Instance created.");
                }
            }
        }

        return enduserInstance;
    }

    public static CognitoAuthManager getInspectorInstance(Context context) {
        Log.d(TAG, "---getInspectorInstance()");

        if (inspectorInstance == null) {
            synchronized (CognitoAuthManager.class) {
                if (inspectorInstance == null) {
                    inspectorInstance = new CognitoAuthManager(context, AuthType.INSPECTOR);
                    Log.d(TAG, "-----" + AuthType.INSPECTOR + " Instance created.");
                }
            }
        }

        return inspectorInstance;
    }

    private CognitoUserPool createUserPool(Context context, AuthType aUserType) {
        Log.d(TAG, "---" + authType + ".buildCognitoUserPool(" + aUserType + ")");
        final CognitoUserPool pool;

        if (aUserType == AuthType.INSPECTOR) {
            pool = createInspectorUserPool(context);
        } else {
            pool = createEnduserUserPool(context);
        }

        return pool;
    }

    /**
     * Both pools use the EU_CENTRAL_1 region; only the resource ids differ.
     */
    private CognitoUserPool createEnduserUserPool(Context context) {
        return new CognitoUserPool(
                context,
                context.getString(R.string.cognito_user_pool_id), context.getString(R.string.cognito_client_id), context.getString(R.string.cognito_client_secret), Regions.EU_CENTRAL_1);
    }

    private CognitoUserPool createInspectorUserPool(Context context) {
        return new CognitoUserPool(
                context,
                context.getString(R.string.cognito_inspector_pool_id), context.getString(R.string.cognito_inspector_client_id), context.getString(R.string.cognito_inspector_client_secret), Regions.EU_CENTRAL_1);
    }

    /**
     * Returns null rather than throwing when neither signIn nor fetchCurrentSession has set a
     * session.
     */
    public SessionTokens getCurrentUser() {
        Log.d(TAG, "---" + authType + ".getCurrentUser()");

        if (session == null) {
            return null;
        }

        return new SessionTokens(session);
    }

    /**
     * The checks run at subscription time, so they see resetUsername as it is when the Completable
     * is subscribed. A null or empty resetUsername (no code requested, or a reset already
     * finished) fails at once with NullPointerException. Mismatched passwords fail with
     * PasswordMismatchException without a network call.
     */
    Completable confirmNewPassword(final String resetPin, final String newPassword, final String repeatPassword) {
        Log.d(TAG, "---" + authType + ".confirmNewPassword(" + resetUsername + ")");

        return Completable.create(emitter -> {
            if (resetUsername == null || resetUsername.isEmpty()) {
                emitter.onError(new NullPointerException("There is nothing which could be continued..."));
            } else if (newPassword.equals(repeatPassword)) {
                ForgotPasswordConfirmHandler forgotPasswordCallbackHandler = new ForgotPasswordConfirmHandler(this, emitter);
                userPool.getUser(resetUsername).confirmPassword(resetPin, newPassword, forgotPasswordCallbackHandler);
            } else {
                emitter.onError(new PasswordMismatchException());
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits true when a reset code was requested and resetUsername was set, and false when the
     * pool reports success directly.
     */
    Single<Boolean> forgotPassword(final String username) {
        Log.d(TAG, "---" + authType + ".forgotPassword(" + username + ")");

        return Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            ForgotPasswordRequestHandler handler = new ForgotPasswordRequestHandler(this, username, emitter);
            userPool.getUser(username).forgotPassword(handler);
        }).subscribeOn(Schedulers.io());
    }

    Single<CognitoUserSession> signIn(String username, String password, NewPasswordListener newPasswordListener) {
        Log.d(TAG, "---" + authType + ".signIn(" + username + ")");

        // Checked eagerly, so empty input fails without a pool call; AuthError maps this exception
        // to a fixed code.
        if (username.isEmpty() || password.isEmpty()) {
            return Single.error(new MissingCredentialsException());
        }

        return Single.create((SingleOnSubscribe<CognitoUserSession>) emitter -> {
            SignInCallbackHandler authenticationHandler = new SignInCallbackHandler(
                    this,
                    newPasswordListener,
                    password, emitter);

            // a new password entered later continues the pending NEW_PASSWORD_REQUIRED challenge
            emitter.setCancellable(passwordSubject.observeOn(Schedulers.io()).subscribe(newPassword -> {
                newPasswordContinuation.setPassword(newPassword);
                newPasswordContinuation.continueTask();
            })::dispose);
            // The subject subscription is registered before getSession starts, so a password
            // pushed right after the challenge is not missed. Disposing the Single also disposes
            // that subscription.
            userPool.getUser(username).getSession(authenticationHandler);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Must follow the NEW_PASSWORD_REQUIRED challenge from signIn, and it throws synchronously
     * instead of returning an Rx type. A matching password is pushed to passwordSubject; because a
     * PublishSubject does not replay, it reaches only a signIn subscription that is still active.
     */
    void respondToNewPasswordRequired(String newPassword, String repeatNewPassword) throws NullPointerException, PasswordMismatchException {
        Log.d(TAG, "---" + authType + ".respondToNewPasswordRequired()");

        if (newPasswordContinuation == null) {
            throw new NullPointerException("There is nothing which could be continued...");
        }

        if (!newPassword.equals(repeatNewPassword)) {
            throw new PasswordMismatchException();
        }

        passwordSubject.onNext(newPassword);
    }

    Single<CognitoUser> signUp(String email, String pass, String pass2) {
        Log.d(TAG, "---" + authType + ".signUp(" + email + ")");
        // Only a mismatch with a non-empty email fails early; an empty email goes on to the pool.
        if (!email.isEmpty() && !pass.equals(pass2)) {
            return Single.error(new EqualPasswordsRequiredException());
        }

        return Single.create((SingleOnSubscribe<CognitoUser>) emitter -> {
            CognitoUserAttributes userAttributes = new CognitoUserAttributes();
            SignUpCallbackHandler handler = new SignUpCallbackHandler(this, emitter);
            // Signs up with no extra attributes, passing the email as the user id.
            userPool.signUp(email, pass, userAttributes, null, handler);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns an empty string when there is no session, even if an id was stored earlier.
     */
    public String getCustomerId() {
        Log.d(TAG, "---" + authType + ".getCustomerId()");

        if (session == null) {
            return "";
        }

        return customerId;
    }

    public void setCustomerId(String id) {
        Log.d(TAG, "---" + authType + ".setCustomerId(" + id + ")");
        customerId = id;
    }

    public boolean isCustomerIdMissing() {
        Log.d(TAG, "---" + authType + ".isCustomerIdMissing()");

        return (customerId == null || customerId.isEmpty());
    }

    /**
     * The expiration times are formatted only for the log; the result comes from the session's own
     * isValid check.
     */
    public boolean isSessionValid() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        String atExpiration = "N/A";
        String itExpiration = "N/A";

        if (session != null) {
            final Date atDate = session.getAccessToken().getExpiration();
            final Date itDate = session.getIdToken().getExpiration();

            atExpiration = sdf.format(atDate);
            itExpiration = sdf.format(itDate);
        }

        Log.d(TAG, "---" + authType + ".isSessionValid() - [AT: " + atExpiration + "; IT: " + itExpiration + "]");
        return session != null && session.isValid();
    }

    /**
     * Restores the session of the pool's cached current user into session and completes only on
     * success.
     */
    public Completable fetchCurrentSession() {
        return Completable.create(emitter -> {
            final SessionFetchHandler handler = new SessionFetchHandler(this, emitter);
            userPool.getCurrentUser().getSession(handler);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Clears the local session after the pool sign-out. customerId is kept, but getCustomerId then
     * returns an empty string.
     */
    public Completable signOut() {
        Log.d(TAG, "---" + authType + ".signOut()");

        return Completable.create(emitter -> {
            userPool.getCurrentUser().signOut();
            session = null;
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Called when sign-in hits NEW_PASSWORD_REQUIRED; the UI then collects a password and calls
     * respondToNewPasswordRequired.
     */
    public interface NewPasswordListener {
        void onNewPasswordRequired();
    }

}
