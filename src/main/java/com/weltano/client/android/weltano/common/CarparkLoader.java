/*
 * Loads carparks for a map area from the carpark API and reports the outcome to a LoadListener.
 * load first checks network connectivity and stops with CONNECTIVITY if there is none. Otherwise
 * fetchCarparks enqueues an asynchronous request, wraps each CarparkResult in a Carpark and hands
 * the list to onLoadComplete, or maps the failure to a LoadError.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;
import com.weltano.client.android.weltano.carpark.CarparkClient;
import com.weltano.client.android.weltano.carpark.CarparkResult;
import com.weltano.client.android.weltano.carpark.CarparkResultHolder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarparkLoader extends ApiRequests {
    private static final String TAG = CarparkLoader.class.getSimpleName();
    private CarparkClient carparkApi = new CarparkClient();
    /**
     * Lives as long as the loader: results are appended to it and it is never cleared, so the list
     * passed to onLoadComplete holds every carpark from every successful load on this instance.
     */
    private ArrayList<Carpark> carparks = new ArrayList<>();

    CarparkLoader(Context context) {
        super(context);
    }

    /**
     * Does not block the caller; Retrofit later calls either onResponse or onFailure, and each
     * branch of those calls exactly one listener method.
     */
    private void fetchCarparks(LatLngBounds bounds, LatLng center, int[] parkingDurations, String referenceDate, LoadListener loadListener) {
        carparkApi.fetchCarparks(getContext(), bounds, center, parkingDurations, referenceDate).enqueue(new Callback<CarparkResultHolder>() {
            @Override
            public void onResponse(Call<CarparkResultHolder> call, Response<CarparkResultHolder> response) {
                // A refused api key (401) or uid (403), another unsuccessful response, and a body
                // whose carpark list is null are reported as errors.
                if (response.isSuccessful()) {
                    ArrayList<CarparkResult> result = response.body().getCarparks();
                    if (result != null) {
                        for (int i = 0; i < result.size(); ++i) {
                            CarparkResult item = result.get(i);
                            carparks.add(new Carpark(item));
                        }
                        loadListener.onLoadComplete(carparks);
                    } else {
                        loadListener.onLoadError(LoadError.PARSING);
                    }
                } else {
                    loadListener.onLoadError(response.code() == 401 ? LoadError.API_KEY : response.code() == 403 ? LoadError.UID : LoadError.SERVER);
                }
            }

            @Override
            public void onFailure(Call<CarparkResultHolder> call, Throwable t) {
                // Gson parsing errors while reading the body count as PARSING; any other failure,
                // such as an I/O error or a cancelled call, counts as NETWORK.
                loadListener.onLoadError(t instanceof JsonParseException || t instanceof MalformedJsonException ? LoadError.PARSING : LoadError.NETWORK);
            }
        });
    }

    void load(Object origin, LatLngBounds bounds, LatLng position, int[] parkingDurations, String referenceDate, LoadListener loadListener) {
        Logger.log(TAG, "**** load()");

        // connectivity test
        if (!NetworkUtils.isNetworkConnected(getContext())) {
            // signal no network connection and drop request
            loadListener.onLoadError(LoadError.CONNECTIVITY);
            // No request is sent, and the listener hears about the error synchronously, before
            // load returns.
            return;
        }

        fetchCarparks(bounds, position, parkingDurations, referenceDate, loadListener);
    }


    /**
     * List of error types faced by loader.
     */
    public enum LoadError {
        CONNECTIVITY,
        PARSING,
        NETWORK,
        SERVER,
        API_KEY,
        UID
    }

    /**
     * Listener for function load() of CarparkLoader
     */
    public interface LoadListener {
        void onLoadError(LoadError error);

        void onLoadComplete(ArrayList<Carpark> data);
    }

}
