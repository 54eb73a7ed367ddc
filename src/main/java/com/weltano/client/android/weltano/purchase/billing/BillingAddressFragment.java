/*
 * Runs the billing address step: it loads the current user, offers the stored address if complete
 * plus a new-address form, and validates or saves the chosen one. The host activity must implement
 * both BillingAddressListener and ShopErrorHandler, which onAttach enforces. onActivityCreated
 * starts loadUser, whose callback fills the adapter; the next button then calls submit, which
 * either accepts a saved address at once, sends a complete new address through updateUser, or
 * reports missing fields. Server rejections are parsed into the address's codes so the adapter can
 * mark the fields. The loaded flag decides whether the reload button repeats the load or the
 * submission.
 */
package com.weltano.client.android.weltano.purchase.billing;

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
import com.weltano.client.android.weltano.user.User;
import com.weltano.client.android.weltano.user.UserApi;

import core.common.android.app.base.network.ConnectionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingAddressFragment extends Fragment {

    /**
     * Host callbacks: showError takes a string resource id, onAddressSaved is called once the
     * chosen address is accepted.
     */
    public interface BillingAddressListener {
        void showError(int errorMsgRes);
        void onAddressSaved();
    }

    /**
     * Set in onActivityCreated from getCurrentUser().getToken() and passed to every UserApi call.
     */
    private String userId;
    private Button reloadButton;
    private TextView noContentText;
    private Button nextButton;
    private ProgressBar loadingBar;
    private RecyclerView addressList;
    /**
     * Becomes true only after a successful user load; from then on the reload button retries
     * submit instead of loadUser.
     */
    private boolean loaded = false;
    private BillingAddressAdapter adapter;
    private ShopErrorHandler shopListener;
    private BillingAddressListener listener;
    private UserApi userService;
    private ConnectionHelper connectionHelper;
    private TextView loadingText;

    private void setupNextButton(ViewGroup root) {
        nextButton = root.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(v -> submit());
    }

    /**
     * Picks the first set flag in a fixed order, so with both an empty street and isCode105 set
     * the street message wins; with no flag set the generic invalid-address message is shown.
     */
    private void showValidationError(BillingAddress address) {
        int errorMsgRes = R.string.shop_error_msg_invalid_address;

        if (address.isCode101()) {
            errorMsgRes = R.string.shop_error_msg_first_name;
        } else if (address.isCode102()) {
            errorMsgRes = R.string.shop_error_msg_last_name;
        } else if (address.isStreetEmpty()) {
            errorMsgRes = R.string.shop_error_msg_street;
        } else if (address.isStreetNoEmpty()) {
            errorMsgRes = R.string.shop_error_msg_street_no;
        } else if (address.isCode104()) {
            errorMsgRes = R.string.shop_error_msg_city;
        } else if (address.isCode105()) {
            errorMsgRes = R.string.shop_error_msg_postcode;
        }

        listener.showError(errorMsgRes);
    }

    /**
     * Parses the error body into the address's codes and redraws so bindErrors marks the fields;
     * failing to read the body is logged and handed to checkConnection.
     */
    private void handleUpdateError(BillingAddress address, Response<User> response) {
        try {
            ResponseBody body = response.errorBody();
            if (body != null) {
                address.parseCodes(body.string());
                adapter.notifyDataSetChanged();
            }
        } catch (IOException e) {
            Log.e("BILLING_ADDRESS", e.getLocalizedMessage(), e);
            shopListener.checkConnection();
        }
    }

    /**
     * Does nothing until onCreateView has found the views; turning loading off hides only the
     * loader and does not bring back the reload button or the no-content text.
     */
    private void setLoading(boolean loading) {
        if (loadingBar != null) {
            if (loading) {
                reloadButton.setVisibility(View.GONE);
                noContentText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                addressList.setVisibility(View.INVISIBLE);
                loadingText.setVisibility(View.VISIBLE);
            } else {
                loadingBar.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                addressList.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * True when exactly one field is missing, which gets a field-specific message; for example
     * three missing fields get the generic missing-fields message instead.
     */
    private boolean isNewAddressType(int missingFields) {
        return missingFields == 1;
    }

    /**
     * The adapter starts empty here; loadUser fills it once the user arrives.
     */
    private void setupRecyclerView(ViewGroup root) {
        addressList = root.findViewById(R.id.shop_billing_addresses);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        addressList.setLayoutManager(layoutManager);
        addressList.setItemAnimator(new DefaultItemAnimator());
        adapter = new BillingAddressAdapter(getContext());
        addressList.setAdapter(adapter);
    }

    private void updateUser(BillingAddress address) {
        setLoading(true);
        User updateUser = address.buildUser();
        userService.updateUser(userId, updateUser).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d("BILLING_ADDRESS", "Success for Update User: " + response.toString());
                // A successful body leaves the loader visible and hands over to onAddressSaved; an
                // empty body only stops loading; an error response stops loading and marks the
                // fields.
                if (response.isSuccessful()) {
                    User responseUser = response.body();
                    if (responseUser != null) {
                        // if customerId is missing, adjust storage
                        if(CognitoAuthManager.getEnduserInstance(getContext()).isCustomerIdMissing()){
                            // Stores the customer id from the updated user only when the auth
                            // manager reports it missing.
                            CognitoAuthManager.getEnduserInstance(getContext()).setCustomerId(responseUser.getCustomerId());
                        }
                        listener.onAddressSaved();
                    } else {
                        setLoading(false);
                    }
                } else {
                    setLoading(false);
                    // Parses the codes first so showValidationError can pick the message from
                    // them.
                    handleUpdateError(address, response);
                    showValidationError(address);
                }
                // Runs after every response, successful or not.
                hideReloadButton();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d("BILLING_ADDRESS", "Failure for Update User: " + t.getMessage());
                setLoading(false);
                showLoadError();
            }
        });
    }

    private void setupReloadButton(ViewGroup root) {
        reloadButton = root.findViewById(R.id.btn_reload);
        // After a successful load the failure came from submitting, so retry that; otherwise retry
        // the load.
        reloadButton.setOnClickListener(v -> {
            if (loaded) {
                submit();
            } else {
                loadUser();
            }
        });
    }

    private void showLoadError() {
        shopListener.checkConnection();
        // the reload layout is shown unless a network connection is available
        if (getContext() != null && NetworkUtils.isNetworkAvailable(getContext())) {
            return;
        }

        // Reached when there is no context or no network: replace list and next button with the
        // reload button and no-content text.
        reloadButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        addressList.setVisibility(View.GONE);
        noContentText.setVisibility(View.VISIBLE);
    }

    private void hideReloadButton() {
        reloadButton.setVisibility(View.GONE);
        noContentText.setVisibility(View.GONE);
    }

    private void loadUser() {
        setLoading(true);
        userService.getUser(userId).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                Log.d("BILLING_ADDRESS", "Success for Get User: " + response.toString());
                setLoading(false);
                if (response.isSuccessful()) {
                    User user = response.body();
                    List<BillingAddress> items = new ArrayList<>();
                    // The saved address is offered only for a non-null user with a complete
                    // billing address, while the NEW entry is always added, so the list holds one
                    // or two items and get(0) always succeeds.
                    if (user != null && user.isBillingAddressComplete()) {
                        items.add(new BillingAddress(BillingAddress.AddressMode.EXISTING, user));
                    }
                    items.add(new BillingAddress(BillingAddress.AddressMode.NEW, null));
                    // select first of the loaded addresses by default
                    items.get(0).setSaveAddress(true);
                    // The first item is preselected before setItems, so the saved address is
                    // chosen when present and the form otherwise.
                    adapter.setItems(items);
                    // Set only on success, so a failed load keeps the reload button pointed at
                    // loadUser.
                    loaded = true;
                    hideReloadButton();
                } else {
                    showLoadError();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Log.d("BILLING_ADDRESS", "Failure for Get User: " + t.getMessage());
                setLoading(false);
                showLoadError();
            }
        });
    }

    private void submit() {
        // With no selected item the tap does nothing.
        BillingAddress address = adapter.getSelectedItem();
        if (address != null) {
            address.clearCodes();

            // A saved address needs no server update; codes are cleared first so earlier field
            // errors do not carry over.
            if (address.getAddressMode() == BillingAddress.AddressMode.EXISTING) {
                listener.onAddressSaved();
            } else if (address.isComplete()) {
                updateUser(address);
            } else {
                int missingFields = address.countMissingFields();
                // Redraws after countMissingFields so the form shows its per-field errors.
                adapter.notifyDataSetChanged();
                if (isNewAddressType(missingFields)) {
                    showValidationError(address);
                } else {
                    listener.showError(R.string.shop_error_msg_missing_fields);
                }
            }
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static BillingAddressFragment newInstance() {
        BillingAddressFragment fragment = new BillingAddressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views and adapter exist here, as onActivityCreated follows onCreateView, so
        // loadUser's callback can fill the list.
        userId = CognitoAuthManager.getEnduserInstance(getContext()).getCurrentUser().getToken();
        userService = new UserApi();
        loaded = false;
        loadUser();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both casts must succeed; either failing is rethrown as a ClassCastException naming
            // the context.
            listener = (BillingAddressListener) context;
            shopListener = (ShopErrorHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAddressSelectedListener AND OnErrorListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_billing_address, container, false);
        setupRecyclerView(root);
        setupNextButton(root);
        setupReloadButton(root);
        // Built from the root, the next button and the context; onStart and onStop start and stop
        // it with the fragment.
        connectionHelper = new ConnectionHelper(root, nextButton, getContext());
        loadingBar = root.findViewById(R.id.pb_address_loading);
        loadingText = root.findViewById(R.id.tv_address_loading);
        noContentText = root.findViewById(R.id.text_no_content);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        connectionHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        connectionHelper.stop();
    }
}
