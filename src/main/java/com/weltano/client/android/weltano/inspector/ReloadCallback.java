/*
 * Handles the answer to a reload started from one list row. On a response it turns off the row's
 * loading state. It then either copies the new status into the row's existing result object, or
 * marks that result as a problem and shows an error dialog. Finally it redraws the row's icon,
 * timestamp and reload button from that result. Because the result is the object held in the
 * adapter's list, the change stays when the row is bound again.
 */
package com.weltano.client.android.weltano.inspector;

import android.util.Log;

import com.weltano.client.android.weltano.inspector.http.TicketStatusResponse;
import com.weltano.client.android.weltano.purchase.formatting.DateFormatter;

import base.common.android.app.ui.dialog.DialogUtils;

import retrofit2.Call;
import retrofit2.Response;

class ReloadCallback implements retrofit2.Callback<TicketStatusResponse> {

    final InspectionAdapter adapter;

    final InspectionAdapter.ItemViewHolder holder;

    final String plate;

    final TicketStatusResponse result;

    ReloadCallback(InspectionAdapter adapter,
                   InspectionAdapter.ItemViewHolder holder,
                   String plate, TicketStatusResponse result) {

        this.adapter = adapter;
        this.holder = holder;
        this.plate = plate;
        this.result = result;
    }

    @Override
    public void onFailure(Call<TicketStatusResponse> call, Throwable t) {
        // A failed request leaves the result and the row unchanged apart from bringing back the
        // reload button.
        DialogUtils.showDefaultDialog(adapter.fragmentManager);
        adapter.setLoading(holder.progressBar, holder.reloadButton, false);
    }

    @Override
    public void onResponse(Call<TicketStatusResponse> call, Response<TicketStatusResponse> response) {
        adapter.setLoading(holder.progressBar, holder.reloadButton, false);

        TicketStatusResponse newResult = response.body();
        // A body without a status is handled like a missing body.
        if (newResult != null && newResult.getStatus() != null) {
            // The plate comes from the one queried, not from the response.
            newResult.setLicensePlate(plate);

            Log.d(InspectionAdapter.TAG, newResult.getStatus().toString());
            Log.d(InspectionAdapter.TAG, newResult.getLicensePlate());

            // Fields are copied into the existing object rather than replacing it, since the
            // adapter's list and the row's click listener both hold this reference.
            result.setStatus(newResult.getStatus());
            result.setLicensePlate(newResult.getLicensePlate());
            result.setCheckedAt(new DateFormatter().format(System.currentTimeMillis()));
        } else {
            // The problem status keeps the reload button visible, so the inspector can try again.
            result.setStatus(PaymentStatus.VALIDITY_PROBLEM);
            result.setCheckedAt(new DateFormatter().format(System.currentTimeMillis()));
            DialogUtils.showDefaultDialog(adapter.fragmentManager);
        }

        holder.reloadButton.setVisibility(adapter.visibilityFor(result.getStatus()));
        holder.statusImage.setImageResource(result.getStatus().getImageResource());
        holder.timestampView.setText(result.getCheckedAt());
    }
}
