/*
 * Binds one program row holding three text views under a LinearLayout root. inflate builds the row
 * and passes it to bind. bind looks up pgTag, pgTime and pgTitle in that order. It returns a
 * binding only when all three are found; otherwise it throws naming the first id it could not
 * find.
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
 * The constructor is private, so instances exist only after bind has confirmed all three views,
 * and none of the fields is null.
 */
public final class ItemClassicProgramBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView pgTag;

  @NonNull
  public final TextView pgTime;

  @NonNull
  public final TextView pgTitle;

  private ItemClassicProgramBinding(@NonNull LinearLayout rootView, @NonNull TextView pgTag,
      @NonNull TextView pgTime, @NonNull TextView pgTitle) {
    this.rootView = rootView;
    this.pgTag = pgTag;
    this.pgTime = pgTime;
    this.pgTitle = pgTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClassicProgramBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClassicProgramBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_classic_program, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClassicProgramBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.pgTag;
      TextView pgTag = ViewBindings.findChildViewById(rootView, id);
      if (pgTag == null) {
        break missingId;
      }

      id = R.id.pgTime;
      TextView pgTime = ViewBindings.findChildViewById(rootView, id);
      if (pgTime == null) {
        break missingId;
      }

      id = R.id.pgTitle;
      TextView pgTitle = ViewBindings.findChildViewById(rootView, id);
      if (pgTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed. The cast requires a LinearLayout root.
      return new ItemClassicProgramBinding((LinearLayout) rootView, pgTag, pgTime, pgTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
