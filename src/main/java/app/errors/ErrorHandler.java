/*
 * Turns an operation category plus a string error code into a visible error dialog. The
 * constructor registers one mapper per ErrorType; show asks the type's mapper for a message string
 * resource, takes the title resource from the type itself, builds and shows an ErrorDialog with
 * the caller's dismiss listener, then logs the type and the resolved message at debug level.
 */
package app.errors;

import android.content.Context;
import android.util.Log;

import app.errors.mapper.ConfirmForgotPasswordErrorMapper;
import app.errors.mapper.ErrorMapper;
import app.errors.mapper.ForgotPasswordErrorMapper;
import app.errors.mapper.GetUserErrorMapper;
import app.errors.mapper.SignUpErrorMapper;

import java.util.HashMap;
import java.util.Map;

public class ErrorHandler {

    private Map<ErrorType, ErrorMapper> mappers;

    public ErrorHandler() {
        initMappers();
    }

    private void initMappers() {
        mappers = new HashMap<>();
        mappers.put(ErrorType.SIGN_UP, new SignUpErrorMapper());
        mappers.put(ErrorType.CONFIRM_FORGOT_PASSWORD, new ConfirmForgotPasswordErrorMapper());
        mappers.put(ErrorType.GET_USER, new GetUserErrorMapper());
        mappers.put(ErrorType.FORGOT_PASSWORD, new ForgotPasswordErrorMapper());
    }

    public void show(Context context, ErrorType errorType, String errorCode, ErrorDialog.DismissListener dismissListener) {
        // A constant added to ErrorType without a matching put in initMappers makes get return
        // null, and this call then throws a NullPointerException.
        int errorMessageResId = mappers.get(errorType).mapErrorCode(errorCode);
        int errorTitleId = errorType.getTitleRes();
        ErrorDialog dialog = new ErrorDialog(context, errorTitleId, errorMessageResId, dismissListener);
        dialog.show();

        Log.d(ErrorHandler.class.getSimpleName(), String.format("Received ErrorType: %s", errorType.name()));
        // The message resource is resolved to text again here only for the log; the dialog did its
        // own lookup.
        Log.d(ErrorHandler.class.getSimpleName(), String.format("Received ErrorMessage: %s", context.getString(errorMessageResId)));
    }
}
