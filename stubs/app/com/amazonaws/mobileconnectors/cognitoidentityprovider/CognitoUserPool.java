// Stand-in for the Cognito identity provider client (the sign-in service is not reachable here).
// It plays the pool's part itself: its users live in a SharedPreferences file of the pool, the
// signed-in session in the app's token cache, as the SDK keeps it. Passwords follow the pool's
// default policy, reset codes are logged, and failures carry the service's error codes. Users
// that an administrator created come from the system property "cognito.users.<pool id>"
// ("name:temporary password", comma separated); they must set a new password at first sign-in.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;

public class CognitoUserPool {
    private static final String TAG = "CognitoUserPool";
    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private final SharedPreferences users;
    private final SharedPreferences cache;
    private final String clientId;

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        this.clientId = clientId;
        users = context.getSharedPreferences("CognitoIdentityProviderPool." + userPoolId, Context.MODE_PRIVATE);
        cache = context.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE);
        String adminCreated = System.getProperty("cognito.users." + userPoolId, "");
        for (String entry : adminCreated.split(",")) {
            String[] parts = entry.trim().split(":", 2);
            if (parts.length == 2 && !users.contains(parts[0])) {
                saveUser(parts[0], newUser(parts[1], true));
            }
        }
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    public CognitoUser getCurrentUser() {
        return new CognitoUser(this, cache.getString(key("LastAuthUser"), null));
    }

    public void signUp(String userId, String password, CognitoUserAttributes userAttributes,
                       Map<String, String> validationData, SignUpHandler callback) {
        try {
            if (userId == null || userId.isEmpty()) {
                throw error("InvalidParameterException", "1 validation error detected: Value at 'username' failed to satisfy constraint");
            }
            if (users.contains(userId)) {
                throw error("UsernameExistsException", "User already exists");
            }
            checkPolicy(password);
            // The pool confirms its users on sign-up; the app asks them to check their e-mail.
            saveUser(userId, newUser(password, false));
            callback.onSuccess(getUser(userId), true, new CognitoUserCodeDeliveryDetails());
        } catch (AmazonServiceException e) {
            callback.onFailure(e);
        }
    }

    static AmazonServiceException error(String code, String message) {
        AmazonServiceException exception = new AmazonServiceException(message);
        exception.setErrorCode(code);
        exception.setServiceName("AmazonCognitoIdentityProvider");
        exception.setStatusCode(400);
        exception.setRequestId(UUID.randomUUID().toString());
        exception.setErrorType(AmazonServiceException.ErrorType.Client);
        return exception;
    }

    /** Checks the password and tells whether it is a temporary one that must be replaced. */
    boolean authenticate(String userId, String password) {
        JSONObject user = user(userId);
        if (!user.optString("password").equals(hash(password))) {
            throw error("NotAuthorizedException", "Incorrect username or password.");
        }
        return user.optBoolean("temporary");
    }

    void setPassword(String userId, String password) {
        checkPolicy(password);
        saveUser(userId, newUser(password, false));
    }

    void requestResetCode(String userId) {
        JSONObject user = user(userId);
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        put(user, "code", code);
        saveUser(userId, user);
        Log.i(TAG, "Password reset code for " + userId + ": " + code);
    }

    void confirmReset(String userId, String code, String password) {
        JSONObject user = user(userId);
        // A code here never expires with time and stays until setPassword stores a fresh record
        // without it, whereas the service's codes expire.
        if (!user.has("code")) {
            throw error("ExpiredCodeException", "Invalid code provided, please request a code again.");
        }
        if (!user.optString("code").equals(code)) {
            throw error("CodeMismatchException", "Invalid verification code provided, please try again.");
        }
        setPassword(userId, password);
    }

    CognitoUserSession startSession(String userId) {
        long now = System.currentTimeMillis() / 1000;
        String sub = user(userId).optString("sub");
        String accessToken = token(userId, sub, "access", now);
        String idToken = token(userId, sub, "id", now);
        String refreshToken = UUID.randomUUID().toString();
        cache.edit()
                .putString(key("LastAuthUser"), userId)
                .putString(key(userId + ".accessToken"), accessToken)
                .putString(key(userId + ".idToken"), idToken)
                .putString(key(userId + ".refreshToken"), refreshToken)
                .apply();
        return new CognitoUserSession(idToken, accessToken);
    }

    CognitoUserSession cachedSession(String userId) {
        String accessToken = cache.getString(key(userId + ".accessToken"), null);
        String idToken = cache.getString(key(userId + ".idToken"), null);
        String refreshToken = cache.getString(key(userId + ".refreshToken"), null);
        // Cached tokens of a user missing from this pool's file count as absent here, whereas the
        // SDK reads its cache without checking the user.
        if (accessToken == null || idToken == null || refreshToken == null || !users.contains(userId)) {
            return null;
        }
        return new CognitoUserSession(idToken, accessToken);
    }

    void clearSession(String userId) {
        cache.edit()
                .remove(key("LastAuthUser"))
                .remove(key(userId + ".accessToken"))
                .remove(key(userId + ".idToken"))
                .remove(key(userId + ".refreshToken"))
                .apply();
    }

    private String key(String name) {
        return "CognitoIdentityProvider." + clientId + "." + name;
    }

    private JSONObject user(String userId) {
        String stored = userId == null ? null : users.getString(userId, null);
        if (stored == null) {
            throw error("UserNotFoundException", "User does not exist.");
        }
        try {
            return new JSONObject(stored);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject newUser(String password, boolean temporary) {
        JSONObject user = new JSONObject();
        put(user, "password", hash(password));
        put(user, "temporary", temporary);
        put(user, "sub", UUID.randomUUID().toString());
        return user;
    }

    private void saveUser(String userId, JSONObject user) {
        if (users.contains(userId)) {
            put(user, "sub", user(userId).optString("sub"));
        }
        users.edit().putString(userId, user.toString()).apply();
    }

    private static void checkPolicy(String password) {
        if (password == null || password.length() < 8 || !password.matches(".*[a-z].*")
                || !password.matches(".*[A-Z].*") || !password.matches(".*[0-9].*")
                || !password.matches(".*[^a-zA-Z0-9].*")) {
            throw error("InvalidPasswordException", "Password did not conform with policy");
        }
    }

    private String token(String userId, String sub, String use, long now) {
        JSONObject payload = new JSONObject();
        put(payload, "sub", sub);
        put(payload, "username", userId);
        put(payload, "token_use", use);
        put(payload, "client_id", clientId);
        put(payload, "iat", now);
        put(payload, "exp", now + TOKEN_LIFETIME_SECONDS);
        // These tokens carry no signature (alg none, empty third part), unlike the signed ones the
        // service issues.
        return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private static void put(JSONObject object, String name, Object value) {
        try {
            object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
