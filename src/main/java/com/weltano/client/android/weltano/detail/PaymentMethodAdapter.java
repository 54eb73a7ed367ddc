/*
 * Shows each payment method as a row with a localized title and its values joined by commas. The
 * label comes from the shared SearchState instance, keyed by the method's short name, and needs
 * the row's context. The adapter keeps the given list itself without copying, so the count and
 * rows follow that list.
 */
package com.weltano.client.android.weltano.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.TypeTitle;
import com.weltano.client.android.weltano.common.SearchState;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.PaymentMethodViewHolder> {

    private List<TypeTitle> paymentMethods;

    PaymentMethodAdapter(List<TypeTitle> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }


    @Override
    public PaymentMethodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false);
        return new PaymentMethodViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(PaymentMethodViewHolder holder, int position) {
        TypeTitle paymentMethod = paymentMethods.get(position);

        // A null entry returns before any view of the row is set.
        if (paymentMethod == null) return;

        String type = paymentMethod.getShortName();
        String label = SearchState.getInstance().getPaymentLabel(type,
                holder.rootView.getContext());

        // The title is set even when the entry has no values; the values view is then cleared.
        holder.title.setText(label);

        ArrayList<String> values = paymentMethod.getTitles();
        // Null or empty values clear the text, so a recycled row shows no values from an earlier
        // method.
        if (values == null || values.isEmpty()) {
            holder.values.setText("");
            return;
        }

        // A comma and space go only between items; for example the values Cash and Card give Cash,
        // Card.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(values.get(i));
        }

        String textValue = sb.toString();
        holder.values.setText(textValue);

    }

    @Override
    public int getItemCount() {
        return paymentMethods.size();
    }


    class PaymentMethodViewHolder extends RecyclerView.ViewHolder {
        final View rootView;
        final TextView title;
        final TextView values;

        PaymentMethodViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            title = rootView.findViewById(R.id.pm_title);
            values = rootView.findViewById(R.id.pm_values);
        }
    }
}
