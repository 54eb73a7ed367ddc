/*
 * Shows one sorted tab of carparks. It owns a CarparkAdapter built with the sort order from its
 * arguments and listens to TileManager and SearchState, so loads, unloads, payment flag changes
 * and duration changes reach the adapter. After loads, tile changes and flag changes it updates a
 * single notification view that also acts as the list's empty view. Listeners are added in
 * onActivityCreated once the adapter exists, and removed in onDestroyView before the adapter is
 * dropped.
 */
package app.carpark.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.Carpark;
import com.weltano.client.android.weltano.common.CarparkLoader;
import com.weltano.client.android.weltano.common.Logger;
import com.weltano.client.android.weltano.common.SearchState;
import com.weltano.client.android.weltano.common.TileManager;
import com.weltano.client.android.weltano.detail.Detail;

import java.util.ArrayList;

public class CarparkListFragment extends Fragment implements SearchState.FilterListener, TileManager.TileListener {

    public static final String logTag = CarparkListFragment.class.getSimpleName();
    private TextView emptyText;
    private CarparkAdapter adapter;

    /**
     * Stores the order under "sorting_priority", which onActivityCreated reads back to build the
     * adapter and the load callbacks print to the log.
     */
    public static CarparkListFragment newInstance(SortComparator.SortOrder priority) {
        CarparkListFragment fragment = new CarparkListFragment();

        Bundle info = new Bundle();
        info.putSerializable("sorting_priority", priority);
        fragment.setArguments(info);
        return fragment;
    }

    /**
     * Clears the view only if it shows exactly this message, so each condition removes its own
     * text and leaves another condition's message in place.
     */
    private void hideMessage(String message) {
        if (!emptyText.getText().equals(message)) { return; }
        emptyText.setText("");
        emptyText.setVisibility(View.GONE);
    }

    /**
     * Returns early when this message is already shown.
     */
    private void showMessage(String message) {
        if (emptyText.getText().equals(message)) { return; }
        emptyText.setText(message);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * A zoom below ZOOM_DISTRICT shows its message and stops there. Otherwise, valid tiles with no
     * content show no-coverage, and valid tiles with content but no matching rows show no-match.
     * Shown rows clear the no-match and zoom messages, and tiles holding items clear the
     * no-coverage and zoom messages.
     */
    private void updateEmptyState() {
        boolean zoomTooLow = SearchState.getInstance().getZoom() < SearchState.ZOOM_DISTRICT;

        boolean tilesValid = TileManager.getInstance().allTilesValid();
        boolean tilesValidEmpty = tilesValid && TileManager.getInstance().isEmpty();
        boolean hasItems = adapter.getCount() != 0;

        if (zoomTooLow) {
            showMessage(getString(R.string.zoom_too_low_list));
            return;
        }

        // tilesValidEmpty already includes tilesValid.
        if (tilesValid && tilesValidEmpty) {
            showMessage(getString(R.string.no_coverage));
        }

        if (tilesValid && !tilesValidEmpty && !hasItems) {
            showMessage(getString(R.string.no_match));
        }

        if (hasItems) {
            hideMessage(getString(R.string.no_match));
            hideMessage(getString(R.string.zoom_too_low_list));
        }

        if (TileManager.getInstance().hasItems()) {
            hideMessage(getString(R.string.no_coverage));
            hideMessage(getString(R.string.zoom_too_low_list));
        }
    }

    @Override
    public void onTileError(CarparkLoader.LoadError reason){
        /* noop */
    }

    @Override
    public void onItemsUnloaded(ArrayList<Carpark> carparks) {
        // Unlike onItemsLoaded, this callback leaves the empty state unchanged.
        Logger.log(logTag, "++++ onUnloaded(): "+getArguments().get("sorting_priority")+" "+carparks.size());

        for (Carpark carpark : carparks) {
            adapter.removeCarpark(carpark);
        }
    }

    @Override
    public void onPaymentFlagsChanged() {
        adapter.refreshAvailability();
        updateEmptyState();
    }

    @Override
    public void onItemsLoaded(ArrayList<Carpark> carparks) {
        Logger.log(logTag, "++++ onLoaded(): "+getArguments().get("sorting_priority")+" "+carparks.size());

        for (Carpark carpark : carparks) {
            adapter.addCarpark(carpark);
        }

        updateEmptyState();
    }

    @Override
    public void onTilesChanged() {
        updateEmptyState();
    }

    @Override
    public void onDurationChanged() {
        // Re-sorts because price order depends on the duration. It notifies even when the order
        // stays the same, so rows bind their prices again.
        adapter.sortActive();
        adapter.notifyDataSetChanged();
    }

    // Fragment Management

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SearchState.getInstance().setVisible(false);

        ListView mList = getView().findViewById(R.id.list);

        // Hook up on click event
        mList.setOnItemClickListener((adapterView, view, position, itemId) -> {
            Intent intent = new Intent(getActivity(), Detail.class);

            intent.putExtra("EXTRA_CARPARK", adapter.getItem(position));
            intent.putExtra("EXTRA_REFERENCE", SearchState.getInstance().getMarkerPosition());

            // Reads back the text that bindStatus wrote into the row. Rows showing the closed hint
            // open the detail screen without a hint extra.
            String hint = (String)((TextView)view.findViewById(R.id.text1)).getText();
            if (!getString(R.string.closed_hint).equals(hint)) {
                intent.putExtra("EXTRA_HINT", hint);
            }

            startActivity(intent);
        });

        // Hook up no items view
        emptyText = getView().findViewById(R.id.list_notification);
        emptyText.setText("");
        // As the empty view, the notification replaces the list whenever the adapter reports zero
        // rows.
        mList.setEmptyView(emptyText);

        adapter = new CarparkAdapter(getActivity(), (SortComparator.SortOrder) getArguments().getSerializable("sorting_priority"));
        mList.setAdapter(adapter);

        // Listeners are added only after the adapter exists, because every callback uses it.
        TileManager.getInstance().addListener(this);
        SearchState.getInstance().addFilterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SearchState.getInstance().removeFilterListener(this);
        TileManager.getInstance().removeListener(this);
        // The adapter is dropped after both listeners are removed.
        this.adapter = null;
    }
}
