/*
 * Shows a one-off alert saying what the shop still needs: location permission, a login, or both.
 * The permission flag comes from the caller and the login flag from the current session. The
 * private constructor maps the two flags to a Requirement and builds the dialog. showDialog stores
 * the listener before showing the dialog, and the listener is only read when the login button is
 * clicked.
 */
package com.weltano.client.android.weltano.purchase;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;

public class RequirementsDialog {

    private final AlertDialog dialog;
    /**
     * Set by showDialog and may be null; a null listener makes the login button only dismiss the
     * dialog.
     */
    private LoginListener listener;

    private RequirementsDialog(Context context, boolean hasLocationPermission, boolean isLoggedIn) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.WeltaNo_Dialog);
        configureDialog(dialogBuilder, Requirement.fromState(hasLocationPermission, isLoggedIn));
        dialog = dialogBuilder.create();
    }

    private void configureDialog(AlertDialog.Builder dialogBuilder, Requirement requirement) {
        dialogBuilder.setMessage(requirement.getMessageRes());

        // LOCATION gets a single OK button because no login is involved; FULL and LOGIN both offer
        // login plus cancel.
        switch (requirement) {
            case LOCATION:
                dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            default:
                dialogBuilder.setPositiveButton(R.string.auth_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (RequirementsDialog.this.listener != null) {
                            RequirementsDialog.this.listener.onLogin();
                        }
                        dialog.dismiss();
                    }
                });
                dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    public static void showRequirements(Context context, boolean hasLocationPermission, LoginListener listener) {
        // The login half of the state comes from the end-user session, not from the caller.
        boolean isLoggedIn = CognitoAuthManager.getEnduserInstance(context).isSessionValid();
        RequirementsDialog requirementsDialog =
                new RequirementsDialog(context, hasLocationPermission, isLoggedIn);
        requirementsDialog.showDialog(listener);
    }

    private void showDialog(LoginListener loginListener) {
        this.listener = loginListener;
        dialog.show();
    }

    public interface LoginListener {
        void onLogin();
    }

    enum Requirement {
        FULL(R.string.shop_requirements_full),
        LOCATION(R.string.shop_requirements_location),
        LOGIN(R.string.shop_requirements_login);

        private final int messageRes;

        Requirement(int messageRes) {
            this.messageRes = messageRes;
        }

        /**
         * Only the two mixed cases map to a specific requirement: permission without login gives
         * LOGIN, login without permission gives LOCATION; both false and both true fall through to
         * FULL.
         */
        static Requirement fromState(boolean hasLocationPermission, boolean isLoggedIn) {
            if (hasLocationPermission && !isLoggedIn) return Requirement.LOGIN;
            if (!hasLocationPermission && isLoggedIn) return Requirement.LOCATION;
            return Requirement.FULL;
        }

        public int getMessageRes() {
            return messageRes;
        }
    }
}
