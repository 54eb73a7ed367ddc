/*
 * Base for search list rows that holds the context. splitParts cuts at the first ", " only, so "A,
 * B, C" yields "A" and "B, C".
 */
package com.weltano.client.android.weltano.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

abstract class SearchItem {
    private final Context context;

    SearchItem(Context context)
    {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    abstract int getViewType();
    abstract View createView(View convertView, ViewGroup parent);

    static String[] splitParts(String text)
    {
        return text.split(", ", 2);
    }
}
