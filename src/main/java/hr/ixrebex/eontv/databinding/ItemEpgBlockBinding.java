/*
 * Binds one EPG block row holding two text views under a LinearLayout root. inflate creates the
 * row and passes its root to bind, which looks up blockTime and then blockTitle by id. A binding
 * exists only when both are found; otherwise bind throws with the first missing id's resource
 * name.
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
 * Holds references into one inflated row, so updating the block's time and title needs no repeated
 * lookups.
 */
public final class ItemEpgBlockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView blockTime;

  @NonNull
  public final TextView blockTitle;

  private ItemEpgBlockBinding(@NonNull LinearLayout rootView, @NonNull TextView blockTime,
      @NonNull TextView blockTitle) {
    this.rootView = rootView;
    this.blockTime = blockTime;
    this.blockTitle = blockTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEpgBlockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEpgBlockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_epg_block, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEpgBlockBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.blockTime;
      TextView blockTime = ViewBindings.findChildViewById(rootView, id);
      if (blockTime == null) {
        break missingId;
      }

      id = R.id.blockTitle;
      TextView blockTitle = ViewBindings.findChildViewById(rootView, id);
      if (blockTitle == null) {
        break missingId;
      }

      // Runs only after both lookups succeed. The cast requires the row's top element to be a
      // LinearLayout.
      return new ItemEpgBlockBinding((LinearLayout) rootView, blockTime, blockTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
