/*
 * Runs the checkout screen, where the user picks a stored card or enters a new one and then asks
 * the hosting activity to pay. After the view is built, onActivityCreated reads the access token
 * and loads the user. The reply fills the adapter with an existing-card option when a truncated
 * PAN is present, plus a new-card option, and wires the pay button. A stored card calls
 * onPayRequested at once; a new card goes through the adapter's web form, and its pseudo card
 * result is saved with updateUser before onPayRequested fires. Loading, content and error states
 * are switched only by changing view visibilities.
 */
package com.weltano.client.android.weltano.purchase.cc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.auth.CognitoAuthManager;
import com.weltano.client.android.weltano.common.NetworkUtils;
import com.weltano.client.android.weltano.purchase.ShopErrorHandler;
import com.weltano.client.android.weltano.purchase.http.Ticket;
import com.weltano.client.android.weltano.purchase.formatting.PriceFormatter;
import com.weltano.client.android.weltano.user.User;
import com.weltano.client.android.weltano.user.UserApi;

import app.errors.ErrorDialog;

import core.common.android.app.base.network.ConnectionHelper;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckoutFragment extends Fragment {
    /**
     * Argument keys under which newInstance stores the ticket price in cents and its currency
     * string for getFormattedPrice.
     */
    private static final String TICKET_PRICE = "ticket_price";
    private static final String TICKET_CURRENCY = "ticket_currency";
    private static final String TAG = "CHECKOUT";

    private RecyclerView recyclerView;
    private Button payButton;
    private TextView noContentText;
    private CreditCardAdapter creditCardAdapter;
    private CheckoutListener checkoutListener;
    private Disposable disposable;
    private UserApi userService;
    /**
     * Bearer token of the current user, read once in onActivityCreated; both user requests below
     * send it.
     */
    private String accessToken;
    private View dividingLine;
    private ProgressBar progressBar;
    private TextView loadingText;
    private Button reloadButton;
    private String payButtonText;
    private ShopErrorHandler purchaseListener;
    /**
     * Built in onCreateView from the inflated layout and the pay button, then started in onStart
     * and stopped in onStop, so the view must exist before onStart runs.
     */
    private ConnectionHelper paymentFormController;

    /**
     * Only the price in cents and the currency are copied into the arguments, so the fragment
     * keeps no reference to the Ticket itself.
     */
    public static CheckoutFragment newInstance(Ticket ticket) {
        CheckoutFragment fragment = new CheckoutFragment();
        Bundle args = new Bundle();
        args.putInt(TICKET_PRICE, ticket.getDetails().getValueInCents());
        args.putString(TICKET_CURRENCY, ticket.getDetails().getCurrency());
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Sets up a vertical list with a new adapter; the adapter is kept in a field because loadUser
     * fills it and the pay button reads its selection.
     */
    private void setupRecyclerView(ViewGroup views) {
        recyclerView = views.findViewById(R.id.shop_credit_card_options);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        creditCardAdapter = new CreditCardAdapter();
        recyclerView.setAdapter(creditCardAdapter);
    }

    /**
     * Fills the shop_pay format string with the formatted price; with no fragment arguments the
     * price part is an empty string.
     */
    private void updatePayButtonText(Button button) {
        payButtonText =  getString(R.string.shop_pay, getFormattedPrice());
        button.setText(payButtonText);
    }

    /**
     * Saves the card data from the payment form on the backend, then continues the payment.
     * Retrofit gives a null body for non-2xx replies, so both those and transport failures end in
     * showErrorState.
     */
    private void updateUser(User user) {
        setLoading(true);
        userService.updateUser(accessToken, user).enqueue(new Callback<User>() {
            @Override public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, "Success for Update User: " + response.toString());
                setLoading(false);
                User updateUserResponse = response.body();

                if(updateUserResponse != null) {
                    // The returned customer id is stored only when the auth manager reports none,
                    // so an existing id is never overwritten.
                    if(CognitoAuthManager.getEnduserInstance(getContext()).isCustomerIdMissing()) {
                        CognitoAuthManager.getEnduserInstance(getContext()).setCustomerId(updateUserResponse.getCustomerId());
                    }

                    // Payment is requested only after the update is answered, so the backend
                    // already holds the new card.
                    checkoutListener.onPayRequested();
                } else {
                    showErrorState();
                }
            }

            @Override public void onFailure(Call<User> call, Throwable t) {
                setLoading(false);
                Log.d(TAG, "Failure for Update User: " + t.getMessage());
                showErrorState();
            }
        });
    }


    /**
     * True hides the list, pay button and divider with INVISIBLE, which keeps their space, and
     * shows spinner and loading text; false reverses all five. The reload button and no-content
     * text are left untouched.
     */
    private void setLoading(boolean loading) {
        if(loading) {
            recyclerView.setVisibility(View.INVISIBLE);
            payButton.setVisibility(View.INVISIBLE);
            dividingLine.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            dividingLine.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            loadingText.setVisibility(View.INVISIBLE);
        }
    }

    private void setupReloadButton(ViewGroup views) {
        reloadButton = views.findViewById(R.id.btn_reload);

        // Hides the no-content message and fetches again; showContent hides the reload button
        // itself once a fetch succeeds.
        reloadButton.setOnClickListener((view) -> {
            noContentText.setVisibility(View.GONE);
            loadUser();
        });
    }

    /**
     * A missing price key reads as 0 and a missing currency as an empty string. For example, 1250
     * and "EUR" are passed unchanged to PriceFormatter, which decides how cents become text.
     */
    private String getFormattedPrice() {
        Bundle args = getArguments();
        String formattedPrice = "";
        if (args != null) {
            int price = args.getInt(TICKET_PRICE);
            String currency = args.getString(TICKET_CURRENCY, "");
            PriceFormatter priceFormatter = new PriceFormatter();
            formattedPrice = priceFormatter.formatPrice(price, currency).toString();
        }

        return formattedPrice;
    }

    /**
     * Load available credit card data (user's existing and new credit card)
     */
    private void loadUser() {
        // Hides the content while the request runs; both callbacks undo this before choosing
        // content or the error state.
        setLoading(true);
        userService.getUser(accessToken).enqueue(new Callback<User>() {
            @Override public void onResponse(Call<User> call, Response<User> response) {
                Log.d(TAG, "Success for Get User: " + response.toString());
                setLoading(false);
                // Only 2xx replies build options; anything else goes to the error state.
                if(response.isSuccessful()){
                    User user = response.body();

                    // The stored-card option is added first, and only for a non-empty truncated
                    // PAN; the new-card option is always added last, so the list has one or two
                    // entries.
                    List<CreditCardOption> creditCardOptions = new ArrayList<>();
                    if (user != null) {
                        String allowedTruncatedCardPan = user.getTruncatedCardPan();

                        boolean hasCreditCardData = allowedTruncatedCardPan != null && !allowedTruncatedCardPan.isEmpty();
                        if (hasCreditCardData) {
                            CreditCardOption existingOption = new CreditCardOption(CreditCardOption.CreditCardOptionType.EXISTING, allowedTruncatedCardPan);
                            creditCardOptions.add(existingOption);
                        }
                    }

                    creditCardOptions.add(new CreditCardOption(CreditCardOption.CreditCardOptionType.NEW, null));
                    // Preselects index 0: the stored card when there is one, otherwise the
                    // new-card option, whose form the adapter then shows at once.
                    creditCardOptions.get(0).setSelected(true);

                    creditCardAdapter.setCreditCardOptions(creditCardOptions);
                    // The form listener and pay click are wired only after a successful load, so
                    // pay clicks before that do nothing.
                    setupPseudoCardListener();
                    setupPayButton();
                    showContent();
                } else {
                    showErrorState();
                }

            }

            @Override public void onFailure(Call<User> call, Throwable t) {
                Log.d(TAG, "Failure for Get User: " + t.getMessage());
                setLoading(false);
                showErrorState();
            }
        });
    }

    /**
     * Lets the host check the connection, then shows the no-content text and reload button only
     * when no network is available. With network present the views stay as setLoading(false) left
     * them, so a server error keeps the list and pay button visible.
     */
    private void showErrorState() {
        purchaseListener.checkConnection();
        boolean connected = NetworkUtils.isNetworkAvailable(getContext());

        if(!connected) {
            recyclerView.setVisibility(View.GONE);
            noContentText.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.GONE);
        }
    }

    private void setupPayButton() {
        // The selection is read at click time. A stored card needs no form, so payment is
        // requested at once; for a new card the form's pay script runs, and the flow resumes only
        // when the adapter reports back through the listener from setupPseudoCardListener.
        payButton.setOnClickListener((view) -> {
            CreditCardOption optionToPay = creditCardAdapter.getSelectedCreditCardItem();

            boolean isExistingCard = optionToPay.getType() == CreditCardOption.CreditCardOptionType.EXISTING;
            if (isExistingCard) {
                checkoutListener.onPayRequested();
            } else {
                boolean request = creditCardAdapter.requestPseudoCard(optionToPay);
                Log.d(TAG, "Request sent: " + request);
            }
        });
    }

    private void setupPseudoCardListener() {
        creditCardAdapter.setOnPseudoCardListener(new CreditCardAdapter.PseudoCardListener() {
            // Builds a user holding only the truncated and pseudo card PAN from the form reply and
            // sends it with updateUser.
            @Override
            public void onPseudoCardReceived(PayoneResponse payResponse) {
                Log.d(TAG, "Update User AND Create Booking!");
                User.Builder userBuilder = new User.Builder();
                userBuilder.setTruncatedCardPan(payResponse.getTruncatedCardPan());
                userBuilder.setPseudoCardPan(payResponse.getPseudoCardPan());

                User user = userBuilder.build();
                updateUser(user);
            }

            @Override
            public void onPseudoCardError(String errorMessage) {
                Log.d(TAG, "There was a PayOne error!");
                // The form reports a missing field with the literal "FORM INCOMPLETE", which is
                // swapped for a localized message; any other text is shown as sent.
                String displayedErrorMessage = "FORM INCOMPLETE".equals(errorMessage) ? getString(R.string.error_form_incomplete) : errorMessage;
                ErrorDialog errorDialog = new ErrorDialog(getContext(), displayedErrorMessage);
                errorDialog.show();
            }

            // A failed page load in the form is handled like a failed request.
            @Override
            public void onPseudoCardFailed(int errorCode) {
                showErrorState();
            }
        });
    }


    /**
     * Undoes the error state from showErrorState and shows the list and pay button.
     */
    private void showContent() {
        reloadButton.setVisibility(View.GONE);
        payButton.setVisibility(View.VISIBLE);
        noContentText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after onCreateView, so the views that setLoading changes already exist when loadUser
     * starts.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accessToken = CognitoAuthManager.getEnduserInstance(getContext()).getCurrentUser().getToken();
        userService = new UserApi();
        loadUser();
    }

    /**
     * The host context must implement both CheckoutListener and ShopErrorHandler; if either cast
     * fails, it is rethrown as a ClassCastException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            checkoutListener = (CheckoutListener) context;
            purchaseListener = (ShopErrorHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnErrorListener");
        }
    }

    /**
     * The pay button is looked up before updatePayButtonText and ConnectionHelper use it; the
     * divider, spinner and loading text are found here for setLoading.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup views = (ViewGroup) inflater.inflate(R.layout.fragment_checkout, container, false);
        setupRecyclerView(views);
        payButton = views.findViewById(R.id.btn_pay);
        noContentText =  views.findViewById(R.id.text_no_content);
        setupReloadButton(views);
        updatePayButtonText(payButton);
        dividingLine = views.findViewById(R.id.dividing_line);
        progressBar = views.findViewById(R.id.pb_loading);
        loadingText = views.findViewById(R.id.tv_loading);
        paymentFormController = new ConnectionHelper(views, payButton, getContext());


        return views;
    }

    /**
     * Disposes the held subscription if it is still active and clears the field before detaching.
     */
    @Override
    public void onDetach() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        super.onDetach();
    }

    @Override
    public void onStart(){
        super.onStart();
        paymentFormController.start();
    }
    @Override
    public void onStop(){
        super.onStop();
        paymentFormController.stop();
    }

    /**
     * Implemented by the host. onPayRequested is called once card data is ready: straight from the
     * pay button for a stored card, or after updateUser succeeds for a new one.
     */
    public interface CheckoutListener {
        void onPayRequested();
    }
}
