/*
 * Wraps the inflated grid guide layout and exposes its header row, the custom horizontal scroller
 * holding it, a plain view named nowLine and a RecyclerView of rows. bind checks the four ids in
 * order and builds the object only when all are present. Otherwise it throws with the name of the
 * first missing id.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;
import hr.ixrebex.eontv.ui.SyncHorizontalScrollView;

/**
 * View binding for {@link R.layout#activity_grid_epg}.
 */
@SuppressWarnings("UnnecessaryInitCause")
public final class ActivityGridEpgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout headerRow;

  /**
   * Typed as this app's SyncHorizontalScrollView, so the view with this id must be that class or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final SyncHorizontalScrollView headerScroll;

  /**
   * Held as a plain View, so any view type in the layout is accepted for this id; bind checks only
   * that it exists.
   */
  @NonNull
  public final View nowLine;

  @NonNull
  public final RecyclerView rvRows;

  private ActivityGridEpgBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout headerRow, @NonNull SyncHorizontalScrollView headerScroll,
      @NonNull View nowLine, @NonNull RecyclerView rvRows) {
    this.rootView = rootView;
    this.headerRow = headerRow;
    this.headerScroll = headerScroll;
    this.nowLine = nowLine;
    this.rvRows = rvRows;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGridEpgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGridEpgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params, but root stays the layout's own top view so that bind
    // receives it. A true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_grid_epg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGridEpgBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id tracks the current lookup so the throw below can name whichever view was missing.
      id = R.id.headerRow;
      LinearLayout headerRow = ViewBindings.findChildViewById(rootView, id);
      if (headerRow == null) {
        break missingId;
      }

      id = R.id.headerScroll;
      SyncHorizontalScrollView headerScroll = ViewBindings.findChildViewById(rootView, id);
      if (headerScroll == null) {
        break missingId;
      }

      id = R.id.nowLine;
      View nowLine = ViewBindings.findChildViewById(rootView, id);
      if (nowLine == null) {
        break missingId;
      }

      id = R.id.rvRows;
      RecyclerView rvRows = ViewBindings.findChildViewById(rootView, id);
      if (rvRows == null) {
        break missingId;
      }

      return new ActivityGridEpgBinding((LinearLayout) rootView, headerRow, headerScroll, nowLine,
          rvRows);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
