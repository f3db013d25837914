/*
 * Wraps the inflated sign-in layout, with handles to the username and password fields, the sign-in
 * button, an error label and a progress bar, all under a FrameLayout root. bind finds the five
 * views in order and returns a binding only if every one exists. Otherwise it throws, naming the
 * first missing id. No input handling or validation happens here.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * View binding for {@link R.layout#activity_login}.
 */
@SuppressWarnings("UnnecessaryInitCause")
public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The root is a FrameLayout, unlike the LinearLayout roots of the other screens, so bind's cast
   * requires the login layout to keep that root type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView error;

  /**
   * An EditText like username. The binding adds no input type or masking, so those must come from
   * the layout or the caller.
   */
  @NonNull
  public final EditText password;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button signIn;

  @NonNull
  public final EditText username;

  private ActivityLoginBinding(@NonNull FrameLayout rootView, @NonNull TextView error,
      @NonNull EditText password, @NonNull ProgressBar progress, @NonNull Button signIn,
      @NonNull EditText username) {
    this.rootView = rootView;
    this.error = error;
    this.password = password;
    this.progress = progress;
    this.signIn = signIn;
    this.username = username;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params but returns the layout's own root. With
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each step records id first so the throw can name it after a break. error is checked first,
      // so a layout missing both error and signIn reports error.
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.signIn;
      Button signIn = ViewBindings.findChildViewById(rootView, id);
      if (signIn == null) {
        break missingId;
      }

      id = R.id.username;
      EditText username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new ActivityLoginBinding((FrameLayout) rootView, error, password, progress, signIn,
          username);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
