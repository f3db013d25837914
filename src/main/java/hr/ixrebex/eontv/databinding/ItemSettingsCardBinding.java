/*
 * Binds the item_settings_card layout, whose root is a LinearLayout and which has no child views
 * to look up. inflate inflates the layout and passes the root to bind, which checks it for null
 * and casts it.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import hr.ixrebex.eontv.R;

/**
 * View binding class for the item_settings_card.xml layout.
 */
public final class ItemSettingsCardBinding implements ViewBinding {
    /**
     * This field is the only view reference the binding holds. Callers reach it through getRoot.
     */
    private final LinearLayout rootView;

    private ItemSettingsCardBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSettingsCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSettingsCardBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // Inflation never attaches the view itself, so the card root is returned. Attaching is an
        // explicit addView that needs a non-null parent.
        View root = inflater.inflate(R.layout.item_settings_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSettingsCardBinding bind(@NonNull View rootView) {
        // A null root passed despite @NonNull fails here with a named exception, rather than
        // producing a binding around null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // If the layout root is not a LinearLayout, this cast throws ClassCastException.
        return new ItemSettingsCardBinding((LinearLayout) rootView);
    }
}
