/*
 * A list row for a search history entry, a place suggestion or the no-result message, reporting
 * view type 2. It splits its text into a first line and an optional second line and chooses its
 * icon from its type.
 */
package com.weltano.client.android.weltano.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.app.R;

/**
 * A history entry, a place suggestion or the no-result row; view type 2.
 */
class SearchResultItem extends SearchItem
{
    /**
     * Chooses the row's icon and whether getText returns text.
     */
    enum SearchItemType
    {
        HISTORY,
        PLACE,
        NO_RESULT
    }

    private final String text;
    private final SearchItemType type;

    SearchResultItem(Context context, String text, SearchItemType type)
    {
        super(context);
        this.text = text;
        this.type = type;
    }

    /**
     * Must differ from the other row kinds' view types so recycled views are reused only for the
     * same layout.
     */
    int getViewType() {
        return 2;
    }

    /**
     * The text to search for; null for the no-result row, which searches nothing.
     */
    String getText()
    {
        // Callers can treat null as "nothing to search" without checking the type.
        return type == SearchItemType.NO_RESULT ? null : text;
    }

    @Override
    View createView(View convertView, ViewGroup parent)
    {
        if( convertView == null )
        {
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.search_result_item, parent, false);
        }
        // The first part always fills the first line; a second part, if present, fills the second.
        String[] parts = splitParts(text);
        ((TextView) convertView.findViewById(R.id.text1)).setText(parts[0]);
        TextView secondLine = convertView.findViewById(R.id.text2);
        secondLine.setText(parts.length > 1 ? parts[1] : "");
        // GONE removes the second line's space when there is only one part.
        secondLine.setVisibility(parts.length > 1 ? View.VISIBLE : View.GONE);
        ImageView icon = convertView.findViewById(R.id.icon);
        icon.setImageResource(type == SearchItemType.HISTORY ? R.drawable.ic_history : R.drawable.ic_place);
        // The no-result row still gets the place icon but hides it with INVISIBLE, so its text
        // keeps the same indent as the other rows.
        icon.setVisibility(type == SearchItemType.NO_RESULT ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
