package com.weltano.client.android.weltano.purchase.summary;

import com.weltano.client.android.weltano.purchase.http.BookingErrorException;
import com.weltano.client.android.weltano.purchase.http.BookingResult;
import com.weltano.client.android.weltano.purchase.http.BookingStateException;
import com.weltano.client.android.weltano.purchase.http.State;

import io.reactivex.SingleEmitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Maps one poll response to one emission. A non-final result gives BookingErrorException. A
 * declined, payment-error or error state gives BookingStateException. Any other final result is
 * emitted as is. An HTTP error or null body gives UnknownError. Errors of a poll disposed
 * meanwhile are dropped.
 */
class PollCallback implements Callback<BookingResult> {

    final PurchaseSummaryFragment fragment;
    final SingleEmitter emitter;

    PollCallback(PurchaseSummaryFragment fragment, SingleEmitter emitter) {
        this.fragment = fragment;
        this.emitter = emitter;
    }

    @Override
    public void onFailure(Call<BookingResult> call, Throwable t) {
        // A network failure is reported as still pending, using placeholder id -1 and an empty
        // string.
        BookingResult result = new BookingResult(-1, "", State.PAYMENT_PENDING);
        emitter.tryOnError(new BookingErrorException("Payment is still PENDING...", result));
    }

    @Override
    public void onResponse(Call<BookingResult> call, Response<BookingResult> response) {
        BookingResult result = response.body();

        if (response.isSuccessful() && result != null) {
            if (!fragment.isBookingFinal(result)) {
                emitter.tryOnError(new BookingErrorException("Payment is still PENDING...", result));
                return;
            }
            State state = result.getState();
            if (state.isDeclinedOrPaymentError() || state.isError()) {
                emitter.tryOnError(new BookingStateException(state));
            } else {
                emitter.onSuccess(result);
            }
        } else {
            // The fragment has no specific branch for this, so it ends in a connection check.
            emitter.tryOnError(new UnknownError(response.message()));
        }
    }
}
