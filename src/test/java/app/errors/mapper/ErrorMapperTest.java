/*
 * Fixes how four error mappers turn exception names into message resources. Each test hands a
 * mapper a flat list of name and expected-resource pairs. The shared check also asserts that an
 * unknown name and null both give error_default. Names listed with error_default are fixed here
 * too, so giving one of them its own message means changing its pair in this file. AccountTest
 * expects some of these same messages on screen.
 */
package app.errors.mapper;

import static org.junit.Assert.assertEquals;

import com.weltano.app.R;

import org.junit.Test;

public class ErrorMapperTest {

    /**
     * codesAndMessages alternates a String code with an int resource id. An odd length throws
     * ArrayIndexOutOfBoundsException on the last pair, and a value of the wrong type throws
     * ClassCastException.
     */
    private static void maps(ErrorMapper mapper, Object... codesAndMessages) {
        for (int i = 0; i < codesAndMessages.length; i += 2) {
            // The code is passed as the assertion message, so a failure names the code that was
            // mapped wrongly.
            assertEquals((String) codesAndMessages[i], (int) codesAndMessages[i + 1], mapper.mapErrorCode((String) codesAndMessages[i]));
        }
        // Every mapper must fall back to error_default for a name it does not know and also for
        // null, so mapErrorCode must take null without throwing.
        assertEquals(R.string.error_default, mapper.mapErrorCode("SomethingElseException"));
        assertEquals(R.string.error_default, mapper.mapErrorCode(null));
    }

    @Test
    public void signUpCodes() {
        // PasswordsNotEqualException is mapped here as well; AccountTest expects its message when
        // the two typed passwords differ, and error_sign_up_username_exists when the e-mail is
        // taken.
        maps(new SignUpErrorMapper(),
                "CodeDeliveryFailureException", R.string.error_sign_up_code_delivery_Failure,
                "InternalErrorException", R.string.error_default,
                "InvalidEmailRoleAccessPolicyException", R.string.error_default,
                "InvalidLambdaResponseException", R.string.error_default,
                "InvalidParameterException", R.string.error_sign_up_invalid_parameter,
                "InvalidPasswordException", R.string.error_sign_up_invalid_password,
                "InvalidSmsRoleAccessPolicyException", R.string.error_default,
                "InvalidSmsRoleTrustRelationshipException", R.string.error_default,
                "NotAuthorizedException", R.string.error_not_autorized,
                "TooManyRequestsException", R.string.error_default,
                "UserLambdaValidationException", R.string.error_default,
                "UnexpectedLambdaException", R.string.error_default,
                "UsernameExistsException", R.string.error_sign_up_username_exists,
                "PasswordsNotEqualException", R.string.error_sign_up_passwords_not_equal);
    }

    @Test
    public void signInCodes() {
        // The sign-in test uses GetUserErrorMapper. NotAuthorizedException and
        // InvalidParameterException both give error_get_user_invalid_parameter, which is the
        // message AccountTest expects for a wrong password. MissingCredentialsException gives the
        // message it expects for empty fields.
        maps(new GetUserErrorMapper(),
                "InternalErrorException", R.string.error_default,
                "InvalidParameterException", R.string.error_get_user_invalid_parameter,
                "NotAuthorizedException", R.string.error_get_user_invalid_parameter,
                "PasswordResetRequiredException", R.string.error_get_user_password_reset_required,
                "ResourceNotFoundException", R.string.error_default,
                "TooManyRequestsException", R.string.error_default,
                "UserNotConfirmedException", R.string.error_user_not_confirmed,
                "UserNotFoundException", R.string.error_user_not_found,
                "MissingCredentialsException", R.string.error_missing_credentials);
    }

    @Test
    public void forgotPasswordCodes() {
        // ForgotPasswordErrorMapper shares the not-found and not-confirmed messages with sign-in
        // and the NotAuthorized message with sign-up, but has its own messages for delivery
        // failure and bad parameters.
        maps(new ForgotPasswordErrorMapper(),
                "CodeDeliveryFailureException", R.string.error_forgot_password_code_delivery_failure,
                "InternalErrorException", R.string.error_default,
                "InvalidEmailRoleAccessPolicyException", R.string.error_default,
                "InvalidLambdaResponseException", R.string.error_default,
                "InvalidParameterException", R.string.error_forgot_password_invalid_parameter,
                "InvalidSmsRoleAccessPolicyException", R.string.error_default,
                "InvalidSmsRoleTrustRelationshipException", R.string.error_default,
                "LimitExceededException", R.string.error_default,
                "NotAuthorizedException", R.string.error_not_autorized,
                "ResourceNotFoundException", R.string.error_default,
                "TooManyRequestsException", R.string.error_default,
                "UnexpectedLambdaException", R.string.error_default,
                "UserLambdaValidationException", R.string.error_default,
                "UserNotConfirmedException", R.string.error_user_not_confirmed,
                "UserNotFoundException", R.string.error_user_not_found);
    }

    @Test
    public void confirmForgotPasswordCodes() {
        // ConfirmForgotPasswordErrorMapper sends its general cases to
        // error_confirm_forgot_password_default rather than error_default, while maps still
        // expects error_default for unknown names and null.
        maps(new ConfirmForgotPasswordErrorMapper(),
                "CodeMismatchException", R.string.error_confirm_forgot_password_code_missmatch,
                "ExpiredCodeException", R.string.error_confirm_forgot_password_expired_code,
                "InternalErrorException", R.string.error_confirm_forgot_password_default,
                "InvalidLambdaResponseException", R.string.error_confirm_forgot_password_default,
                "InvalidParameterException", R.string.error_confirm_forgot_password_invalid_parameter,
                "InvalidPasswordException", R.string.error_confirm_forgot_password_default,
                "LimitExceededException", R.string.error_confirm_forgot_password_default,
                "NotAuthorizedException", R.string.error_not_autorized,
                "ResourceNotFoundException", R.string.error_confirm_forgot_password_resource_not_found,
                "TooManyFailedAttemptsException", R.string.error_confirm_forgot_password_default,
                "TooManyRequestsException", R.string.error_confirm_forgot_password_default,
                "UnexpectedLambdaException", R.string.error_confirm_forgot_password_default,
                "UserLambdaValidationException", R.string.error_confirm_forgot_password_default,
                "UserNotConfirmedException", R.string.error_user_not_confirmed,
                "UserNotFoundException", R.string.error_user_not_found);
    }
}
