/*
 * Holds one lazily created Volley RequestQueue for the process, backed by a disk cache in the
 * app's cache directory and a single network thread. Callers add requests and cancel them by tag
 * through the holder.
 */
package com.weltano.client.android.weltano.common;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

class RequestQueueHolder {
    private static RequestQueueHolder instance;
    private RequestQueue requestQueue;
    private static Context appContext;

    private RequestQueueHolder(Context context) {
        // Only the application context is kept, so the static field does not hold on to an
        // activity.
        appContext = context.getApplicationContext();

        //create disk cache in the app cache directory
        File cacheLocation = new File(appContext.getCacheDir(), "http_cache");
        DiskBasedCache diskCache = new DiskBasedCache(cacheLocation);

        //create network on top of an HttpURLConnection stack, using a single network thread
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // A pool size of 1 means requests go to the network one at a time.
        requestQueue = new RequestQueue(diskCache, network, 1);
        // The queue is started at once, so added requests run without any further call.
        requestQueue.start();
    }

    /**
     * Synchronized so that concurrent first calls create only one queue. The context matters only
     * on the first call.
     */
    static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context);
        }
        return instance;
    }

    <T> void add(Request<T> request) {
        requestQueue.add(request);
    }

    void cancel(Object tag) {
        // Cancels every queued or running request whose tag matches the given tag.
        requestQueue.cancelAll(tag);
    }
}
