/*
 * Shows a summary of one ticket before purchase and then runs the booking for it. The host
 * activity must implement PurchaseListener and ShopErrorHandler, which onAttach enforces.
 * onCreateView binds the ticket and the views. onActivityCreated then reads the user token,
 * carpark id and booking request, and loads the user so the buy button can be wired. A click leads
 * through the EULA and policy dialogs to createBooking. A final response goes to
 * handleBookingResult, while a pending or failed request is polled through PollCallback with
 * retries. Outcomes reach the host as onProcessingEnded and, where a result exists,
 * onBookingCreated. onDetach disposes any poll still running.
 */
package com.weltano.client.android.weltano.purchase.summary;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.common.NetworkUtils;
import com.weltano.client.android.weltano.purchase.contract.ContractDialog;
import com.weltano.client.android.weltano.purchase.db.TicketEntity;
import com.weltano.client.android.weltano.purchase.http.BookingApi;
import com.weltano.client.android.weltano.purchase.http.BookingErrorException;
import com.weltano.client.android.weltano.purchase.http.BookingRequest;
import com.weltano.client.android.weltano.purchase.http.BookingResult;
import com.weltano.client.android.weltano.purchase.http.BookingStateException;
import com.weltano.client.android.weltano.purchase.http.RetryWithDelay;
import com.weltano.client.android.weltano.purchase.http.State;
import com.weltano.client.android.weltano.purchase.http.Ticket;
import com.weltano.client.android.weltano.purchase.ShopErrorHandler;
import com.weltano.client.android.weltano.purchase.formatting.DateFormatter;
import com.weltano.client.android.weltano.purchase.formatting.PriceFormatter;
import com.weltano.client.android.weltano.user.User;
import com.weltano.client.android.weltano.user.UserApi;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseSummaryFragment extends Fragment {

    /**
     * onProcessingStarted and onProcessingEnded bracket a booking attempt. onBookingCreated
     * receives the request id of the BookingRequest as the booking id, together with the result
     * and the user loaded by loadUser.
     */
    public interface PurchaseListener {
        void onBookingCreated(String bookingId, BookingResult result, User currentUser);
        void onProcessingStarted();
        void onProcessingEnded();
    }

    private String userId;
    private BookingApi api;
    private UserApi userApi;
    private BookingRequest bookingRequest;
    private String carparkId;

    private ShopErrorHandler paymentListener;
    private PurchaseListener listener;

    /**
     * Holds at most one poll. pollBookingState disposes the previous poll before starting a new
     * one, and onDetach disposes whatever is left.
     */
    private Disposable pollSubscription;

    //UI
    private ProgressBar progressBar;
    private TextView loadingText;
    private Button buyButton;

    /**
     * Puts the ticket and the request into the fragment arguments as Serializable. The carpark id
     * is stored as a string, and the summary ticket's price in cents and its currency go in as an
     * int and a string.
     */
    public static PurchaseSummaryFragment newInstance(
            TicketEntity ticket,
            String carparkId,
            BookingRequest bookingRequest,
            Ticket summaryTicket
    ) {
        PurchaseSummaryFragment fragment = new PurchaseSummaryFragment();
        Bundle args = new Bundle();

        args.putSerializable("summary_ticket", ticket);
        args.putString("carpark_id", carparkId);
        args.putSerializable("booking_request", bookingRequest);
        args.putInt("ticket_price", summaryTicket.getDetails().getValueInCents());
        args.putString("ticket_currency", summaryTicket.getDetails().getCurrency());

        fragment.setArguments(args);

        return fragment;
    }

    private void showPurchaseInfo(ViewGroup v, TicketEntity ticket) {
        TextView info = v.findViewById(R.id.info);
        String licensePlate = ticket.getLicensePlate();
        String name = ticket.getName();
        // The name and licence plate are filled into the purchase_info format string, and the
        // result is parsed as HTML, so markup in the resource is rendered.
        String infoText = getString(R.string.purchase_info, name, licensePlate);
        info.setText(Html.fromHtml(infoText));
    }

    /**
     * Handles only results that isBookingFinal accepted in createBooking. A declined payment shows
     * a message, and PAYMENT_ERROR goes through showError, which itself calls onProcessingEnded.
     * Every other final state is passed on as a created booking.
     */
    private void handleBookingResult(BookingResult result, User user) {
        if (result.getState() == State.PAYMENT_DECLINED) {
            paymentListener.showErrorMessage(R.string.shop_payment_declined);
            listener.onProcessingEnded();
        } else if (result.getState() == State.PAYMENT_ERROR) {
            showError();
        } else {
            listener.onProcessingEnded();
            listener.onBookingCreated(bookingRequest.getRequestId(), result, user);
        }
    }

    private void showContract(ContractDialog.ContractType type, ContractDialog.ContractListener listener) {
        ContractDialog contractDialog = ContractDialog.newInstance(type,
                getString(R.string.shop_buy_now), listener);

        FragmentManager fragmentManager = getFragmentManager();

        // The dialog is shown only while a fragment manager is available.
        if (fragmentManager != null) {
            contractDialog.show(fragmentManager, ContractDialog.TAG);
        }
    }

    private void createBooking(User user) {
        // Loading stays visible when polling follows, and the poll's subscriber hides it again.
        showLoading(true);
        listener.onProcessingStarted();
        Call<BookingResult> bookingCall = api.createBooking(userId, carparkId, bookingRequest);
        bookingCall.enqueue(new Callback<BookingResult>() {
            @Override
            public void onResponse(Call<BookingResult> call, Response<BookingResult> response) {
                Log.d("SUMMARY_BEFORE_PURCHASE", "Success for Create Booking: " + response.toString());
                if (response.isSuccessful()) {
                    BookingResult bookingResult = response.body();
                    // A null body counts as not final here, so a successful response without a
                    // body leads to polling instead of to handleBookingResult.
                    if (isBookingFinal(bookingResult)) {
                        showLoading(false);
                        Log.d("SUMMARY_BEFORE_PURCHASE", "Result for Create Booking: " + bookingResult.getBid());
                        handleBookingResult(bookingResult, user);
                    } else {
                        pollBookingState(user);
                    }
                } else {
                    if (response.errorBody() != null) {
                        // The error body is read as a BookingResult; a body that is no JSON, such
                        // as a gateway's page, counts as none. Only state ERROR with error code 6
                        // starts polling, and the error is still shown afterwards.
                        Gson parser = new Gson();
                        BookingResult errorBookingResult = null;
                        try {
                            errorBookingResult = parser.fromJson(response.errorBody().charStream(), BookingResult.class);
                        } catch (JsonParseException e) {
                            // no booking result in the body
                        }
                        if (errorBookingResult != null && errorBookingResult.getState() == State.ERROR && errorBookingResult.getErrorcode() == 6) {
                            pollBookingState(user);
                        }
                    }

                    // This runs on every unsuccessful response, including the error-code-6 case
                    // that has already started a poll. That poll can later report the booking on
                    // its own.
                    showLoading(false);
                    showError();
                }
            }

            @Override
            public void onFailure(Call<BookingResult> call, Throwable t) {
                showLoading(false);
                Log.d("SUMMARY_BEFORE_PURCHASE", String.format("Failure for Create Booking: %s", t.getMessage()));
                showError();
                // A transport failure does not tell whether the server created the booking, so the
                // state is polled even though the error is already shown.
                pollBookingState(user);
            }
        });
    }

    /**
     * Leaving the loading state also re-enables the buy button, which undoes the disable done by
     * the click in bindBuyButton.
     */
    private void showLoading(boolean isLoading) {
        if (isLoading) {
            buyButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Package-private because PollCallback calls it to decide whether a poll response ends the
     * wait. It returns false for null.
     */
    boolean isBookingFinal(BookingResult result) {
        return (result != null && result.getState().isFinal());
    }

    private void bindTicketDetails(ViewGroup v, TicketEntity ticket) {
        String ticketType = ticket.getName();
        String licensePlate = ticket.getLicensePlate();

        int priceInCents = ticket.getValueInCents();
        String currency = ticket.getCurrency();

        // The timestamps are seconds and the formatter takes milliseconds. The long literal keeps
        // the product in long arithmetic, so a seconds value of 1,600,000,000 becomes
        // 1,600,000,000,000 even if it arrives as an int.
        long validFrom = ticket.getTimestampStart() * 1000L;
        long validTo = ticket.getTimestampEnd() * 1000L;

        TextView ticketName = v.findViewById(R.id.tv_ticket_name);
        TextView ticketPrice = v.findViewById(R.id.tv_ticket_price);
        TextView ticketValidityStart = v.findViewById(R.id.tv_ticket_validity_start);
        TextView ticketValidityEnd = v.findViewById(R.id.tv_ticket_validity_end);
        TextView ticketLicensePlate = v.findViewById(R.id.tv_ticket_license_plate);

        PriceFormatter priceFormatter = new PriceFormatter();
        DateFormatter dateFormatter = new DateFormatter();

        ticketName.setText(ticketType);
        ticketPrice.setText(priceFormatter.formatPrice(priceInCents, currency));
        ticketLicensePlate.setText(licensePlate);
        ticketValidityStart.setText(dateFormatter.format(validFrom));
        ticketValidityEnd.setText(dateFormatter.format(validTo));
    }

    private void bindBuyButton(User user) {
        buyButton.setOnClickListener(view -> {
            // Disabling the button at once stops a second tap from opening another dialog. Closing
            // either contract dialog turns the button back on.
            buyButton.setEnabled(false);
            showEulaContract(user);
        });
    }

    private void pollBookingState(User user) {
        // Each subscription makes one getBookingState call, and PollCallback turns the response
        // into exactly one emission. Retrying is configured through RetryWithDelay with 4 and 1000
        // ms. A poll still running from an earlier attempt is disposed first.
        if (pollSubscription != null) {
            pollSubscription.dispose();
        }
        pollSubscription = Single.<BookingResult>create(emitter -> {
            Call<BookingResult> poll = api.getBookingState(
                    userId,
                    carparkId,
                    bookingRequest.getRequestId()
            );

            poll.enqueue(new PollCallback(this, emitter));
        }).retryWhen(new RetryWithDelay(4, 1000, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookingResult -> {
                    // Polling succeeds only with a final state that is neither declined, payment
                    // error nor error, so it is reported directly without handleBookingResult.
                    showLoading(false);
                    Log.d("SUMMARY_BEFORE_PURCHASE", "Result for Poll BookingState: " + bookingResult.getState());
                    listener.onProcessingEnded();
                    listener.onBookingCreated(bookingRequest.getRequestId(), bookingResult, user);
                }, throwable -> {
                    showLoading(false);
                    Log.d("SUMMARY_BEFORE_PURCHASE", "Failure for Poll BookingState: " + throwable.getMessage());
                    listener.onProcessingEnded();
                    // When polling ends on a BookingErrorException, the still-pending result is
                    // reported as a created booking. This includes the placeholder result that
                    // PollCallback builds for a failed call.
                    if (throwable instanceof BookingErrorException) {
                        BookingResult result = ((BookingErrorException) throwable).getBookingResult();
                        listener.onBookingCreated(bookingRequest.getRequestId(), result, user);
                    } else if (throwable instanceof BookingStateException) {
                        // Only a declined payment gets its own message. Payment errors, error
                        // states and any other throwable ask the host to check the connection.
                        if (((BookingStateException) throwable).getState() == State.PAYMENT_DECLINED) {
                            paymentListener.showErrorMessage(R.string.shop_payment_declined);
                        } else {
                            paymentListener.checkConnection();
                        }
                    } else {
                        paymentListener.checkConnection();
                    }
                });
    }

    /**
     * The contracts are chained: accepting the EULA opens the policy dialog, and accepting the
     * policy starts createBooking. Closing either dialog aborts the chain and re-enables the buy
     * button.
     */
    private void showEulaContract(User user) {
        showContract(ContractDialog.ContractType.EULA, new ContractDialog.ContractListener() {
            @Override
            public void onAccept() {
                showPolicyContract(user);
            }

            @Override
            public void onClose() {
                buyButton.setEnabled(true);
            }
        });
    }

    private void showPolicyContract(User user) {
        showContract(ContractDialog.ContractType.POLICY, new ContractDialog.ContractListener() {

            @Override
            public void onAccept() {
                Log.d("SUMMARY_BEFORE_PURCHASE", "Create Booking!");
                createBooking(user);
            }

            @Override
            public void onClose() {
                buyButton.setEnabled(true);
            }
        });
    }

    /**
     * Returns null when there are no arguments or the ticket key is absent.
     */
    private TicketEntity getSummaryTicket() {
        Bundle arguments = getArguments();

        if (arguments == null) {
            return null;
        }

        if (arguments.containsKey("summary_ticket")) {
            return (TicketEntity) arguments.getSerializable("summary_ticket");
        } else {
            return null;
        }
    }

    /**
     * The buy button gets its click listener only after a successful user response. Until then,
     * and after a failure, tapping it does nothing.
     */
    private void loadUser() {
        showLoading(true);

        Call<User> user = userApi.getUser(userId);
        user.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d("SUMMARY_BEFORE_PURCHASE", "Success for Get User: " + response.toString());
                showLoading(false);
                if (response.isSuccessful()) {
                    User currentUser = response.body();
                    bindBuyButton(currentUser);
                } else {
                    showError();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d("SUMMARY_BEFORE_PURCHASE", "Failure for Get User: " + t.getMessage());
                showLoading(false);
                showError();
            }
        });
    }

    /**
     * With the network available the buy button stays, so the user can try again. Without a
     * network it is removed from the layout.
     */
    private void showError() {
        listener.onProcessingEnded();
        paymentListener.checkConnection();
        if (NetworkUtils.isNetworkAvailable(getContext())) return;
        buyButton.setVisibility(View.GONE);
    }

    /**
     * This runs after onCreateView, so buyButton, progressBar and loadingText are already bound
     * when loadUser calls showLoading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        CognitoAuthManager cognitoAuthManager = CognitoAuthManager.getEnduserInstance(getContext());
        // The token of the signed-in user serves as the user id in every user and booking request.
        userId = cognitoAuthManager.getCurrentUser().getToken();

        userApi = new UserApi();
        api = new BookingApi();

        Bundle arguments = getArguments();
        if (arguments != null) {
            carparkId = arguments.getString("carpark_id");
            bookingRequest =  (BookingRequest) arguments.getSerializable("booking_request");
        }

        loadUser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed. If the host lacks either interface, a ClassCastException is
            // thrown while the fragment attaches.
            listener = (PurchaseListener) context;
            paymentListener = (ShopErrorHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnBookingCreatedListener AND OnErrorListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_purchase_summary, container, false);

        TicketEntity ticket =  getSummaryTicket();

        showPurchaseInfo(v, ticket);
        bindTicketDetails(v, ticket);

        // These views are assigned here, after the ticket is bound. showLoading and the click
        // handlers depend on them.
        buyButton = v.findViewById(R.id.btn_buy_now);
        progressBar = v.findViewById(R.id.pb_loading);
        loadingText = v.findViewById(R.id.tv_loading);

        return v;
    }

    @Override
    public void onDetach() {
        // Disposing here stops the poll's subscriber from touching the views and the host after
        // the fragment has detached.
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
        super.onDetach();
    }

}
