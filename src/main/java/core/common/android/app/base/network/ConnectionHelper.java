/*
 * Watches connectivity broadcasts between start and stop and controls one button with them. Each
 * broadcast, and start itself, calls update, which disables the button while offline and remembers
 * whether it had been enabled. When the network returns, only a button this class disabled is
 * enabled again, so a button that is off for another reason stays off. start and stop must be
 * called in pairs, since stop unregisters the receiver.
 */
package core.common.android.app.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;

import com.weltano.client.android.weltano.common.NetworkUtils;

/**
 * Keeps a step's action button disabled while the device is offline, from start() to stop(). A
 * button it disabled is enabled again when the connection returns.
 */
public class ConnectionHelper {
    private final View button;
    private final Context context;
    /**
     * True only while the button is off because this class disabled it when offline.
     */
    private boolean disabledOffline;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public ConnectionHelper(View root, View button, Context context) {
        this.button = button;
        this.context = context;
    }

    public void start() {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Applies the current state at once instead of waiting for the first broadcast.
        update();
    }

    public void stop() {
        context.unregisterReceiver(receiver);
    }

    private void update() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // The |= keeps the flag true over repeated offline broadcasts: after the first one the
            // button is already disabled, and a plain assignment would forget that it had been
            // enabled.
            disabledOffline |= button.isEnabled();
            button.setEnabled(false);
        } else if (disabledOffline) {
            disabledOffline = false;
            button.setEnabled(true);
        }
    }
}
