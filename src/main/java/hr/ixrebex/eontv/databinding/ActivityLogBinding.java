/*
 * Wraps the inflated log screen: three buttons, a scroll view and a text view. bind verifies all
 * five ids in a fixed order and constructs the binding only if each is found; otherwise it throws,
 * naming the first missing id. Nothing here sets listeners or text, so the buttons must be wired
 * by the code that uses this binding.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * View binding for {@link R.layout#activity_log}.
 */
@SuppressWarnings("UnnecessaryInitCause")
public final class ActivityLogBinding implements ViewBinding {
  /**
   * The layout's root. bind casts the given view to LinearLayout, so a layout rooted in another
   * type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button logClear;

  @NonNull
  public final Button logCopy;

  @NonNull
  public final Button logRefresh;

  @NonNull
  public final ScrollView logScroll;

  @NonNull
  public final TextView logText;

  private ActivityLogBinding(@NonNull LinearLayout rootView, @NonNull Button logClear,
      @NonNull Button logCopy, @NonNull Button logRefresh, @NonNull ScrollView logScroll,
      @NonNull TextView logText) {
    this.rootView = rootView;
    this.logClear = logClear;
    this.logCopy = logCopy;
    this.logRefresh = logRefresh;
    this.logScroll = logScroll;
    this.logText = logText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater does not apply the root element's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here, and root stays the inflated view so bind
    // receives it. Passing true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Setting id before each lookup lets the throw below report the right view: if logCopy is
      // absent, id still holds R.id.logCopy when the break happens.
      id = R.id.logClear;
      Button logClear = ViewBindings.findChildViewById(rootView, id);
      if (logClear == null) {
        break missingId;
      }

      id = R.id.logCopy;
      Button logCopy = ViewBindings.findChildViewById(rootView, id);
      if (logCopy == null) {
        break missingId;
      }

      id = R.id.logRefresh;
      Button logRefresh = ViewBindings.findChildViewById(rootView, id);
      if (logRefresh == null) {
        break missingId;
      }

      id = R.id.logScroll;
      ScrollView logScroll = ViewBindings.findChildViewById(rootView, id);
      if (logScroll == null) {
        break missingId;
      }

      id = R.id.logText;
      TextView logText = ViewBindings.findChildViewById(rootView, id);
      if (logText == null) {
        break missingId;
      }

      return new ActivityLogBinding((LinearLayout) rootView, logClear, logCopy, logRefresh,
          logScroll, logText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
