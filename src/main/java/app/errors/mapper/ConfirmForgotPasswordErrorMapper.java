/*
 * Maps error code strings from the confirm-forgot-password step to string resource ids for the
 * dialog message. The table is filled once in the constructor and only read afterwards.
 * mapErrorCode matches a code by exact, case-sensitive name and falls back to the shared
 * error_default message when the code is absent.
 */
package app.errors.mapper;

import com.weltano.app.R;

import java.util.HashMap;
import java.util.Map;

public class ConfirmForgotPasswordErrorMapper implements ErrorMapper {

    /**
     * Keys are exception class names as strings, and several keys share one generic message
     * resource.
     */
    private Map<String, Integer> messages;

    public ConfirmForgotPasswordErrorMapper() {
        initMessages();
    }

    private void initMessages() {
        messages = new HashMap<>();
        messages.put("CodeMismatchException", R.string.error_confirm_forgot_password_code_missmatch);
        messages.put("ExpiredCodeException", R.string.error_confirm_forgot_password_expired_code);
        messages.put("InternalErrorException", R.string.error_confirm_forgot_password_default);
        messages.put("InvalidLambdaResponseException", R.string.error_confirm_forgot_password_default);
        messages.put("InvalidParameterException", R.string.error_confirm_forgot_password_invalid_parameter);
        messages.put("InvalidPasswordException", R.string.error_confirm_forgot_password_default);
        messages.put("LimitExceededException", R.string.error_confirm_forgot_password_default);
        // The not-authorized, unconfirmed-user and unknown-user messages are the same resources
        // the other mappers use, not step-specific ones.
        messages.put("NotAuthorizedException", R.string.error_not_autorized);
        messages.put("ResourceNotFoundException", R.string.error_confirm_forgot_password_resource_not_found);
        messages.put("TooManyFailedAttemptsException", R.string.error_confirm_forgot_password_default);
        messages.put("TooManyRequestsException", R.string.error_confirm_forgot_password_default);
        messages.put("UnexpectedLambdaException", R.string.error_confirm_forgot_password_default);
        messages.put("UserLambdaValidationException", R.string.error_confirm_forgot_password_default);
        messages.put("UserNotConfirmedException", R.string.error_user_not_confirmed);
        messages.put("UserNotFoundException", R.string.error_user_not_found);
    }

    @Override
    public int mapErrorCode(String errorCode) {
        // A null code also ends up here, because HashMap accepts null in containsKey and no null
        // key was put. The fallback is error_default, not this step's own default message.
        if(!messages.containsKey(errorCode)) {
            return R.string.error_default;
        }
        return messages.get(errorCode);
    }
}
