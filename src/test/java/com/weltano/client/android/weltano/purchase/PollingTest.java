/*
 * Tests how RetryWithDelay, given to retryWhen, re-runs a booking-state poll. polls builds a
 * Single whose every subscription counts itself and takes the next queued outcome, so the counter
 * shows how many polls ran. A pending BookingErrorException is polled again for up to four retries
 * and then passed on, while a BookingStateException ends polling at once.
 */
package com.weltano.client.android.weltano.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weltano.client.android.weltano.purchase.http.BookingErrorException;
import com.weltano.client.android.weltano.purchase.http.BookingResult;
import com.weltano.client.android.weltano.purchase.http.BookingStateException;
import com.weltano.client.android.weltano.purchase.http.RetryWithDelay;
import com.weltano.client.android.weltano.purchase.http.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {

    /** Answers each subscription with the next outcome, as a poll of the booking state would. */
    private static Single<BookingResult> polls(AtomicInteger count, Object... outcomes) {
        // Made once per polls call and shared by all subscriptions, so each retry takes the next
        // outcome rather than the first one again.
        Deque<Object> queue = new ArrayDeque<>(Arrays.asList(outcomes));
        return Single.create(emitter -> {
            count.incrementAndGet();
            Object outcome = queue.poll();
            if (outcome instanceof Throwable) {
                emitter.onError((Throwable) outcome);
            } else {
                emitter.onSuccess((BookingResult) outcome);
            }
        });
    }

    private static BookingErrorException pending() {
        return new BookingErrorException("pending", new BookingResult(0, "", State.PAYMENT_PENDING));
    }

    @Test
    public void pendingAnswersAreAskedAgainUntilAFinalOneComes() {
        AtomicInteger count = new AtomicInteger();
        BookingResult paid = new BookingResult(0, "", State.PAYMENT_APPROVED);
        // Two pending answers are retried and the third poll is paid, so three subscriptions run
        // in all.
        BookingResult result = polls(count, pending(), pending(), paid)
                .retryWhen(new RetryWithDelay(4, 10, TimeUnit.MILLISECONDS)).blockingGet();
        assertEquals(State.PAYMENT_APPROVED, result.getState());
        assertEquals(3, count.get());
    }

    @Test
    public void afterFourRetriesThePendingErrorIsPassedOn() {
        AtomicInteger count = new AtomicInteger();
        try {
            // Six pending answers are queued but only five are taken: the first poll plus four
            // retries, after which the error ends the chain.
            polls(count, pending(), pending(), pending(), pending(), pending(), pending())
                    .retryWhen(new RetryWithDelay(4, 10, TimeUnit.MILLISECONDS)).blockingGet();
            fail();
        } catch (RuntimeException e) {
            // blockingGet rethrows the error wrapped in a RuntimeException, so the test checks its
            // cause.
            assertTrue(e.getCause() instanceof BookingErrorException);
        }
        assertEquals(5, count.get());
    }

    @Test
    public void aFinalFailedStateIsNotRetried() {
        AtomicInteger count = new AtomicInteger();
        try {
            // The declined state is not retried, so the queued pending answer is never taken and
            // the count stays at 1.
            polls(count, new BookingStateException(State.PAYMENT_DECLINED), pending())
                    .retryWhen(new RetryWithDelay(4, 10, TimeUnit.MILLISECONDS)).blockingGet();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof BookingStateException);
        }
        assertEquals(1, count.get());
    }
}
