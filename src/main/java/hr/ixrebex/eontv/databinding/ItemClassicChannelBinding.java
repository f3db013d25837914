/*
 * Binds one channel row: an image, three text views and an inner LinearLayout, all under a
 * LinearLayout root. inflate creates the row and passes its root to bind. bind looks up the five
 * children by id in a fixed order and builds the binding only when all are present. Otherwise it
 * throws with the resource name of the first id that is missing.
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
 * The constructor is private, so every instance comes through bind with five non-null child
 * references.
 */
public final class ItemClassicChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView chLogo;

  @NonNull
  public final TextView chName;

  @NonNull
  public final TextView chNow;

  @NonNull
  public final TextView chNum;

  /**
   * A LinearLayout held as its own field, so callers can reach this inner container directly
   * rather than only its text children.
   */
  @NonNull
  public final LinearLayout chText;

  private ItemClassicChannelBinding(@NonNull LinearLayout rootView, @NonNull ImageView chLogo,
      @NonNull TextView chName, @NonNull TextView chNow, @NonNull TextView chNum,
      @NonNull LinearLayout chText) {
    this.rootView = rootView;
    this.chLogo = chLogo;
    this.chName = chName;
    this.chNow = chNow;
    this.chNum = chNum;
    this.chText = chText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemClassicChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemClassicChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_classic_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemClassicChannelBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.chLogo;
      ImageView chLogo = ViewBindings.findChildViewById(rootView, id);
      if (chLogo == null) {
        break missingId;
      }

      id = R.id.chName;
      TextView chName = ViewBindings.findChildViewById(rootView, id);
      if (chName == null) {
        break missingId;
      }

      id = R.id.chNow;
      TextView chNow = ViewBindings.findChildViewById(rootView, id);
      if (chNow == null) {
        break missingId;
      }

      id = R.id.chNum;
      TextView chNum = ViewBindings.findChildViewById(rootView, id);
      if (chNum == null) {
        break missingId;
      }

      id = R.id.chText;
      LinearLayout chText = ViewBindings.findChildViewById(rootView, id);
      if (chText == null) {
        break missingId;
      }

      // Runs only after all five lookups succeed. The cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ItemClassicChannelBinding((LinearLayout) rootView, chLogo, chName, chNow, chNum,
          chText);
    }
    // Resolving the id to its name makes the message identify which of the five views the row
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
