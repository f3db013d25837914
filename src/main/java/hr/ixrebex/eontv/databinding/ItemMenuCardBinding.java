/*
 * Holds typed references to the menuIcon image and the menuLabel text of one inflated
 * item_menu_card layout. inflate inflates the layout and passes its root to bind. bind finds both
 * children by id, or throws NullPointerException naming the first one missing.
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
 * View binding class for the item_menu_card.xml layout.
 */
public final class ItemMenuCardBinding implements ViewBinding {
    /**
     * bind casts the layout root to LinearLayout, so a root of another type fails before this
     * field is set.
     */
    private final LinearLayout rootView;

    /**
     * Direct references to the views declared in the layout XML.
     */
    @NonNull
    public final ImageView menuIcon;
    @NonNull
    public final TextView menuLabel;

    private ItemMenuCardBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageView menuIcon,
            @NonNull TextView menuLabel
    ) {
        this.rootView = rootView;
        this.menuIcon = menuIcon;
        this.menuLabel = menuLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMenuCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemMenuCardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot stays false so the returned view is the card root and not the parent. When
        // attachToParent is true, the caller must supply a non-null parent.
        View root = inflater.inflate(R.layout.item_menu_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMenuCardBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup stores its id and breaks to the shared throw after the block. If both
        // views are missing, the message names menuIcon because it is checked first.
        missingId:
        {
            ImageView menuIcon = ViewBindings.findChildViewById(rootView, R.id.menuIcon);
            if (menuIcon == null) {
                id = R.id.menuIcon;
                break missingId;
            }

            TextView menuLabel = ViewBindings.findChildViewById(rootView, R.id.menuLabel);
            if (menuLabel == null) {
                id = R.id.menuLabel;
                break missingId;
            }

            // This line is reached only after both lookups have returned non-null views.
            return new ItemMenuCardBinding((LinearLayout) rootView, menuIcon, menuLabel);
        }

        // getResourceName converts the stored numeric id into its readable package:type/entry name
        // for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
