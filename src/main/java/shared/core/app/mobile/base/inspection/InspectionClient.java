package shared.core.app.mobile.base.inspection;

import android.content.Context;

import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.auth.SessionTokens;
import com.weltano.client.android.weltano.inspector.http.TicketStatusClient;
import com.weltano.client.android.weltano.inspector.http.TicketStatusResponse;

import java.io.IOException;

import retrofit2.Callback;

/**
 * Looks up whether a plate has a valid ticket, signed with the inspector's session.
 */
public class InspectionClient {
    private final Context context;
    private final TicketStatusClient ticketStatusClient = new TicketStatusClient();

    public InspectionClient(Context context) {
        this.context = context;
    }

    /**
     * The answer arrives on the main thread; without an inspector session it is a failure.
     */
    public void requestStatus(String licensePlate, Callback<TicketStatusResponse> callback) {
        SessionTokens tokens = CognitoAuthManager.getInspectorInstance(context).getCurrentUser();
        if (tokens == null) {
            callback.onFailure(null, new IOException("No inspector session"));
            return;
        }
        ticketStatusClient.fetchTicketStatus(tokens.getToken(), licensePlate).enqueue(callback);
    }
}
