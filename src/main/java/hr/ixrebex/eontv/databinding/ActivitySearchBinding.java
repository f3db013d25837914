/*
 * Builds the search screen's tree and exposes three children as typed fields: a text view, an
 * input field and a list. inflate creates the tree and passes the root to bind. bind finds the
 * three views in a fixed order. It returns a binding only when all of them are present; otherwise
 * it throws before any instance exists.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * Unlike the FrameLayout-rooted screen bindings, this one's root is a LinearLayout, and getRoot
 * returns that type.
 */
public final class ActivitySearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView searchEmpty;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final RecyclerView searchResults;

  private ActivitySearchBinding(@NonNull LinearLayout rootView, @NonNull TextView searchEmpty,
      @NonNull EditText searchInput, @NonNull RecyclerView searchResults) {
    this.rootView = rootView;
    this.searchEmpty = searchEmpty;
    this.searchInput = searchInput;
    this.searchResults = searchResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.searchEmpty;
      TextView searchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (searchEmpty == null) {
        break missingId;
      }

      id = R.id.searchInput;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.searchResults;
      RecyclerView searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      // Reached only after all three lookups return views. The cast requires the top element to be
      // a LinearLayout.
      return new ActivitySearchBinding((LinearLayout) rootView, searchEmpty, searchInput,
          searchResults);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
