/*
 * Lists the operations whose failures ErrorHandler reports, each carrying the string resource used
 * as its error dialog title.
 */
package app.errors;

import com.weltano.app.R;

public enum ErrorType {
    CONFIRM_FORGOT_PASSWORD(R.string.error_confirm_forgot_password_headline),
    GET_USER(R.string.error_get_user_headline),
    FORGOT_PASSWORD(R.string.error_forgot_password_headline),
    SIGN_UP(R.string.error_sign_up_headline);

    private int titleRes;

    ErrorType(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return this.titleRes;
    }
}
