package com.weltano.client.android.weltano.purchase.http;

import android.util.Log;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Retries after a fixed delay until the maximum number of retries is reached;
 * a BookingStateException is never retried.
 */
public class RetryWithDelay implements Function<Flowable<? extends Throwable>, Flowable<?>> {

    /**
     * The count lives in the instance and is never reset here. One instance shared across streams
     * spends a single retry budget across all of them.
     */
    private static final String TAG = RetryWithDelay.class.getSimpleName();

    private final int maxRetries;
    private final long delay;
    private final TimeUnit timeUnit;

    private int retryCount;

    /**
     * @param maxRetries number of retries the Observable is called again
     * @param delay      the delay before the Observable is called again
     * @param timeUnit   the TimeUnit of the delay parameter
     */
    public RetryWithDelay(final int maxRetries, final long delay, final TimeUnit timeUnit) {
        this.maxRetries = maxRetries;
        this.delay = delay;
        this.timeUnit = timeUnit;

        this.retryCount = 0;
    }

    @Override
    public Flowable<?> apply(final Flowable<? extends Throwable> errors) {
        // With maxRetries 3, errors one to three wait the delay and resubscribe, and the fourth is
        // passed on. The count rises before the type check, so a BookingStateException uses up a
        // count too.
        return errors.flatMap(throwable -> {
            // Do not retry on BookingStateErrors
            if (++retryCount <= maxRetries && !(throwable instanceof BookingStateException)) {
                Log.d(TAG, String.format(Locale.getDefault(), "Perform retry %d of a maximum of %d.", retryCount, maxRetries));
                // wait the given duration before the next attempt
                return Flowable.timer(delay, timeUnit);

            } else {
                Log.d(TAG, "Reached maximum number of retries or received BookingStateException, throw error.");
                return Flowable.error(throwable);
            }
        });
    }
}
