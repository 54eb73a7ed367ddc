/*
 * Chooses the user pool, theme and texts used by the auth screens.
 */
package com.weltano.client.android.weltano.auth;

public enum AuthType {
    ENDUSER,
    INSPECTOR
}
