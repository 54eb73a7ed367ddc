/*
 * Checks how AuthError derives an error code from the exception it wraps: from an AWS service
 * exception, from the app's own credential exceptions, or "N/A" for anything else.
 */
package com.weltano.client.android.weltano.auth;

import static org.junit.Assert.assertEquals;

import com.amazonaws.AmazonServiceException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthErrorTest {

    @Test
    public void theServiceErrorCodeIsReadFromTheExceptionsMessage() {
        AmazonServiceException exception = new AmazonServiceException("Incorrect username or password.");
        exception.setServiceName("AmazonCognitoIdentityProvider");
        exception.setStatusCode(400);
        // AmazonServiceException includes this code in its getMessage text, next to the service
        // name, status code and request id.
        exception.setErrorCode("NotAuthorizedException");
        exception.setRequestId("r-1");
        assertEquals("NotAuthorizedException", new AuthError(exception).getErrorCode());
    }

    @Test
    public void localProblemsHaveTheirOwnCodesAndOtherMessagesNone() {
        // The password mismatch exception maps to "PasswordsNotEqualException", a name that
        // differs from its class name.
        assertEquals("PasswordsNotEqualException", new AuthError(new EqualPasswordsRequiredException()).getErrorCode());
        assertEquals("MissingCredentialsException", new AuthError(new MissingCredentialsException()).getErrorCode());
        assertEquals("N/A", new AuthError(new RuntimeException("Network is unreachable")).getErrorCode());
        // A message shaped like a service error but with no error code part still gives "N/A".
        assertEquals("N/A", new AuthError(new RuntimeException("Bad (Service: S; Status Code: 400)")).getErrorCode());
    }
}
