/*
 * Shows a list of ExtraItem entries in a RecyclerView, using one of two layouts chosen for the
 * whole list by the expanded flag. getItemViewType returns 2 when expanded and 1 when collapsed,
 * the same for every position. onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts to that holder and binds the item at the position. setExpanded switches
 * the flag and rebinds every row.
 */
package app.extras;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weltano.app.R;

import java.util.List;

public final class ExtrasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts false, so the list first shows collapsed rows.
     */
    private boolean expanded;
    /**
     * The caller's list is kept by reference. Changes the caller makes to it appear only after a
     * notify call on this adapter.
     */
    private final List<ExtraItem> items;

    public final class ExpandedViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView value;
        private final TextView label;

        public final void bind(ExtraItem extraItem) {
            // Enabled items get the active icon and the others get the inactive one. For Height,
            // either icon carries the overlaid number.
            Drawable drawable = extraItem.isEnabled() ? extraItem.getExtraRes().getActiveDrawable(this.itemView.getContext()) : extraItem.getExtraRes().getInactiveDrawable(this.itemView.getContext());
            this.icon.setImageDrawable(drawable);
            this.value.setText(extraItem.getValue());
            this.label.setText(extraItem.getExtraRes().getName(this.itemView.getContext()));
        }

        public ExpandedViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.extra_icon);
            this.value = itemView.findViewById(R.id.extra_value);
            this.label = itemView.findViewById(R.id.extra_label);
        }
    }

    public final class CollapsedViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView value;

        public final void bind(ExtraItem extraItem) {
            Drawable drawable = extraItem.isEnabled() ? extraItem.getExtraRes().getActiveDrawable(this.itemView.getContext()) : extraItem.getExtraRes().getInactiveDrawable(this.itemView.getContext());
            this.icon.setImageDrawable(drawable);
            // Collapsed rows show the value text only when it contains only digits. For example,
            // "3" is shown, while "3.5" or "yes" is replaced with empty text.
            if (TextUtils.isDigitsOnly(extraItem.getValue())) {
                this.value.setText(extraItem.getValue());
            } else {
                this.value.setText("");
            }

        }

        public CollapsedViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.extra_icon);
            this.value = itemView.findViewById(R.id.extra_value);
        }
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // A full refresh is needed because every row's view type changes. RecyclerView then
        // creates holders of the new type instead of rebinding the old ones.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position is ignored because all rows share one type. The values 2 and 1 must match
        // the checks in onCreateViewHolder and onBindViewHolder.
        return this.expanded ? 2 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only because the holder was created for the same view type. Changing
        // expanded without a notify call would pair a holder with the wrong type.
        if (getItemViewType(position) == 2) {
            ((ExtrasAdapter.ExpandedViewHolder)holder).bind(this.items.get(position));
        } else {
            ((ExtrasAdapter.CollapsedViewHolder)holder).bind(this.items.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than 2 falls through to the collapsed layout.
        if (viewType == 2) {
            View expandedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extra_expanded, parent, false);
            holder = new ExtrasAdapter.ExpandedViewHolder(expandedView);
        } else {
            View collapsedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_extra_collapsed, parent, false);
            holder = new ExtrasAdapter.CollapsedViewHolder(collapsedView);
        }

        return holder;
    }

    public ExtrasAdapter(List<ExtraItem> extraItems) {
        super();
        this.items = extraItems;
    }
}
