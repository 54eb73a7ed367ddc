/*
 * Decides whether the end user is signed in and, when a sign-in is needed, shows a single dialog
 * whose positive button opens the authentication screen for the end user. The session check and
 * the dialog are independent static entry points, so a caller checks isSignedIn first and calls
 * show when it returns false. The dialog is found again through its fragment tag, which stops a
 * second copy from stacking on top.
 */
package app.signin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.AuthType;
import com.weltano.client.android.weltano.auth.AuthenticationActivity;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.common.CustomDialogBuilder;
import com.weltano.client.android.weltano.common.StyledButtonDialogFragment;

/**
 * Buying a ticket needs a signed-in end user; the gate's dialog leads to the sign-in.
 */
public class SignInGate {
    /**
     * Fragment tag that show uses to find a dialog already in the fragment manager.
     */
    static final String TAG = "sign in gate dialog";

    /**
     * Asks the end-user instance of the auth manager, not any other user kind, whether its session
     * is still valid.
     */
    public static boolean isSignedIn(Context context) {
        return CognitoAuthManager.getEnduserInstance(context).isSessionValid();
    }

    /**
     * Shows one sign-in dialog; a dialog already shown is kept.
     */
    public static void show(FragmentManager fragmentManager, Context context) {
        // Reuses the fragment under TAG, if one exists, so repeated calls do not build new
        // dialogs.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new SignInDialog();
        }
        // A found fragment that is already added is left as it is; only a new or detached one is
        // shown.
        if (!fragment.isAdded()) {
            fragment.show(fragmentManager, TAG);
        }
    }

    public static class SignInDialog extends StyledButtonDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
            builder.setTitleResource(R.string.sign_in_required_title);
            builder.setMessageResource(R.string.sign_in_required);
            // Login starts the authentication activity for the end-user auth type from the hosting
            // activity.
            builder.setPositiveButton(R.string.login, (dialog, which) -> AuthenticationActivity.launch(getActivity(), AuthType.ENDUSER));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
            return builder.create();
        }
    }
}
