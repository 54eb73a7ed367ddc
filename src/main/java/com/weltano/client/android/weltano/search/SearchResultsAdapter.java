/*
 * Backs the search list by joining four sections, header, divider, history and places, into
 * visibleItems and notifying the ListView. updateQuery rebuilds the first three sections from
 * SearchHistory at once. For non-empty text it also launches a PlaceSearchTask tagged with a new
 * requestId. onPlacesResult fills the place section only when that tag is still the latest, and
 * pending tasks are kept by id so cancelTasks can stop them.
 */
package com.weltano.client.android.weltano.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.weltano.app.R;
import com.weltano.client.android.weltano.common.LocationActivity;
import com.weltano.client.android.weltano.common.ToastFactory;

import java.util.ArrayList;

class SearchResultsAdapter extends BaseAdapter implements PlaceSearchTask.PlaceSearchListener {

    private ArrayList<SearchItem> visibleItems = new ArrayList<>();

    /**
     UI elements of list:
        1. Header: shown while the query is empty. Content is 'current location' entry
        2. Divider line between header and history items. Shown if history present and the query is empty
        3. History items. Matching entries of the last 10 searched queries
        4. Place items: Results of on-line place search
     */

    private ArrayList<SearchItem> headerItems = new ArrayList<>();
    private ArrayList<SearchItem> dividerItems = new ArrayList<>();
    private ArrayList<SearchItem> historyItems = new ArrayList<>();
    /**
     * Id of the most recently started place search; it only grows, and results carrying an older
     * id are ignored.
     */
    private long requestId = 0;
    private ArrayList<SearchItem> placeItems = new ArrayList<>();

    /**
     * Pending tasks keyed by request id; each one is removed when its result arrives, whether that
     * result is current or stale.
     */
    private LongSparseArray<PlaceSearchTask> tasks = new LongSparseArray<>();
    private Context context;

    /**
     * The section order fixes list positions, which Search's click handler reads back through
     * getItem.
     */
    private void refreshItems()
    {
        visibleItems.clear();
        visibleItems.addAll(headerItems);
        visibleItems.addAll(dividerItems);
        visibleItems.addAll(historyItems);
        visibleItems.addAll(placeItems);

        notifyDataSetChanged();
    }

    SearchResultsAdapter(Context context)
    {
        this.context = context;
    }

    void cancelTasks()
    {
        // Cancels each task still in the map, passing true; entries are not removed here.
        for (int taskIndex = 0; taskIndex < tasks.size(); ++taskIndex)
        {
            tasks.valueAt(taskIndex).cancel(true);
        }
    }

    void updateQuery(String query)
    {
        // TextUtils.isEmpty treats null and "" alike, so both show the current-location header and
        // skip the place search.
        boolean onlyCurrentLocation = TextUtils.isEmpty(query);

        headerItems.clear();
        if( onlyCurrentLocation )
        {
            headerItems.add(new CurrentLocationItem(context));
        }

        ArrayList<String> directHistory = SearchHistory.filterHistory(context, query);

        if( directHistory.size() > 0 )
        {
            dividerItems.clear();
            // The divider appears only with an empty query and at least one history match.
            if( onlyCurrentLocation )
            {
                dividerItems.add(new DividerItem(context));
            }

            historyItems.clear();
            for( String historyEntry : directHistory )
            {
                historyItems.add(new SearchResultItem(context, historyEntry, SearchResultItem.SearchItemType.HISTORY));
            }
        }
        else
        {
            dividerItems.clear();
            historyItems.clear();
        }

        // Without a query there are no place results
        if( onlyCurrentLocation )
        {
            placeItems.clear();
        }
        else
        {
            // Delegate place search to background task
            requestId += 1;
            // Earlier place results stay visible until this task reports. The context is cast to
            // LocationActivity, so the adapter must be created by one.
            PlaceSearchTask searchTask = new PlaceSearchTask(((LocationActivity)context).getPlacesClient(), this, requestId);
            tasks.put(requestId, searchTask);
            searchTask.execute(query);
        }

        refreshItems();
    }

    @Override
    public void onPlacesResult(ArrayList<String> descriptions, long taskId, PlaceSearchTask.PlaceSearchStatus status)
    {
        tasks.remove(taskId);

        // Stale results are dropped: typing "be" starts id 4 and "ber" starts id 5, so a late
        // answer for id 4 only clears its entry from the task map.
        if( requestId == taskId )
        {
            // Results are still current - display them.
            if( status == PlaceSearchTask.PlaceSearchStatus.OK ) {
                if( descriptions.size() > 0 )
                {
                    placeItems.clear();
                    for( String description : descriptions )
                    {
                        placeItems.add(new SearchResultItem(context, description, SearchResultItem.SearchItemType.PLACE));
                    }
                }
                else
                {
                    // No result; display 'no result' entry.
                    placeItems.clear();
                    // An OK status with no descriptions shows a single no-result row.
                    placeItems.add(new SearchResultItem(context, context.getString(R.string.search_no_result), SearchResultItem.SearchItemType.NO_RESULT));
                }
                // Only an OK status refreshes the list; other statuses keep the earlier place
                // rows.
                refreshItems();
            }
            else
            {
                // Only Google service errors are reported to the user
                if( status == PlaceSearchTask.PlaceSearchStatus.ERROR_GOOGLE_SERVICE )
                {
                    ToastFactory.makeCustomToast(R.string.error_google_service).show();
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        return visibleItems.size();
    }

    @Override
    public SearchItem getItem(int position)
    {
        return visibleItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not stay stable across refreshes.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return visibleItems.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to fall within 0 to 2; the divider uses 1,
        // and Search treats 0 and 2 as the other row kinds.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The history divider carries the button that clears the history
        if( visibleItems.get(position).getViewType() == 1 )
        {
            View view = visibleItems.get(position).createView(convertView, parent);
            View item = view.findViewById(R.id.history_item);
            Button button = item.findViewById(R.id.button);
            // The listener is set on every getView call, so a recycled divider view also gets it.
            // Clicking wipes the stored history and rebuilds the list as for an empty query.
            button.setOnClickListener(view1 -> {
                SearchHistory.clearHistory(context);
                updateQuery("");
            });
            return view;
        }

        return visibleItems.get(position).createView(convertView, parent);
    }
}
