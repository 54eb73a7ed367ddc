/*
 * Tests how PollCallback turns the outcome of a booking call into the end of one poll. poll builds
 * the callback from a new PurchaseSummaryFragment and the emitter of a Single, then subscribes a
 * TestObserver at once. The answer lambda therefore runs during subscription, and its result is
 * already recorded when poll returns. A paid result is emitted, pending gives a
 * BookingErrorException, declined and ERROR give a BookingStateException, and an HTTP error gives
 * UnknownError.
 */
package com.weltano.client.android.weltano.purchase.summary;

import static org.junit.Assert.assertEquals;

import com.weltano.client.android.weltano.purchase.http.BookingErrorException;
import com.weltano.client.android.weltano.purchase.http.BookingResult;
import com.weltano.client.android.weltano.purchase.http.BookingStateException;
import com.weltano.client.android.weltano.purchase.http.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.io.IOException;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PollCallbackTest {

    /** What one poll, answered as the given callback call, emits. */
    private static TestObserver<Object> poll(Consumer<PollCallback> answer) {
        // The fragment is only constructed and is never attached to an activity.
        PurchaseSummaryFragment fragment = new PurchaseSummaryFragment();
        return Single.create(emitter -> answer.accept(new PollCallback(fragment, emitter))).test();
    }

    private static TestObserver<Object> answered(Response<BookingResult> response) {
        return poll(callback -> callback.onResponse(null, response));
    }

    @Test
    public void eachAnsweredStateEndsThePollItsOwnWay() {
        BookingResult paid = new BookingResult(0, "", State.PAYMENT_PAID);
        answered(Response.success(paid)).assertValue(paid);
        answered(Response.success(new BookingResult(0, "", State.PAYMENT_PENDING)))
                .assertError(BookingErrorException.class);
        answered(Response.success(new BookingResult(0, "", State.PAYMENT_DECLINED)))
                .assertError(e -> ((BookingStateException) e).getState() == State.PAYMENT_DECLINED);
        answered(Response.success(new BookingResult(0, "", State.ERROR))).assertError(BookingStateException.class);
        // A response that is not successful ends the poll with UnknownError, a java.lang Error,
        // and not with a booking exception.
        answered(Response.error(500, ResponseBody.create(MediaType.get("text/plain"), "down")))
                .assertError(UnknownError.class);
    }

    @Test
    public void aFailedCallCountsAsStillPending() {
        // A network failure is not a final answer. It becomes the same pending error that polling
        // retries, carrying a PAYMENT_PENDING result with error code -1 instead of the 0 the other
        // tests build.
        TestObserver<Object> observer = poll(callback -> callback.onFailure(null, new IOException()));
        observer.assertError(BookingErrorException.class);
        BookingErrorException error = (BookingErrorException) observer.errors().get(0);
        assertEquals(State.PAYMENT_PENDING, error.getBookingResult().getState());
        assertEquals(-1, error.getBookingResult().getErrorcode());
    }
}
