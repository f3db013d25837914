/*
 * Builds the remote-map screen's tree and exposes two of its children as typed fields. inflate
 * creates the tree and passes the root to bind. bind finds captureOverlay and then mapContainer. A
 * binding is created only when both exist; otherwise it throws naming the first one missing.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and its fields are
 * therefore never null.
 */
public final class ActivityRemoteMapBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView captureOverlay;

  @NonNull
  public final LinearLayout mapContainer;

  private ActivityRemoteMapBinding(@NonNull FrameLayout rootView,
      @NonNull TextView captureOverlay, @NonNull LinearLayout mapContainer) {
    this.rootView = rootView;
    this.captureOverlay = captureOverlay;
    this.mapContainer = mapContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoteMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_remote_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteMapBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.captureOverlay;
      TextView captureOverlay = ViewBindings.findChildViewById(rootView, id);
      if (captureOverlay == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      LinearLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // This cast requires the layout's top element to be a FrameLayout; any other type throws
      // ClassCastException.
      return new ActivityRemoteMapBinding((FrameLayout) rootView, captureOverlay, mapContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
