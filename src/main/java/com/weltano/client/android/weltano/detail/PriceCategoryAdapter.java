/*
 * Shows a selectable list of price categories that collapses to the selected one. The constructor
 * builds two parallel lists, display names and raw types, at the same indexes, and selects the
 * first entry when there is one. While collapsed, the single row shows the selected category in
 * bold; after setExpanded(true) every category is shown with the selected one bold, and tapping
 * another row moves the selection and hands its raw type to the listener.
 */
package com.weltano.client.android.weltano.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;
import com.weltano.client.android.weltano.carpark.WeekSchedule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

public final class PriceCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Display names; a type given as the text null is replaced by the localized default name.
     */
    private final List<String> categoryNames = new ArrayList<>();
    /**
     * Raw types at the same indexes as the names; these, not the names, go to the listener, so the
     * text null still reaches it.
     */
    private final List<String> categoryTypes = new ArrayList<>();

    /**
     * Index into both lists; it stays -1 only when there are no categories.
     */
    private int selectedIndex = -1;
    private boolean expanded;

    public PriceCategoryAdapter(Context context, List<? extends WeekSchedule> priceCategories) {
        for (WeekSchedule priceCategory : priceCategories) {
            String name;
            if ("null".equals(priceCategory.getType())) {
                name = context.getString(R.string.default_price_type);
            } else {
                name = priceCategory.getType();
            }
             categoryNames.add(name);
             categoryTypes.add(priceCategory.getType());
        }

        if (!categoryNames.isEmpty()) {
            selectedIndex = 0;
        }
    }

    /**
     * With one visible row the name comes from the selection, not the position. This also covers
     * an expanded list with a single category, where selectedIndex is 0.
     */
    private String getCategoryName(int position) {
        if (getItemCount() == 1) {
            return categoryNames.get(selectedIndex);
        } else {
            return categoryNames.get(position);
        }
    }

    private Function1<? super String, Unit> onItemSelectedListener;

    public final void setOnItemSelectedListener(Function1<? super String, Unit> onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public final boolean isExpanded() {
        return expanded;
    }

    /**
     * The stored listener accepts a supertype of String, so narrowing it to a function of String
     * lets callers invoke it with a type string.
     */
    @SuppressWarnings("unchecked")
    public final Function1<String, Unit> getOnItemSelectedListener() {
        return (Function1<String, Unit>) onItemSelectedListener;
    }

    @Override
    public int getItemCount() {
        if (categoryNames.isEmpty()) return 0;

        if (expanded) {
            return categoryNames.size();
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_price_category, parent, false);
        return new PriceCategoryViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final PriceCategoryViewHolder holder = (PriceCategoryViewHolder) viewHolder;
        final String category = getCategoryName(position);
        // Bold when the row is the selection, and always in the collapsed list, whose one row is
        // the selection.
        holder.bind(category, position == selectedIndex || !expanded);
        // The position is captured at bind time, so a click acts on the index the row had when it
        // was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener fires only when the selection changes, and it receives the category
                // type. The collapsed list's single row is the selected category itself.
                if (expanded && position != selectedIndex) {
                    selectedIndex = position;

                    Function1<String, Unit> listener = getOnItemSelectedListener();
                    if (listener != null) listener.invoke(categoryTypes.get(selectedIndex));
                }
            }
        });

    }

    public final class PriceCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public PriceCategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.price_category_name);
        }

        public final void bind(String priceCategory, boolean isSelected) {
            nameView.setText(priceCategory);
            nameView.setTypeface(isSelected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }
}
