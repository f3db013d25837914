/*
 * Binds the item_header layout, whose root is itself a leanback RowHeaderView with no children to
 * look up. inflate produces that root and hands it to bind, which checks it for null and casts it.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.RowHeaderView;
import androidx.viewbinding.ViewBinding;

import hr.ixrebex.eontv.R;

/**
 * View binding class for the item_header.xml layout.
 */
public final class ItemHeaderBinding implements ViewBinding {
    /**
     * getRoot returns this field, and it holds the same object as rowHeader.
     */
    private final RowHeaderView rootView;

    /**
     * Direct references to the views declared in the layout XML.
     */
    @NonNull
    public final RowHeaderView rowHeader;

    private ItemHeaderBinding(@NonNull RowHeaderView rootView, @NonNull RowHeaderView rowHeader) {
        this.rootView = rootView;
        this.rowHeader = rowHeader;
    }

    @Override
    @NonNull
    public RowHeaderView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHeaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        View root = inflater.inflate(R.layout.item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHeaderBinding bind(@NonNull View rootView) {
        // @NonNull does not stop a null at run time, and casting null succeeds. This check
        // therefore gives an immediate exception instead of a binding built on nulls.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The root is the header view itself, so rowHeader and rootView end up referencing one
        // object. If the root is not a RowHeaderView, this cast throws ClassCastException.
        RowHeaderView rowHeader = (RowHeaderView) rootView;

        return new ItemHeaderBinding((RowHeaderView) rootView, rowHeader);
    }
}
