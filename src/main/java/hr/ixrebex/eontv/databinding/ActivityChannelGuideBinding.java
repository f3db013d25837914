/*
 * Wraps the inflated channel-guide layout and holds typed references to its four required child
 * views: a day bar, a channel label, a list and a progress bar. Both inflate overloads lead to
 * bind. bind looks each view up by id and then either builds the binding or throws, so a caller
 * gets either a fully populated object or an exception.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * View binding for {@link R.layout#activity_channel_guide}.
 */
@SuppressWarnings("UnnecessaryInitCause")
public final class ActivityChannelGuideBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot. bind obtains it by casting the passed view to
   * LinearLayout, so a layout whose top element is another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dayBar;

  @NonNull
  public final TextView guideChannel;

  @NonNull
  public final RecyclerView guideList;

  @NonNull
  public final ProgressBar guideProgress;

  private ActivityChannelGuideBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dayBar, @NonNull TextView guideChannel,
      @NonNull RecyclerView guideList, @NonNull ProgressBar guideProgress) {
    this.rootView = rootView;
    this.dayBar = dayBar;
    this.guideChannel = guideChannel;
    this.guideList = guideList;
    this.guideProgress = guideProgress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChannelGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater does not apply the root element's layout_ attributes until the
    // view is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChannelGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout params apply to the root. attachToRoot false keeps root as
    // the layout's own top view rather than parent, which inflate would otherwise return.
    // Attachment is done by hand below, so callers passing true must also pass a non-null parent.
    View root = inflater.inflate(R.layout.activity_channel_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChannelGuideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is assigned before each lookup so that, when a break leaves the block, it still names
      // the view that was not found.
      id = R.id.dayBar;
      LinearLayout dayBar = ViewBindings.findChildViewById(rootView, id);
      if (dayBar == null) {
        break missingId;
      }

      id = R.id.guideChannel;
      TextView guideChannel = ViewBindings.findChildViewById(rootView, id);
      if (guideChannel == null) {
        break missingId;
      }

      id = R.id.guideList;
      RecyclerView guideList = ViewBindings.findChildViewById(rootView, id);
      if (guideList == null) {
        break missingId;
      }

      id = R.id.guideProgress;
      ProgressBar guideProgress = ViewBindings.findChildViewById(rootView, id);
      if (guideProgress == null) {
        break missingId;
      }

      return new ActivityChannelGuideBinding((LinearLayout) rootView, dayBar, guideChannel,
          guideList, guideProgress);
    }
    // Reached only through a break. The first missing id in lookup order is reported as
    // package:type/entry text, so a layout lacking guideList gives a message ending in
    // id/guideList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
