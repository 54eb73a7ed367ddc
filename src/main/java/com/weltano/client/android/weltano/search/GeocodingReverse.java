/*
 * IntentService that names a location. The Location parcelable stored under extraLocation is
 * reverse-geocoded on the worker thread to at most one address. A main-looper handler then builds
 * a short label from that address and sets it as the SearchState query. Failures post an error
 * toast, and a null intent or missing location does nothing.
 */
package com.weltano.client.android.weltano.search;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.SearchState;
import com.weltano.client.android.weltano.common.ToastRunnable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingReverse extends IntentService
{
    private static final String logTag = GeocodingReverse.class.getSimpleName();
    /**
     * Intent extra key under which callers put the Location to resolve.
     */
    public static String extraLocation = "latlng";

    private Handler resultHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            Address address = (Address) msg.obj;
            // The label is the sub-locality, then the locality, joined by ", " only when both
            // exist. Sub-locality A with locality B gives "A, B", only B gives "B", and neither
            // gives an empty query.
            StringBuilder sb = new StringBuilder();

            if( address.getSubLocality() != null )
            {
                sb.append(address.getSubLocality());
            }
            if( address.getLocality() != null )
            {
                if( address.getSubLocality() != null )
                {
                    sb.append(", ");
                }
                sb.append(address.getLocality());
            }

            SearchState.getInstance().setQuery(sb.toString());
        }
    };

    public GeocodingReverse()
    {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            Location location = intent.getParcelableExtra(extraLocation);

            if( location != null )
            {
                if (Geocoder.isPresent())
                {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                    try
                    {
                        // Requests one address for the location's latitude and longitude; this
                        // blocking call is why the lookup runs on the worker thread.
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);

                        if( addresses != null && addresses.size() != 0 )
                        {
                            Address address = addresses.get(0);

                            Message msg = resultHandler.obtainMessage();
                            msg.obj = address;
                            resultHandler.sendMessage(msg);
                        }
                        else
                        {
                            // With no match, the query is cleared here on the worker thread before
                            // the toast is posted; an exception instead leaves the query
                            // unchanged.
                            SearchState.getInstance().setQuery(null);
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
