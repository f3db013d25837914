/*
 * Holds typed references to the itemBadge, itemTime and itemTitle text views of one inflated
 * item_guide layout. inflate inflates the layout and passes its root to bind. bind looks up the
 * three children in order and sends the first missing id to a single shared throw.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * View binding class for the item_guide.xml layout.
 */
public final class ItemGuideBinding implements ViewBinding {
    /**
     * getRoot returns this view. It comes from a cast in bind, so the layout root must be a
     * LinearLayout.
     */
    private final LinearLayout rootView;

    /**
     * Direct references to the views declared in the layout XML.
     */
    @NonNull
    public final TextView itemBadge;
    @NonNull
    public final TextView itemTime;
    @NonNull
    public final TextView itemTitle;

    private ItemGuideBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView itemBadge,
            @NonNull TextView itemTime,
            @NonNull TextView itemTitle
    ) {
        this.rootView = rootView;
        this.itemBadge = itemBadge;
        this.itemTime = itemTime;
        this.itemTitle = itemTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemGuideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemGuideBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is always false, so the returned root is the layout's own view and not the
        // parent. Attaching happens explicitly on the next lines and requires a non-null parent.
        View root = inflater.inflate(R.layout.item_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemGuideBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup records its id and breaks out of this labeled block to the single
        // throw below, while success returns from inside the block. For example, if itemBadge is
        // found but itemTime is not, id becomes R.id.itemTime, itemTitle is never looked up, and
        // the message names itemTime.
        missingId:
        {
            TextView itemBadge = ViewBindings.findChildViewById(rootView, R.id.itemBadge);
            if (itemBadge == null) {
                id = R.id.itemBadge;
                break missingId;
            }

            TextView itemTime = ViewBindings.findChildViewById(rootView, R.id.itemTime);
            if (itemTime == null) {
                id = R.id.itemTime;
                break missingId;
            }

            TextView itemTitle = ViewBindings.findChildViewById(rootView, R.id.itemTitle);
            if (itemTitle == null) {
                id = R.id.itemTitle;
                break missingId;
            }

            return new ItemGuideBinding((LinearLayout) rootView, itemBadge, itemTime, itemTitle);
        }

        // Every break sets id first, so Java's definite-assignment rule is met and the message
        // always names the view that was missing.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
