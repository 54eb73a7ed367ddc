/*
 * Adds even gaps between RecyclerView items. The spacing is given in dp and converted to pixels
 * each time offsets are requested. HORIZONTAL puts the gap to the left of every item except the
 * first, plus above and below each item. VERTICAL puts it above every item except the first, plus
 * to the left and right of each item.
 */
package app.extras;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final SpacingItemDecoration.Orientation orientation;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position 0 gets no leading gap. A view that reports NO_POSITION (-1), such as
        // one being removed, is treated as not first.
        boolean isFirst = parent.getChildAdapterPosition(view) == 0;
        // spacing is in dp and is converted to pixels on each call. For example, 8 at density 2.0
        // gives 16 px.
        int spacingPx = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.spacing, parent.getResources().getDisplayMetrics());
        if (this.orientation == SpacingItemDecoration.Orientation.HORIZONTAL) {
            if (!isFirst) {
                outRect.left = spacingPx;
            }

            outRect.top = spacingPx;
            outRect.bottom = spacingPx;
        } else if (this.orientation == SpacingItemDecoration.Orientation.VERTICAL) {
            if (!isFirst) {
                outRect.top = spacingPx;
            }

            outRect.left = spacingPx;
            outRect.right = spacingPx;
        }

    }

    public SpacingItemDecoration(int spacing, SpacingItemDecoration.Orientation orientation) {
        super();
        this.spacing = spacing;
        this.orientation = orientation;
    }

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }
}
