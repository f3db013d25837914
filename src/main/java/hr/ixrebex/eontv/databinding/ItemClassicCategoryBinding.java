/*
 * Binds one category row of a list, holding two text views under a LinearLayout root. inflate
 * creates the row and passes it to bind, which looks up catChip and then catName by id. A binding
 * is returned only when both are found; otherwise it throws naming the first id it could not find.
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
 * Meant to be created once per inflated row and kept with it, so the two lookups in bind are not
 * repeated for that row.
 */
public final class ItemClassicCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView catChip;

  @NonNull
  public final TextView catName;

  private ItemClassicCategoryBinding(@NonNull LinearLayout rootView, @NonNull TextView catChip,
      @NonNull TextView catName) {
    this.rootView = rootView;
    this.catChip = catChip;
    this.catName = catName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClassicCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClassicCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_classic_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClassicCategoryBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.catChip;
      TextView catChip = ViewBindings.findChildViewById(rootView, id);
      if (catChip == null) {
        break missingId;
      }

      id = R.id.catName;
      TextView catName = ViewBindings.findChildViewById(rootView, id);
      if (catName == null) {
        break missingId;
      }

      // The cast requires the row's top element to be a LinearLayout; otherwise ClassCastException
      // is thrown.
      return new ItemClassicCategoryBinding((LinearLayout) rootView, catChip, catName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
