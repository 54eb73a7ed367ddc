/*
 * IntentService that turns a search text into a map position. The query arrives as the intent's
 * data string, and Geocoder looks up at most one address on the service's worker thread. A message
 * to a main-looper handler then sets the search state's center, zoom, marker and query. A missing
 * geocoder, no match, an IOException or an IllegalArgumentException each post the same error
 * toast, and a null intent or data string does nothing.
 */
package com.weltano.client.android.weltano.search;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.weltano.app.R;
import com.weltano.client.android.weltano.common.SearchState;
import com.weltano.client.android.weltano.common.ToastRunnable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Geocoding extends IntentService
{
    private static final String logTag = Geocoding.class.getSimpleName();
    /**
     * The query of the intent being handled; each result message carries its own copy.
     */
    private static String query;

    /**
     * Bound to the main looper so that SearchState is updated on the UI thread while the lookup
     * runs on the worker thread.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Address address = (Address) msg.obj;
            LatLng latLng = new LatLng(address.getLatitude(),
                    address.getLongitude());

            SearchState.getInstance().setCenterZoom(latLng,
                    SearchState.ZOOM_AREA);

            SearchState.getInstance().setMarkerPosition(latLng, true);
            // Reads the query from the message bundle rather than the static field, which the next
            // intent may already have replaced.
            SearchState.getInstance().setQuery(msg.getData().getString("query"));
        }
    };

    public Geocoding()
    {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            query = intent.getDataString();

            if( query != null )
            {
                if (Geocoder.isPresent())
                {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                    try
                    {
                        // Asks for at most one result; Geocoder blocks here, which is why the
                        // lookup runs in onHandleIntent, off the main thread.
                        List<Address> addresses = geocoder.getFromLocationName(query, 1);
                        if( addresses != null && addresses.size() != 0 )
                        {
                            Address address = addresses.get(0);

                            // got result, hand it to the main thread
                            Message msg = resultHandler.obtainMessage();
                            msg.obj = address;
                            msg.getData().putString("query", query);
                            resultHandler.sendMessage(msg);
                        }
                        else
                        {
                            resultHandler.post(new ToastRunnable(R.string.error_geocoding_service));
                        }
                    }
                    catch (IOException | IllegalArgumentException ex)
                    {
                        resultHandler.post(new ToastRunnable(R.string.error_geocoding_service));
                    }
                }
                else
                {
                    resultHandler.post(new ToastRunnable(R.string.error_geocoding_service));
                }
            }
        }
    }
}
