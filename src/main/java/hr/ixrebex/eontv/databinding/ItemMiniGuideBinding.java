/*
 * Holds typed references to the mgLogo, mgName, mgNow and mgNum views of one inflated
 * item_mini_guide layout. inflate inflates the layout and hands the root to bind. bind checks the
 * four children in that order and sends the first missing id to a single NullPointerException.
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

/**
 * View binding class for the item_mini_guide.xml layout.
 */
public final class ItemMiniGuideBinding implements ViewBinding {
    /**
     * This field comes from casting the view given to bind, so the layout root must be a
     * LinearLayout.
     */
    private final LinearLayout rootView;

    /**
     * Direct references to the views declared in the layout XML.
     */
    @NonNull
    public final ImageView mgLogo;
    @NonNull
    public final TextView mgName;
    @NonNull
    public final TextView mgNow;
    @NonNull
    public final TextView mgNum;

    private ItemMiniGuideBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView mgLogo,
            @NonNull TextView mgName,
            @NonNull TextView mgNow,
            @NonNull TextView mgNum
    ) {
        this.rootView = rootView;
        this.mgLogo = mgLogo;
        this.mgName = mgName;
        this.mgNow = mgNow;
        this.mgNum = mgNum;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMiniGuideBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMiniGuideBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflation never attaches the view itself, so the layout's own root is returned.
        // Attaching is a separate addView that needs a non-null parent.
        View root = inflater.inflate(R.layout.item_mini_guide, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMiniGuideBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup records its id and breaks out of this labeled block, while success
        // returns from inside it. For example, if mgLogo and mgName are found but mgNow is not, id
        // becomes R.id.mgNow and mgNum is never looked up.
        missingId:
        {
            ImageView mgLogo = ViewBindings.findChildViewById(rootView, R.id.mgLogo);
            if (mgLogo == null) {
                id = R.id.mgLogo;
                break missingId;
            }

            TextView mgName = ViewBindings.findChildViewById(rootView, R.id.mgName);
            if (mgName == null) {
                id = R.id.mgName;
                break missingId;
            }

            TextView mgNow = ViewBindings.findChildViewById(rootView, R.id.mgNow);
            if (mgNow == null) {
                id = R.id.mgNow;
                break missingId;
            }

            TextView mgNum = ViewBindings.findChildViewById(rootView, R.id.mgNum);
            if (mgNum == null) {
                id = R.id.mgNum;
                break missingId;
            }

            // This line is reached only when all four lookups have succeeded, so every field of
            // the binding is non-null.
            return new ItemMiniGuideBinding((LinearLayout) rootView, mgLogo, mgName, mgNow, mgNum);
        }

        // The id is always set by the break that led here, and getResourceName turns it into a
        // readable name for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
