/*
 * Holds typed references to the settingLabel and settingValue text views of one inflated
 * item_setting_row layout. inflate inflates the layout and hands the root to bind. bind finds both
 * children by id, or throws NullPointerException naming the first id that is missing.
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
 * View binding class for the item_setting_row.xml layout.
 */
public final class ItemSettingRowBinding implements ViewBinding {
    /**
     * getRoot returns this field. bind fills it by casting, so the layout root must be a
     * LinearLayout.
     */
    private final LinearLayout rootView;

    /**
     * Direct references to the views declared in the layout XML.
     */
    @NonNull
    public final TextView settingLabel;
    @NonNull
    public final TextView settingValue;

    private ItemSettingRowBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView settingLabel,
            @NonNull TextView settingValue
    ) {
        this.rootView = rootView;
        this.settingLabel = settingLabel;
        this.settingValue = settingValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemSettingRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemSettingRowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // The view is inflated unattached so that its own root is returned. When attachToParent is
        // true, it is then added to a parent that must be non-null.
        View root = inflater.inflate(R.layout.item_setting_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemSettingRowBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup stores its id and breaks out to the shared throw. settingLabel is
        // checked first, so it is the one named when both views are missing.
        missingId:
        {
            TextView settingLabel = ViewBindings.findChildViewById(rootView, R.id.settingLabel);
            if (settingLabel == null) {
                id = R.id.settingLabel;
                break missingId;
            }

            TextView settingValue = ViewBindings.findChildViewById(rootView, R.id.settingValue);
            if (settingValue == null) {
                id = R.id.settingValue;
                break missingId;
            }

            // This line is reached only when both lookups have returned views.
            return new ItemSettingRowBinding((LinearLayout) rootView, settingLabel, settingValue);
        }

        // getResourceName turns the recorded id into its package:type/entry name, so the message
        // names the missing view in readable form.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
