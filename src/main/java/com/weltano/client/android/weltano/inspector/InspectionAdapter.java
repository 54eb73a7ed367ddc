/*
 * Shows the list of license plate checks. Each row has the plate, a status icon, the check time
 * and a reload button. The adapter holds the same list the owning screen adds to, so new rows
 * appear once that screen notifies it. Tapping reload hides the button behind a progress bar and
 * asks the inspection client for the plate's status again. ReloadCallback then updates that row's
 * result in place and redraws the row, using setLoading, visibilityFor and fragmentManager from
 * here.
 */
package com.weltano.client.android.weltano.inspector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.inspector.http.TicketStatusResponse;

import shared.core.app.mobile.base.inspection.InspectionClient;

import java.util.List;

public class InspectionAdapter extends RecyclerView.Adapter<InspectionAdapter.ItemViewHolder> {

    /**
     * Package-visible so ReloadCallback logs under the same tag.
     */
    static final String TAG = InspectionAdapter.class.getSimpleName();

    private List<TicketStatusResponse> items;

    private Context context;

    private InspectionClient inspectionClient;

    /**
     * Package-visible so ReloadCallback can show its error dialog through it.
     */
    FragmentManager fragmentManager;

    InspectionAdapter(List<TicketStatusResponse> items,
                      Context context, FragmentManager fragmentManager) {
        this.items = items;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.inspectionClient = new InspectionClient(context);
    }

    /**
     * Only pending and problem statuses can be retried. INVISIBLE rather than GONE keeps the
     * button's space in the row layout.
     */
    final int visibilityFor(PaymentStatus status) {
        return status.isReloadable() ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Swaps the progress bar and the reload button so that exactly one of them is visible.
     */
    final void setLoading(ProgressBar progressBar, ImageButton reloadButton, boolean loading) {
        if (loading) {
            // Activate progessbar, deactive button
            progressBar.setVisibility(View.VISIBLE);
            reloadButton.setVisibility(View.INVISIBLE);
        } else {
            // Deactivate progressbar, activate button
            progressBar.setVisibility(View.INVISIBLE);
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        TicketStatusResponse result = items.get(position);
        // A row without a status sets none of its views, so it keeps whatever the reused holder
        // last displayed, and only an error toast is shown.
        if (result.getStatus() != null) {
            holder.headerView.setText(result.getLicensePlate());
            holder.statusImage.setImageResource(result.getStatus().getImageResource());
            holder.reloadButton.setVisibility(visibilityFor(result.getStatus()));
            holder.timestampView.setText(result.getCheckedAt());
        } else {
            Toast.makeText(context, R.string.error_msg_wrong_response, Toast.LENGTH_LONG).show();
        }

        // The listener is replaced on every bind, so a reused holder reloads the result now bound
        // to it, not one from an earlier position.
        holder.reloadButton.setOnClickListener(v -> {
            setLoading(holder.progressBar, holder.reloadButton, true); // hide reload button

            // The reload queries the same plate as the first check.
            final String plate = result.getLicensePlate();
            // The callback gets the holder and the result object so it can update both when the
            // request returns.
            inspectionClient.requestStatus(plate, new ReloadCallback(this, holder, plate, result));
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inspector_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView headerView;

        ImageButton reloadButton;

        ImageView statusImage;

        ProgressBar progressBar;

        TextView timestampView;

        ItemViewHolder(View view) {
            super(view);

            headerView = view.findViewById(R.id.markHeader);
            reloadButton = view.findViewById(R.id.reloadButton);
            statusImage = view.findViewById(R.id.statusView);
            progressBar = view.findViewById(R.id.progress);
            timestampView = view.findViewById(R.id.timestampView);
        }
    }
}
