/*
 * Shows the billing address choices as a list of rows and keeps the user's selection and typed
 * input in the BillingAddress items themselves. Each item's AddressMode picks one of two row
 * layouts: a read-only summary of a saved address or an editable new-address form. Tapping a row
 * makes it the only selected item and redraws the list, so the checkboxes and the form's fields
 * follow the saveAddress flag. The form writes each keystroke into its BillingAddress and shows
 * per-field errors from that item's flags. BillingAddressFragment fills the list with setItems and
 * reads the choice back with getSelectedItem.
 */
package com.weltano.client.android.weltano.purchase.billing;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.user.Address;
import com.weltano.client.android.weltano.user.User;

import java.util.ArrayList;
import java.util.List;

public class BillingAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty; setItems swaps in the caller's list itself, so adapter and fragment share the
     * same BillingAddress objects.
     */
    private List<BillingAddress> items;

    BillingAddressAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the mode's ordinal, which onCreateViewHolder turns back into the enum
        // constant with values()[viewType].
        return items.get(position).getAddressMode().ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BillingAddress.AddressMode mode = BillingAddress.AddressMode.values()[viewType];
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View item = layoutInflater.inflate(mode.getLayoutRes(), parent, false);
        // Any mode other than EXISTING gets the new-address form holder.
        if (mode == BillingAddress.AddressMode.EXISTING) {
            return new ExistingAddressViewHolder(item);
        } else {
            return new NewAddressViewHolder(item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BillingAddress address = items.get(position);
        // Uses the holder's view type rather than the item's mode; the two agree because both come
        // from getItemViewType for this position.
        if (holder.getItemViewType() == BillingAddress.AddressMode.EXISTING.ordinal()) {
            bindExistingAddress((ExistingAddressViewHolder) holder, address);
        } else {
            bindNewAddress((NewAddressViewHolder) holder, address);
        }
        // Both row kinds take part in selection through the same row click handler.
        bindItemClick(holder, address);
    }

    private void bindItemClick(RecyclerView.ViewHolder holder, BillingAddress address) {
        // Clears every item's flag and then sets the tapped one, so after a click exactly one item
        // is selected.
        holder.itemView.setOnClickListener(v -> {
            for (BillingAddress item : items) {
                item.setSaveAddress(false);
            }
            address.setSaveAddress(true);
            // Redraws every row, because the old and the new selection both change their checkbox
            // and the form shows or hides its fields.
            notifyDataSetChanged();
        });
    }

    private void bindNewAddress(NewAddressViewHolder holder, BillingAddress address) {
        bindVisibility(address, holder);
        bindTextWatchers(address, holder);
        // The checkbox only mirrors the flag and ignores taps itself, so selection changes only
        // through the row click.
        holder.selector.setChecked(address.isSaveAddress());
        holder.selector.setClickable(false);
        // The flags are refreshed by the fragment through countMissingFields or parseCodes,
        // followed by notifyDataSetChanged, which runs this again.
        bindErrors(holder, address);
    }

    private void bindExistingAddress(ExistingAddressViewHolder holder, BillingAddress address) {
        User user = address.buildUser();
        // Name, street and postcode line are filled only when buildUser returns a user.
        if (user != null) {
            String name = String.format("%s %s", user.getFirstName(), user.getLastName());
            holder.nameView.setText(name);

            Address completeAddress = user.getAddress();
            String street = completeAddress.getStreet();
            holder.streetView.setText(street);

            String postcodeAndCity = String.format("%s %s", completeAddress.getPostcode(), completeAddress.getCity());
            holder.cityView.setText(postcodeAndCity);
        }

        holder.selector.setChecked(address.isSaveAddress());
        holder.selector.setClickable(false);
    }

    private void bindTextWatchers(BillingAddress address, NewAddressViewHolder holder) {
        // Each input forwards its whole current text to the matching BillingAddress setter on
        // every change.
        attachTextWatcher(holder.forenameInput, address::setFirstName);
        attachTextWatcher(holder.lastnameInput, address::setLastName);
        attachTextWatcher(holder.streetInput, address::setStreet);
        attachTextWatcher(holder.streetNoInput, address::setStreetNo);
        attachTextWatcher(holder.cityInput, address::setCity);
        attachTextWatcher(holder.postcodeInput, address::setPostalCode);
    }

    private void bindErrors(NewAddressViewHolder holder, BillingAddress address) {
        // Each field shows its message while its flag is true and has its error cleared otherwise.
        showError(holder.forenameInput, address.isCode101(), R.string.shop_error_msg_first_name);
        showError(holder.lastnameInput, address.isCode102(), R.string.shop_error_msg_last_name);
        showError(holder.streetInput, address.isStreetEmpty(), R.string.shop_error_msg_street);
        showError(holder.streetNoInput, address.isStreetNoEmpty(), R.string.shop_error_msg_street_no);
        showError(holder.cityInput, address.isCode104(), R.string.shop_error_msg_city);
        showError(holder.postcodeInput, address.isCode105(), R.string.shop_error_msg_postcode);
    }

    private void bindVisibility(BillingAddress address, NewAddressViewHolder holder) {
        // entries or labels should only be visible if the current new entry is selected
        int visibility = address.isSaveAddress() ? View.VISIBLE : View.GONE;

        holder.cityInput.setVisibility(visibility);
        holder.forenameInput.setVisibility(visibility);
        holder.lastnameInput.setVisibility(visibility);
        holder.postcodeInput.setVisibility(visibility);
        holder.streetInput.setVisibility(visibility);
        holder.streetNoInput.setVisibility(visibility);

        holder.cityLabel.setVisibility(visibility);
        holder.forenameLabel.setVisibility(visibility);
        holder.lastnameLabel.setVisibility(visibility);
        holder.postcodeLabel.setVisibility(visibility);
        // One label covers street and street number, so there is no separate street-number label
        // to toggle.
        holder.streetLabel.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the first selected item, or null for an empty list or when nothing is selected;
     * submit in the fragment does nothing on null.
     */
    BillingAddress getSelectedItem() {
        for (BillingAddress address : items) {
            if (address.isSaveAddress()) {
                return address;
            }
        }
        return null;
    }

    /**
     * Redraws the whole list because any number of rows may have changed.
     */
    void setItems(List<BillingAddress> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Reads the EditText's full text on each change, so the setter always receives the complete
     * field value, not just the edited part.
     */
    private void attachTextWatcher(EditText editText, AddressTextListener listener) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // update billing address with new value after text changed
                listener.onValueChanged(editText.getText().toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
    }

    private void showError(EditText view, boolean isError, int errorMsgRes) {
        // A null error removes any error shown on the field; the message text is resolved through
        // the context given to the constructor.
        view.setError(isError ? context.getString(errorMsgRes) : null);
    }

    /**
     * Holds the views of a saved-address row, looked up once by id when the row is inflated.
     */
    static class ExistingAddressViewHolder extends RecyclerView.ViewHolder {
        CheckBox selector;
        TextView nameView;
        TextView streetView;
        TextView cityView;

        ExistingAddressViewHolder(View itemView) {
            super(itemView);
            ConstraintLayout area = itemView.findViewById(R.id.billing_address);
            selector = itemView.findViewById(R.id.selector);
            nameView = itemView.findViewById(R.id.billing_name);
            streetView = itemView.findViewById(R.id.billing_street);
            cityView = itemView.findViewById(R.id.billing_city);
        }
    }

    /**
     * Holds the inputs and labels of the new-address form, looked up once by id when the row is
     * inflated.
     */
    static class NewAddressViewHolder extends RecyclerView.ViewHolder {

        CheckBox selector;
        EditText forenameInput;
        EditText lastnameInput;
        EditText streetInput;
        EditText streetNoInput;
        EditText cityInput;
        EditText postcodeInput;
        TextView cityLabel;
        TextView forenameLabel;
        TextView lastnameLabel;
        TextView postcodeLabel;
        TextView streetLabel;

        NewAddressViewHolder(View itemView) {
            super(itemView);
            selector = itemView.findViewById(R.id.selector);
            forenameInput = itemView.findViewById(R.id.billing_forename_input);
            lastnameInput = itemView.findViewById(R.id.billing_lastname_input);
            streetInput = itemView.findViewById(R.id.billing_street_input);
            streetNoInput = itemView.findViewById(R.id.billing_street_no_input);
            cityInput = itemView.findViewById(R.id.billing_city_input);
            postcodeInput = itemView.findViewById(R.id.billing_postcode_input);
            cityLabel = itemView.findViewById(R.id.billing_city_label);
            forenameLabel = itemView.findViewById(R.id.billing_forename_label);
            lastnameLabel = itemView.findViewById(R.id.billing_lastname_label);
            postcodeLabel = itemView.findViewById(R.id.billing_postcode_label);
            streetLabel = itemView.findViewById(R.id.billing_street_and_no_label);
        }
    }

    /**
     * Receives a field's new text; bindTextWatchers supplies BillingAddress setters as method
     * references.
     */
    interface AddressTextListener {
        void onValueChanged(String newValue);
    }
}
