/*
 * Lets step fragments trigger connection checks and message dialogs on their host.
 */
package com.weltano.client.android.weltano.purchase;

public interface ShopErrorHandler {
    void checkConnection();
    void showErrorMessage(int message);
}
