/*
 * A list row for searching at the current location, which always reports view type 0 and inflates
 * a layout with no data bound to it.
 */
package com.weltano.client.android.weltano.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weltano.app.R;

/**
 * The current-location row at the top of the list; view type 0.
 */
class CurrentLocationItem extends SearchItem
{
    CurrentLocationItem(Context context)
    {
        super(context);
    }

    /**
     * The adapter separates row layouts by this number, so it must stay distinct from the other
     * items' types.
     */
    int getViewType() {
        return 0;
    }

    @Override
    View createView(View convertView, ViewGroup parent)
    {
        // A recycled view is returned unchanged; only a missing view is inflated, and the context
        // must be an Activity for the cast.
        if( convertView == null )
        {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.current_location_item, parent, false);
        }
        return convertView;
    }
}
