/*
 * Binds the program_skeleton layout, whose root is a LinearLayout and which has no child views to
 * look up. inflate inflates the layout and passes the root to bind, which checks it for null and
 * casts it.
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
 * View binding class for the program_skeleton.xml layout.
 */
public final class ProgramSkeletonBinding implements ViewBinding {
    /**
     * This field is the only view reference the binding holds. Callers reach it through getRoot.
     */
    private final LinearLayout rootView;

    private ProgramSkeletonBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgramSkeletonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgramSkeletonBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot is false so the returned view is the skeleton root and not the parent.
        // Attaching happens on the next lines and requires a non-null parent.
        View root = inflater.inflate(R.layout.program_skeleton, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgramSkeletonBinding bind(@NonNull View rootView) {
        // Casting null would succeed, so this check is what stops a binding from being built
        // around a null root.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // If the layout root is not a LinearLayout, this cast throws ClassCastException.
        return new ProgramSkeletonBinding((LinearLayout) rootView);
    }
}
