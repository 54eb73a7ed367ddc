/*
 * Turns typed text into up to five place descriptions, calling the platform Geocoder on a
 * background thread and handing the list, the request id and a status to the listener on the main
 * thread. Failures are reported through the status field next to an empty or partial list, never
 * by an exception. The request id is passed back unchanged so the listener can match each answer
 * to the request that started it.
 */
package com.weltano.client.android.weltano.search;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up place suggestions for a typed text in the background and answers on the main thread,
 * tagged with the request id it was started with.
 */
class PlaceSearchTask extends AsyncTask<String, Void, ArrayList<String>>
{
    /**
     * At most this many addresses are asked of the Geocoder.
     */
    private static final int MAX_RESULTS = 5;

    private final Geocoder placesClient;
    private final PlaceSearchListener listener;
    private final long requestId;
    /**
     * Stays OK unless the background step sets an error; AsyncTask makes that write visible to
     * onPostExecute.
     */
    private PlaceSearchStatus status = PlaceSearchStatus.OK;

    PlaceSearchTask(Geocoder placesClient, PlaceSearchListener listener, long requestId)
    {
        this.placesClient = placesClient;
        this.listener = listener;
        this.requestId = requestId;
    }

    @Override
    protected ArrayList<String> doInBackground(String... queries)
    {
        ArrayList<String> descriptions = new ArrayList<>();
        // Without a Geocoder backend the task answers at once with an empty list and the service
        // error.
        if( !Geocoder.isPresent() )
        {
            status = PlaceSearchStatus.ERROR_GOOGLE_SERVICE;
            return descriptions;
        }
        try
        {
            // Only the first query string is used; any further ones are ignored.
            List<Address> addresses = placesClient.getFromLocationName(queries[0], MAX_RESULTS);
            if( addresses != null )
            {
                for( Address address : addresses )
                {
                    // The first address line is preferred, then the feature name; an address with
                    // neither is skipped.
                    if( address.getMaxAddressLineIndex() >= 0 )
                    {
                        descriptions.add(address.getAddressLine(0));
                    }
                    else if( address.getFeatureName() != null )
                    {
                        descriptions.add(address.getFeatureName());
                    }
                }
            }
        }
        catch (IOException | IllegalArgumentException e)
        {
            // An I/O failure, or an invalid argument such as a null query, is reported as a
            // network error with whatever was collected before.
            status = PlaceSearchStatus.ERROR_NETWORK;
        }
        return descriptions;
    }

    @Override
    protected void onPostExecute(ArrayList<String> descriptions)
    {
        // Runs on the main thread, so the listener may update views directly.
        listener.onPlacesResult(descriptions, requestId, status);
    }

    interface PlaceSearchListener
    {
        void onPlacesResult(ArrayList<String> descriptions, long requestId, PlaceSearchStatus status);
    }

    enum PlaceSearchStatus
    {
        OK,
        ERROR_GOOGLE_SERVICE,
        ERROR_NETWORK
    }
}
