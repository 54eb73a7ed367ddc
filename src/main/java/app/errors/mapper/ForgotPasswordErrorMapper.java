/*
 * Maps error codes from the forgot-password request to message string resource ids. Like the other
 * mappers, it fills a name-to-resource table in the constructor and reads it in mapErrorCode,
 * returning error_default for any code not in the table.
 */
package app.errors.mapper;

import com.weltano.app.R;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordErrorMapper implements ErrorMapper {

    private Map<String, Integer> messages;

    public ForgotPasswordErrorMapper() {
        initMessages();
    }

    private void initMessages() {
        messages = new HashMap<>();
        messages.put("CodeDeliveryFailureException", R.string.error_forgot_password_code_delivery_failure);
        // Most codes map to error_default explicitly, which gives the same result as the fallback.
        // Only delivery failure, invalid parameter, not authorized, unconfirmed user and unknown
        // user get specific text.
        messages.put("InternalErrorException", R.string.error_default);
        messages.put("InvalidEmailRoleAccessPolicyException", R.string.error_default);
        messages.put("InvalidLambdaResponseException", R.string.error_default);
        messages.put("InvalidParameterException", R.string.error_forgot_password_invalid_parameter);
        messages.put("InvalidSmsRoleAccessPolicyException", R.string.error_default);
        messages.put("InvalidSmsRoleTrustRelationshipException", R.string.error_default);
        messages.put("LimitExceededException", R.string.error_default);
        messages.put("NotAuthorizedException", R.string.error_not_autorized);
        messages.put("ResourceNotFoundException", R.string.error_default);
        messages.put("TooManyRequestsException", R.string.error_default);
        messages.put("UnexpectedLambdaException", R.string.error_default);
        messages.put("UserLambdaValidationException", R.string.error_default);
        messages.put("UserNotConfirmedException", R.string.error_user_not_confirmed);
        messages.put("UserNotFoundException", R.string.error_user_not_found);
    }

    @Override
    public int mapErrorCode(String errorCode) {
        // For example, "UserNotFoundException" yields error_user_not_found, while
        // "ExpiredCodeException", which is not a key here, yields error_default.
        if(!messages.containsKey(errorCode)) {
            return R.string.error_default;
        }
        return messages.get(errorCode);
    }
}
