/*
 * Keeps one random UUID in a private preferences file named "uuid", creating it lazily on first
 * read and never overwriting it once stored.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UserUuidStore {

    public final static String TAG = UserUuidStore.class.getSimpleName();

    // -------------------------------------------------------------------------------------------

    public static String getUserUuid(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        if (!preferences.contains("weltano_user_uuid")) {
            // apply updates the in-memory preferences at once, so the read below sees the new
            // value even before it reaches disk.
            createUserUuid(context);
        }

        return preferences.getString("weltano_user_uuid", null);
    }

    // -------------------------------------------------------------------------------------------

    public static void createUserUuid(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        // The check makes repeated calls harmless: an existing UUID is kept as it is.
        if (!preferences.contains("weltano_user_uuid")) {
            SharedPreferences.Editor editor = preferences.edit();
            String uuid = UUID.randomUUID().toString();
            editor.putString("weltano_user_uuid", uuid).apply();
            Logger.log(TAG, "UUID was created: " + uuid);
        }
    }

    // -------------------------------------------------------------------------------------------
}
