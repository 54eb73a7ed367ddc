/*
 * Maps error codes from sign-up to message string resource ids, returning error_default for
 * anything not listed. Besides service exception names, the table includes
 * PasswordsNotEqualException. A caller can therefore pass that code through ErrorHandler with
 * ErrorType.SIGN_UP to get the password-mismatch message.
 */
package app.errors.mapper;

import com.weltano.app.R;

import java.util.HashMap;
import java.util.Map;

public class SignUpErrorMapper implements ErrorMapper {

    private Map<String, Integer> messages;

    public SignUpErrorMapper() {
        initMessages();
    }

    private void initMessages() {
        messages = new HashMap<>();
        messages.put("CodeDeliveryFailureException", R.string.error_sign_up_code_delivery_Failure);
        messages.put("InternalErrorException", R.string.error_default);
        messages.put("InvalidEmailRoleAccessPolicyException", R.string.error_default);
        messages.put("InvalidLambdaResponseException", R.string.error_default);
        messages.put("InvalidParameterException", R.string.error_sign_up_invalid_parameter);
        messages.put("InvalidPasswordException", R.string.error_sign_up_invalid_password);
        messages.put("InvalidSmsRoleAccessPolicyException", R.string.error_default);
        messages.put("InvalidSmsRoleTrustRelationshipException", R.string.error_default);
        messages.put("NotAuthorizedException", R.string.error_not_autorized);
        messages.put("TooManyRequestsException", R.string.error_default);
        messages.put("UserLambdaValidationException", R.string.error_default);
        messages.put("UnexpectedLambdaException", R.string.error_default);
        messages.put("UsernameExistsException", R.string.error_sign_up_username_exists);
        messages.put("PasswordsNotEqualException", R.string.error_sign_up_passwords_not_equal);
    }

    @Override
    public int mapErrorCode(String errorCode) {
        // Lookup is exact and case-sensitive, so "usernameExistsException" misses and yields
        // error_default rather than error_sign_up_username_exists.
        if(!messages.containsKey(errorCode)) {
            return R.string.error_default;
        }
        return messages.get(errorCode);
    }
}
