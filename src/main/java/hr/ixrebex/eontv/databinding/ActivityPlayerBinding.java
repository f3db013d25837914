/*
 * Builds the player screen's view tree and exposes its parts as typed fields. The inflate methods
 * create the tree and pass its root to bind. bind looks up fifteen child views by id and stores
 * them, together with the FrameLayout root, in final fields. A binding exists only after every
 * listed view has been found; otherwise bind throws before any instance is made, so no field is
 * ever null. Callers then use these fields in place of repeated findViewById calls.
 */
package hr.ixrebex.eontv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import hr.ixrebex.eontv.R;

/**
 * Instances come only from bind, since the constructor is private, and each one belongs to exactly
 * one inflated tree.
 */
public final class ActivityPlayerBinding implements ViewBinding {
  /**
   * bind casts the view it receives to FrameLayout before storing it here, so the layout's top
   * element must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final LinearLayout catchupBar;

  @NonNull
  public final TextView catchupEnd;

  @NonNull
  public final TextView catchupPos;

  @NonNull
  public final ProgressBar catchupSeek;

  @NonNull
  public final TextView catchupTitle;

  @NonNull
  public final TextView infoChannel;

  @NonNull
  public final LinearLayout infoPanel;

  @NonNull
  public final TextView infoProgram;

  @NonNull
  public final ProgressBar infoProgress;

  @NonNull
  public final RecyclerView miniGuide;

  @NonNull
  public final ProgressBar playerProgress;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final LinearLayout tracksContainer;

  @NonNull
  public final ScrollView tracksPanel;

  /**
   * Only stores references. Every null check has already happened in bind, so this never receives
   * a missing view.
   */
  private ActivityPlayerBinding(@NonNull FrameLayout rootView, @NonNull ImageView backBtn,
      @NonNull LinearLayout catchupBar, @NonNull TextView catchupEnd, @NonNull TextView catchupPos,
      @NonNull ProgressBar catchupSeek, @NonNull TextView catchupTitle,
      @NonNull TextView infoChannel, @NonNull LinearLayout infoPanel, @NonNull TextView infoProgram,
      @NonNull ProgressBar infoProgress, @NonNull RecyclerView miniGuide,
      @NonNull ProgressBar playerProgress, @NonNull PlayerView playerView,
      @NonNull LinearLayout tracksContainer, @NonNull ScrollView tracksPanel) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.catchupBar = catchupBar;
    this.catchupEnd = catchupEnd;
    this.catchupPos = catchupPos;
    this.catchupSeek = catchupSeek;
    this.catchupTitle = catchupTitle;
    this.infoChannel = infoChannel;
    this.infoPanel = infoPanel;
    this.infoProgram = infoProgram;
    this.infoProgress = infoProgress;
    this.miniGuide = miniGuide;
    this.playerProgress = playerProgress;
    this.playerView = playerView;
    this.tracksContainer = tracksContainer;
    this.tracksPanel = tracksPanel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_player, parent, false);
    // The tree is attached here rather than by the inflater, so root is always the layout's own
    // top view and not the parent; bind needs that view.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlayerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.catchupBar;
      LinearLayout catchupBar = ViewBindings.findChildViewById(rootView, id);
      if (catchupBar == null) {
        break missingId;
      }

      id = R.id.catchupEnd;
      TextView catchupEnd = ViewBindings.findChildViewById(rootView, id);
      if (catchupEnd == null) {
        break missingId;
      }

      id = R.id.catchupPos;
      TextView catchupPos = ViewBindings.findChildViewById(rootView, id);
      if (catchupPos == null) {
        break missingId;
      }

      id = R.id.catchupSeek;
      ProgressBar catchupSeek = ViewBindings.findChildViewById(rootView, id);
      if (catchupSeek == null) {
        break missingId;
      }

      id = R.id.catchupTitle;
      TextView catchupTitle = ViewBindings.findChildViewById(rootView, id);
      if (catchupTitle == null) {
        break missingId;
      }

      id = R.id.infoChannel;
      TextView infoChannel = ViewBindings.findChildViewById(rootView, id);
      if (infoChannel == null) {
        break missingId;
      }

      id = R.id.infoPanel;
      LinearLayout infoPanel = ViewBindings.findChildViewById(rootView, id);
      if (infoPanel == null) {
        break missingId;
      }

      id = R.id.infoProgram;
      TextView infoProgram = ViewBindings.findChildViewById(rootView, id);
      if (infoProgram == null) {
        break missingId;
      }

      id = R.id.infoProgress;
      ProgressBar infoProgress = ViewBindings.findChildViewById(rootView, id);
      if (infoProgress == null) {
        break missingId;
      }

      id = R.id.miniGuide;
      RecyclerView miniGuide = ViewBindings.findChildViewById(rootView, id);
      if (miniGuide == null) {
        break missingId;
      }

      id = R.id.playerProgress;
      ProgressBar playerProgress = ViewBindings.findChildViewById(rootView, id);
      if (playerProgress == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.tracksContainer;
      LinearLayout tracksContainer = ViewBindings.findChildViewById(rootView, id);
      if (tracksContainer == null) {
        break missingId;
      }

      id = R.id.tracksPanel;
      ScrollView tracksPanel = ViewBindings.findChildViewById(rootView, id);
      if (tracksPanel == null) {
        break missingId;
      }

      // Runs only when all fifteen lookups succeeded. The cast throws ClassCastException if
      // rootView is not a FrameLayout.
      return new ActivityPlayerBinding((FrameLayout) rootView, backBtn, catchupBar, catchupEnd,
          catchupPos, catchupSeek, catchupTitle, infoChannel, infoPanel, infoProgram, infoProgress,
          miniGuide, playerProgress, playerView, tracksContainer, tracksPanel);
    }
    // Converts the numeric id into its resource name, in package:type/entry form, so the exception
    // message names the view the layout lacks rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
