/*
 * Runs the sign-in, registration, password reset and sign-out flows through Main and
 * AuthenticationActivity under Robolectric, after Host.boot and Host.launch set the app up. Each
 * test creates a user, opens the login screen from the drawer, types into fields and clicks
 * buttons. It then calls Host.settle or Host.waitFor before it reads the drawer, the latest toast
 * or the latest dialog's message. The expected messages are the resources that ErrorMapperTest
 * maps for each code.
 */
package com.weltano.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.common.Main;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String EMAIL = "anna@example.org";
    private static final String PASSWORD = "Secret-123";
    /**
     * Replaced in the restart test, so the helpers read main.get() on every call instead of
     * keeping an activity.
     */
    private ActivityController<Main> main;

    @Before
    public void start() throws Exception {
        Host.boot();
        main = Host.launch();
    }

    private Menu drawer() {
        return ((NavigationView) main.get().findViewById(R.id.navigationView)).getMenu();
    }

    /**
     * The drawer header shows the user's e-mail after sign-in and "" after sign-out, as the tests
     * assert.
     */
    private String userName() {
        return ((TextView) ((NavigationView) main.get().findViewById(R.id.navigationView)).getHeaderView(0)
                .findViewById(R.id.nav_header_user_name)).getText().toString();
    }

    private static String dialogMessage() {
        // Reads only the newest dialog, so each check must follow the action that opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private ActivityController<AuthenticationActivity> openLogin() {
        Host.drawer(main.get(), R.id.nav_login);
        // Returns the controller of the AuthenticationActivity that the drawer item started.
        return Host.next(main.get(), AuthenticationActivity.class);
    }

    private static void login(AuthenticationActivity auth, String email, String password) {
        Host.type(auth, R.id.edit_email, email);
        Host.type(auth, R.id.edit_password, password);
        auth.findViewById(R.id.btn_login).performClick();
        // Lets the sign-in answer arrive before the caller reads the dialog.
        Host.settle();
    }

    @Test
    public void signingInShowsTheUsersEmailAndLogoutInTheDrawer() {
        Host.createUser(EMAIL, PASSWORD);
        Host.signIn(main, EMAIL, PASSWORD);
        assertEquals(main.get().getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());
        Host.waitFor("the user's e-mail", () -> userName().equals(EMAIL));
        assertTrue(drawer().findItem(R.id.nav_logout).isVisible());
        assertFalse(drawer().findItem(R.id.nav_login).isVisible());
        // The customer id comes from the auth manager, not the drawer; the test only checks its
        // "C" prefix.
        assertTrue(CognitoAuthManager.getEnduserInstance(main.get()).getCustomerId().startsWith("C"));
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsAreRefused() {
        Host.createUser(EMAIL, PASSWORD);
        AuthenticationActivity auth = openLogin().get();
        login(auth, EMAIL, "Wrong-123");
        assertEquals(auth.getString(R.string.error_get_user_invalid_parameter), dialogMessage());
        // Empty fields give error_missing_credentials.
        login(auth, "", "");
        assertEquals(auth.getString(R.string.error_missing_credentials), dialogMessage());
        // The failed attempts leave the login screen open.
        assertFalse(auth.isFinishing());
    }

    /** Opens the registration form and types a new e-mail, the password and the given repeat. */
    private static void openRegistration(AuthenticationActivity auth, String repeatedPassword) {
        auth.findViewById(R.id.register_link).performClick();
        Host.settle();
        Host.type(auth, R.id.edit_email, "ben@example.org");
        Host.type(auth, R.id.edit_password_register, PASSWORD);
        Host.type(auth, R.id.edit_repeat_password, repeatedPassword);
    }

    @Test
    public void registeringAsksToConfirmTheEmailAndRefusesTakenNamesAndUnequalPasswords() {
        Host.createUser(EMAIL, PASSWORD);
        AuthenticationActivity auth = openLogin().get();
        // First the repeated password differs, then the e-mail is taken, then a new e-mail
        // succeeds; each step retypes only the field that changes.
        openRegistration(auth, "Other-123");
        auth.findViewById(R.id.btn_register).performClick();
        Host.settle();
        assertEquals(auth.getString(R.string.error_sign_up_passwords_not_equal), dialogMessage());

        Host.type(auth, R.id.edit_email, EMAIL);
        Host.type(auth, R.id.edit_repeat_password, PASSWORD);
        auth.findViewById(R.id.btn_register).performClick();
        Host.settle();
        assertEquals(auth.getString(R.string.error_sign_up_username_exists), dialogMessage());

        Host.type(auth, R.id.edit_email, "ben@example.org");
        auth.findViewById(R.id.btn_register).performClick();
        Host.settle();
        assertEquals(auth.getString(R.string.register_confirm_email_prompt), dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // Confirming the prompt closes the authentication screen.
        assertTrue(auth.isFinishing());
    }

    /** Asks for a reset code for the account and waits for the code step. */
    private static void askForResetCode(AuthenticationActivity auth) {
        auth.findViewById(R.id.forgot_password_link).performClick();
        Host.settle();
        Host.type(auth, R.id.edit_email, EMAIL);
        auth.findViewById(R.id.btn_send).performClick();
        Host.waitFor("the code step", () -> auth.findViewById(R.id.tv_reset_pin).isShown());
    }

    @Test
    public void aResetCodeFromTheEmailSetsANewPassword() {
        Host.createUser(EMAIL, PASSWORD);
        AuthenticationActivity auth = openLogin().get();
        askForResetCode(auth);
        // The reset code is the last word of the first CognitoUserPool log entry.
        String log = ShadowLog.getLogsForTag("CognitoUserPool").get(0).msg;
        String code = log.substring(log.lastIndexOf(' ') + 1);

        TextView rule = auth.findViewById(R.id.rule_symbol);
        // The symbol rule is unmet before the new password is typed; "Fresh-456" meets it with the
        // hyphen, and its nine characters meet the length rule.
        assertFalse(rule.isActivated());
        Host.type(auth, R.id.edit_reset_pin, code);
        Host.type(auth, R.id.edit_new_password, "Fresh-456");
        assertTrue(rule.isActivated());
        assertTrue(((TextView) auth.findViewById(R.id.rule_length)).isActivated());
        Host.type(auth, R.id.edit_repeat_new_password, "Fresh-456");
        auth.findViewById(R.id.btn_send).performClick();
        // The screen closes after a successful reset; signing in with the new password then shows
        // that the reset took effect.
        Host.waitFor("the reset", auth::isFinishing);

        AuthenticationActivity again = openLogin().get();
        login(again, EMAIL, "Fresh-456");
        Host.waitFor("the sign-in", again::isFinishing);
    }

    /** Asks for a reset code and sends a wrong one with a new password. */
    private static void sendAWrongResetCode(AuthenticationActivity auth) {
        askForResetCode(auth);
        Host.type(auth, R.id.edit_reset_pin, "000000x");
        Host.type(auth, R.id.edit_new_password, "Fresh-456");
        Host.type(auth, R.id.edit_repeat_new_password, "Fresh-456");
        auth.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aWrongResetCodeIsRefused() {
        Host.createUser(EMAIL, PASSWORD);
        AuthenticationActivity auth = openLogin().get();
        sendAWrongResetCode(auth);
        Host.settle();
        assertFalse(auth.isFinishing());
        // A wrong code shows error_default, not a reset-specific message.
        assertEquals(auth.getString(R.string.error_default), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    /** Back to the sign-in form at once, before the request of the form left has answered. */
    private static void backToLogin(AuthenticationActivity auth) {
        auth.onBackPressed();
        // Applies the back navigation at once, so the form is gone before its request answers.
        auth.getSupportFragmentManager().executePendingTransactions();
        Host.settle();
        assertTrue(auth.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void leavingARegistrationOrAResetWhileItRunsKeepsTheSignInUp() {
        // An error of an answer's handler ends the app on a device.
        List<Throwable> crashes = new ArrayList<>();
        // Collects the errors RxJava would otherwise pass to the thread's uncaught-exception
        // handler; an empty list at the end shows that answers for forms already left caused no
        // crash.
        RxJavaPlugins.setErrorHandler(crashes::add);
        Host.createUser(EMAIL, PASSWORD);
        AuthenticationActivity auth = openLogin().get();
        openRegistration(auth, PASSWORD);
        auth.findViewById(R.id.btn_register).performClick();
        backToLogin(auth);

        sendAWrongResetCode(auth);
        backToLogin(auth);
        // Puts RxJava's default handler back before asserting, so a failed assertion does not
        // leave the collector installed for later tests.
        RxJavaPlugins.reset();
        assertEquals(List.of(), crashes);
        assertFalse(auth.isFinishing());
    }

    @Test
    public void signingOutShowsLoginAgainAndTheSessionOutlivesARestart() {
        Host.createUser(EMAIL, PASSWORD);
        Host.signIn(main, EMAIL, PASSWORD);
        Host.waitFor("the user's e-mail", () -> userName().equals(EMAIL));

        main.pause().stop().destroy();
        // After the activity is destroyed and the sessions are forgotten, the relaunched app can
        // only show the user by restoring a stored session.
        Host.forgetSessions();
        main = Host.launch();
        Host.waitFor("the restored session", () -> userName().equals(EMAIL));
        assertTrue(drawer().findItem(R.id.nav_logout).isVisible());

        Host.drawer(main.get(), R.id.nav_logout);
        // Signing out shows a toast and swaps the drawer back to login with an empty user name.
        assertEquals(main.get().getString(R.string.sign_out_success), ShadowToast.getTextOfLatestToast());
        assertTrue(drawer().findItem(R.id.nav_login).isVisible());
        assertEquals("", userName());
    }
}
