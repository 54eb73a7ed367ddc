/*
 * Stores whether the user has accepted the terms of use and the privacy policy, in a private
 * shared-preferences file. These methods only ever set a flag to true, and a flag that was never
 * written reads as false.
 */
package com.weltano.client.android.weltano.info;

import android.content.Context;
import android.content.SharedPreferences;

public class AcceptancePreferences {
    private final SharedPreferences prefs;

    AcceptancePreferences(Context context) {
        prefs = context.getSharedPreferences(
                "accepted_prefs",
                Context.MODE_PRIVATE
        );
    }

    private static final String PRIVACY_POLICY_KEY = "accepted_privacy_policy";

    /**
     * apply writes to disk in the background, but the new value is visible to the getters at once,
     * so the acceptance flow can re-check the flags right after marking one.
     */
    public void markPrivacyPolicyAccepted() {
        prefs.edit()
                .putBoolean(PRIVACY_POLICY_KEY, true)
                .apply();
    }

    private static final String TERMS_OF_USE_KEY = "accepted_terms_of_use";

    public void markTermsOfUseAccepted() {
        prefs.edit()
                .putBoolean(TERMS_OF_USE_KEY, true)
                .apply();
    }

    public boolean isPrivacyPolicyAccepted() {
        return prefs.getBoolean(PRIVACY_POLICY_KEY, false);
    }

    public boolean isTermsOfUseAccepted() {
        return prefs.getBoolean(TERMS_OF_USE_KEY, false);
    }
}
