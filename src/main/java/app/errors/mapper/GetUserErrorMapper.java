/*
 * Maps error codes from fetching the user to message string resource ids, returning error_default
 * for any code outside the table.
 */
package app.errors.mapper;

import com.weltano.app.R;

import java.util.HashMap;
import java.util.Map;

public class GetUserErrorMapper implements ErrorMapper {

    private Map<String, Integer> messages;

    public GetUserErrorMapper() {
        initMessages();
    }

    private void initMessages() {
        messages = new HashMap<>();
        messages.put("InternalErrorException", R.string.error_default);
        messages.put("InvalidParameterException", R.string.error_get_user_invalid_parameter);
        // NotAuthorizedException shares the invalid-parameter message here. The sign-up,
        // forgot-password and confirm-forgot-password mappers use error_not_autorized for it
        // instead.
        messages.put("NotAuthorizedException", R.string.error_get_user_invalid_parameter);
        messages.put("PasswordResetRequiredException", R.string.error_get_user_password_reset_required);
        messages.put("ResourceNotFoundException", R.string.error_default);
        messages.put("TooManyRequestsException", R.string.error_default);
        messages.put("UserNotConfirmedException", R.string.error_user_not_confirmed);
        messages.put("UserNotFoundException", R.string.error_user_not_found);
        // MissingCredentialsException is a key that only this mapper has, so the same code passed
        // with another ErrorType gets error_default.
        messages.put("MissingCredentialsException", R.string.error_missing_credentials);
    }

    @Override
    public int mapErrorCode(String errorCode) {
        if(!messages.containsKey(errorCode)) {
            return R.string.error_default;
        }
        return messages.get(errorCode);
    }
}
