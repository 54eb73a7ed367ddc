/*
 * Turns an exception from the auth flows into one error code string for the activity's error
 * dialog. EqualPasswordsRequiredException and MissingCredentialsException map to fixed codes. For
 * any other exception, the parenthesised part of its message is rewritten into an object literal
 * and its errorCode field is read.
 */
package com.weltano.client.android.weltano.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthError {

    /**
     * Stays "N/A" when parsing fails, for example when the message has no parentheses.
     */
    private String errorCode = "N/A";

    AuthError(Throwable exception) {
        if (exception instanceof EqualPasswordsRequiredException) {
            errorCode = "PasswordsNotEqualException";
        } else if (exception instanceof MissingCredentialsException) {
            errorCode = "MissingCredentialsException";
        } else {
            final String errorMessage = exception.getLocalizedMessage();
            final String errorTitle = stripErrorDetails(errorMessage);
            final String errorDetails = formatServiceError(errorMessage);
            parseServiceError(errorDetails);
        }
    }

    private String stripErrorDetails(String description) {
        String stripped = "N/A";
        final int startPos = description.indexOf("(");

        if (startPos != -1) {
            stripped = description.substring(0, startPos).trim();
        }

        return stripped;
    }

    /**
     * Example: "Denied (Service: S; Status Code: 400; Error Code: E; Request ID: R)" becomes {
     * service: "S"; statusCode: "400"; errorCode: "E"; requestId: "R" }, with extra spaces after
     * each ';'. When there is no ")", endPos is 0, so "{}" is returned.
     */
    private String formatServiceError(String description) {
        String formatted = "{}";
        final int startPos = description.indexOf("(");
        final int endPos = description.indexOf(")") + 1;

        if (startPos != -1 && endPos != 0 && endPos > startPos) {
            formatted = description.substring(startPos, endPos);
            formatted = formatted.replace("(Service: ", "{ service: \"");
            formatted = formatted.replace("Status Code: ", "statusCode: \"");
            formatted = formatted.replace("Error Code: ", "errorCode: \"");
            formatted = formatted.replace("Request ID: ", "requestId: \"");
            formatted = formatted.replace(";", "\"; ");
            formatted = formatted.replace(")", "\" }");
        }

        return formatted;
    }

    private void parseServiceError(String json) {
        try {
            // This relies on org.json accepting unquoted names and ';' between pairs. For "{}",
            // the first getString throws, and errorCode keeps its default.
            JSONObject obj = new JSONObject(json);
            final String service = obj.getString("service");
            final String statusCode = obj.getString("statusCode");
            final int code = Integer.valueOf(statusCode);
            errorCode = obj.getString("errorCode");
            final String requestId = obj.getString("requestId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getErrorCode() {return errorCode;}
}
