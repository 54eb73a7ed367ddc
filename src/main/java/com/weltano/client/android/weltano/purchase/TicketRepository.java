/*
 * Refreshes one stored booking from the booking API and keeps the local ticket database in step
 * with the answer. updateTicket fetches the state with the current user's token. It saves a
 * changed state and reports success, or deletes a declined, failed or unreadable booking and
 * reports failure. Database writes run on the io scheduler and are tracked in one
 * CompositeDisposable. dispose() disposes it and sets it to null, which also makes late API
 * answers be dropped.
 */
package com.weltano.client.android.weltano.purchase;

import android.content.Context;
import android.util.Log;

import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.purchase.db.TicketDB;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.BookingApi;
import com.weltano.client.android.weltano.purchase.http.BookingResult;
import com.weltano.client.android.weltano.purchase.http.State;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the booking state at the API and keeps the booking in persistent storage
 */
public class TicketRepository {

    /**
     * Null after dispose(); the API callbacks use that as their signal to stop.
     */
    private CompositeDisposable disposables;
    private BookingApi bookingApi;
    private static final String logTag = TicketRepository.class.getSimpleName();
    private Context context;

    /**
     * Success covers changed states and network failures; failure means the booking was deleted
     * from storage.
     */
    public interface BookingCallback {
        void onBookingSuccess(TicketEntity ticketEntity);
        void onBookingFailure(TicketEntity ticketEntity);
    }

    public TicketRepository(Context context) {
        this.bookingApi = new BookingApi();
        this.context = context;
        this.disposables = new CompositeDisposable();
    }

    private void deleteTicket(TicketEntity ticketEntity) {
        disposables.add(
                Completable.create(emitter -> {
                    // Rows are matched by request id, so the entity's rid must be set.
                    TicketDB.getInstance(context).ticketDao().deleteByRid(ticketEntity.getRid());
                    Log.d(logTag, "TicketEntity deleted from DB!");
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .subscribe());
    }

    public void dispose() {
        // A second call does nothing, since the field is then null.
        if(disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables = null;
        }
    }

    public void saveTicket(TicketEntity ticketEntity) {
        disposables.add(
                Completable.create(emitter -> {
                    // The insert runs on the io scheduler and completion is observed on the main
                    // thread.
                    TicketDB.getInstance(context).ticketDao().insert(ticketEntity);
                    Log.d(logTag, "TicketEntity saved into DB!");
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe());
    }

    public void updateTicket(final TicketEntity ticketEntity, final BookingCallback callback) {
        CognitoAuthManager authManager = CognitoAuthManager.getEnduserInstance(context);
        // The token is read when the request is made and sent together with the car park and
        // request ids.
        String cognitoToken = authManager.getCurrentUser().getToken();

        // Retrofit on Android delivers these callbacks on the main thread.
        bookingApi.getBookingState(cognitoToken, ticketEntity.getCid(), ticketEntity.getRid()).enqueue(new Callback<BookingResult>() {
            @Override
            public void onFailure(Call<BookingResult> call, Throwable t) {
                // An answer after dispose() is dropped: its screen is gone
                if (disposables == null) {
                    return;
                }
                // Connection problems are reported as success
                callback.onBookingSuccess(ticketEntity);
            }

            @Override
            public void onResponse(Call<BookingResult> call, Response<BookingResult> response) {
                if (disposables == null) {
                    return;
                }
                BookingResult result = response.body();

                // An HTTP error or empty body counts as ERROR and goes on to delete and failure.
                if (!response.isSuccessful() || result == null) {
                    ticketEntity.setState(State.ERROR);
                } else {
                    State state = result.getState();
                    // Declined, payment error or error
                    if (state.isDeclinedOrPaymentError() || state.isError()) {
                        // The state is kept on the entity for the caller, then the booking is
                        // deleted below.
                        ticketEntity.setState(state);
                    } else {
                        // A changed state is stored and reported; when the API repeats the stored
                        // state, neither callback runs.
                        if (state != ticketEntity.getState()) {
                            ticketEntity.setState(state);
                            saveTicket(ticketEntity);
                            callback.onBookingSuccess(ticketEntity);
                        }
                        // An unchanged state needs nothing more
                        return;
                    }
                }

                // Reached only for errors, declines and payment errors.
                deleteTicket(ticketEntity);
                callback.onBookingFailure(ticketEntity);
            }
        });
    }
}
