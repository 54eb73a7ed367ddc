/*
 * List row of view type 1 that inflates the history_divider layout and reuses any recycled
 * convertView. The context must be an Activity, because the code casts it to one to get its layout
 * inflater.
 */
package com.weltano.client.android.weltano.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weltano.app.R;

class DividerItem extends SearchItem
{
    DividerItem(Context context)
    {
        super(context);
    }

    int getViewType() {
        return 1;
    }

    @Override
    View createView(View convertView, ViewGroup parent)
    {
        if( convertView == null )
        {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.history_divider, parent, false);
        }

        return convertView;
    }
}
