/*
 * Binds the item_setting_header layout, whose root is a single TextView with no child views to
 * look up. inflate inflates the layout and passes the root to bind, which checks it for null and
 * casts it to TextView.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hr.ixrebex.eontv.R;

/**
 * View binding class for the item_setting_header.xml layout.
 */
public final class ItemSettingHeaderBinding implements ViewBinding {
    /**
     * This field is the only view reference the binding holds. Callers reach it through getRoot.
     */
    private final TextView rootView;

    private ItemSettingHeaderBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSettingHeaderBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so the returned view is the TextView and not the parent. Attaching
        // is done separately and needs a non-null parent.
        View root = inflater.inflate(R.layout.item_setting_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSettingHeaderBinding bind(@NonNull View rootView) {
        // The @NonNull annotation is not enforced at run time, and casting null succeeds. This
        // check keeps a binding from being built around a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // If the layout root is not a TextView, this cast throws ClassCastException.
        return new ItemSettingHeaderBinding((TextView) rootView);
    }
}
