/*
 * Holds typed references to the views of one inflated item_epg_channel_row layout: blockRow,
 * gLogo, gName, gNum and rowScroll. Callers either call inflate, which inflates the layout and
 * passes its root to bind, or call bind on a view already inflated from that layout. bind looks up
 * each child by id in a fixed order and throws NullPointerException naming the first id it cannot
 * find. Only when all five views are found does it build the binding, whose fields never change
 * afterwards.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;
import hr.ixrebex.eontv.ui.SyncHorizontalScrollView;

/**
 * View binding class for the item_epg_channel_row.xml layout.
 */
public final class ItemEpgChannelRowBinding implements ViewBinding {
    /**
     * This is the layout's top-level view, returned by getRoot. bind casts the supplied view to
     * LinearLayout, so a root of any other type fails with ClassCastException.
     */
    private final LinearLayout rootView;

    /**
     * Direct references to the views declared in the layout XML.
     */
    @NonNull
    public final LinearLayout blockRow;
    @NonNull
    public final ImageView gLogo;
    @NonNull
    public final TextView gName;
    @NonNull
    public final TextView gNum;
    @NonNull
    public final SyncHorizontalScrollView rowScroll;

    /**
     * The constructor is private, so instances come only from bind, which has already checked
     * every reference for null.
     */
    private ItemEpgChannelRowBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout blockRow,
            @NonNull ImageView gLogo,
            @NonNull TextView gName,
            @NonNull TextView gNum,
            @NonNull SyncHorizontalScrollView rowScroll
    ) {
        this.rootView = rootView;
        this.blockRow = blockRow;
        this.gLogo = gLogo;
        this.gName = gName;
        this.gNum = gNum;
        this.rowScroll = rowScroll;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * This overload inflates with no parent, so the root gets no layout params from a container
     * and is left unattached for the caller to place.
     */
    @NonNull
    public static ItemEpgChannelRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemEpgChannelRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always false here, so inflate returns the layout's own root rather than
        // the parent. Passing the parent still lets it supply layout params, and attaching is done
        // separately below.
        View root = inflater.inflate(R.layout.item_epg_channel_row, parent, false);
        // Attaching needs a parent to be passed; a null parent is acceptable only when
        // attachToParent is false.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemEpgChannelRowBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order, so if several views are missing the exception names blockRow
        // first. id is set after each lookup only so the message can name the view being checked.
        LinearLayout blockRow = ViewBindings.findChildViewById(rootView, R.id.blockRow);
        id = R.id.blockRow;
        if (blockRow == null) {
            // getResourceName turns the numeric id into its package:type/entry form, so the
            // message ends in id/blockRow rather than showing a bare number.
            throw new NullPointerException(
                    "Missing required view with ID: "
                            + rootView.getResources().getResourceName(id)
            );
        }
        ImageView gLogo = ViewBindings.findChildViewById(rootView, R.id.gLogo);
        id = R.id.gLogo;
        if (gLogo == null) {
            throw new NullPointerException(
                    "Missing required view with ID: "
                            + rootView.getResources().getResourceName(id)
            );
        }
        TextView gName = ViewBindings.findChildViewById(rootView, R.id.gName);
        id = R.id.gName;
        if (gName == null) {
            throw new NullPointerException(
                    "Missing required view with ID: "
                            + rootView.getResources().getResourceName(id)
            );
        }
        TextView gNum = ViewBindings.findChildViewById(rootView, R.id.gNum);
        id = R.id.gNum;
        if (gNum == null) {
            throw new NullPointerException(
                    "Missing required view with ID: "
                            + rootView.getResources().getResourceName(id)
            );
        }
        // The variable is typed SyncHorizontalScrollView, so a view of another class carrying this
        // id fails here with ClassCastException.
        SyncHorizontalScrollView rowScroll = ViewBindings.findChildViewById(rootView, R.id.rowScroll);
        id = R.id.rowScroll;
        if (rowScroll == null) {
            throw new NullPointerException(
                    "Missing required view with ID: "
                            + rootView.getResources().getResourceName(id)
            );
        }

        // This line is reached only after all five lookups have returned non-null views.
        return new ItemEpgChannelRowBinding(
                (LinearLayout) rootView,
                blockRow,
                gLogo,
                gName,
                gNum,
                rowScroll
        );
    }
}
