/*
 * Wraps the inflated classic screen and gives typed handles to its category, channel, day and
 * program lists, a detail pane with poster, text and a preview player, three rail icons and
 * several progress and empty-state views. inflate resolves to bind, which checks every required id
 * in one fixed order and wraps the program skeleton in its own binding. Only then does it build
 * the object, so a returned binding never holds null fields. Any missing id aborts with an
 * exception naming it.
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
 * View binding for {@link R.layout#activity_classic}.
 */
@SuppressWarnings("UnnecessaryInitCause")
public final class ActivityClassicBinding implements ViewBinding {
  /**
   * Top-level view, returned by getRoot. bind gets it by casting the passed view to LinearLayout,
   * which throws ClassCastException if the layout root is another type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout categoryColumn;

  @NonNull
  public final TextView categoryHeader;

  @NonNull
  public final LinearLayout channelColumn;

  @NonNull
  public final TextView channelHeader;

  @NonNull
  public final TextView channelJumpOverlay;

  @NonNull
  public final TextView detailDesc;

  @NonNull
  public final TextView detailMeta;

  @NonNull
  public final TextView detailNext;

  @NonNull
  public final ScrollView detailPane;

  @NonNull
  public final ImageView detailPoster;

  /**
   * A Media3 PlayerView. The binding only holds the reference, so attaching and releasing a player
   * is left to whoever uses this object.
   */
  @NonNull
  public final PlayerView detailPreview;

  @NonNull
  public final ProgressBar detailProgress;

  @NonNull
  public final TextView detailTitle;

  @NonNull
  public final TextView previewBadge;

  @NonNull
  public final ProgressBar previewSpinner;

  @NonNull
  public final TextView programEmpty;

  @NonNull
  public final TextView programHeader;

  @NonNull
  public final FrameLayout programListPane;

  @NonNull
  public final ProgressBar programProgress;

  /**
   * Unlike the other fields, this holds a nested binding rather than a View, so the views inside
   * the skeleton are reached through that binding's own members.
   */
  @NonNull
  public final ProgramSkeletonBinding programSkeleton;

  @NonNull
  public final ImageView railGuide;

  @NonNull
  public final ImageView railSearch;

  @NonNull
  public final ImageView railSettings;

  /**
   * bind only finds the four RecyclerViews and gives them no adapter or layout manager, so the
   * caller must set both before any list shows items.
   */
  @NonNull
  public final RecyclerView rvCategory;

  @NonNull
  public final RecyclerView rvChannel;

  @NonNull
  public final RecyclerView rvDay;

  @NonNull
  public final RecyclerView rvProgram;

  /**
   * Private, so instances come only from bind after every view was found. The argument order must
   * match the constructor call at the end of bind.
   */
  private ActivityClassicBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout categoryColumn, @NonNull TextView categoryHeader,
      @NonNull LinearLayout channelColumn, @NonNull TextView channelHeader,
      @NonNull TextView channelJumpOverlay, @NonNull TextView detailDesc,
      @NonNull TextView detailMeta, @NonNull TextView detailNext, @NonNull ScrollView detailPane,
      @NonNull ImageView detailPoster, @NonNull PlayerView detailPreview,
      @NonNull ProgressBar detailProgress, @NonNull TextView detailTitle,
      @NonNull TextView previewBadge, @NonNull ProgressBar previewSpinner,
      @NonNull TextView programEmpty, @NonNull TextView programHeader,
      @NonNull FrameLayout programListPane, @NonNull ProgressBar programProgress,
      @NonNull ProgramSkeletonBinding programSkeleton, @NonNull ImageView railGuide,
      @NonNull ImageView railSearch, @NonNull ImageView railSettings,
      @NonNull RecyclerView rvCategory, @NonNull RecyclerView rvChannel,
      @NonNull RecyclerView rvDay, @NonNull RecyclerView rvProgram) {
    this.rootView = rootView;
    this.categoryColumn = categoryColumn;
    this.categoryHeader = categoryHeader;
    this.channelColumn = channelColumn;
    this.channelHeader = channelHeader;
    this.channelJumpOverlay = channelJumpOverlay;
    this.detailDesc = detailDesc;
    this.detailMeta = detailMeta;
    this.detailNext = detailNext;
    this.detailPane = detailPane;
    this.detailPoster = detailPoster;
    this.detailPreview = detailPreview;
    this.detailProgress = detailProgress;
    this.detailTitle = detailTitle;
    this.previewBadge = previewBadge;
    this.previewSpinner = previewSpinner;
    this.programEmpty = programEmpty;
    this.programHeader = programHeader;
    this.programListPane = programListPane;
    this.programProgress = programProgress;
    this.programSkeleton = programSkeleton;
    this.railGuide = railGuide;
    this.railSearch = railSearch;
    this.railSettings = railSettings;
    this.rvCategory = rvCategory;
    this.rvChannel = rvChannel;
    this.rvDay = rvDay;
    this.rvProgram = rvProgram;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClassicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClassicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lets the inflater build fitting layout params, while attachToRoot false keeps root as
    // the inflated layout instead of parent. The view is added by hand afterwards, and a true flag
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_classic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attachment, so a missing view is reported only once root is already
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static ActivityClassicBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: any failed lookup jumps past the constructor call straight to the throw
    // below, so there is one exit for all missing views.
    missingId: {
      // Each step assigns id before searching, so after a break id still identifies the view that
      // was not found. findChildViewById searches the children of rootView.
      id = R.id.categoryColumn;
      LinearLayout categoryColumn = ViewBindings.findChildViewById(rootView, id);
      if (categoryColumn == null) {
        break missingId;
      }

      id = R.id.categoryHeader;
      TextView categoryHeader = ViewBindings.findChildViewById(rootView, id);
      if (categoryHeader == null) {
        break missingId;
      }

      id = R.id.channelColumn;
      LinearLayout channelColumn = ViewBindings.findChildViewById(rootView, id);
      if (channelColumn == null) {
        break missingId;
      }

      id = R.id.channelHeader;
      TextView channelHeader = ViewBindings.findChildViewById(rootView, id);
      if (channelHeader == null) {
        break missingId;
      }

      id = R.id.channelJumpOverlay;
      TextView channelJumpOverlay = ViewBindings.findChildViewById(rootView, id);
      if (channelJumpOverlay == null) {
        break missingId;
      }

      id = R.id.detailDesc;
      TextView detailDesc = ViewBindings.findChildViewById(rootView, id);
      if (detailDesc == null) {
        break missingId;
      }

      id = R.id.detailMeta;
      TextView detailMeta = ViewBindings.findChildViewById(rootView, id);
      if (detailMeta == null) {
        break missingId;
      }

      id = R.id.detailNext;
      TextView detailNext = ViewBindings.findChildViewById(rootView, id);
      if (detailNext == null) {
        break missingId;
      }

      id = R.id.detailPane;
      ScrollView detailPane = ViewBindings.findChildViewById(rootView, id);
      if (detailPane == null) {
        break missingId;
      }

      id = R.id.detailPoster;
      ImageView detailPoster = ViewBindings.findChildViewById(rootView, id);
      if (detailPoster == null) {
        break missingId;
      }

      id = R.id.detailPreview;
      // The lookup is generic, so the PlayerView type comes from this variable. A view with this
      // id but an incompatible class fails here with ClassCastException rather than with the
      // missing-view exception.
      PlayerView detailPreview = ViewBindings.findChildViewById(rootView, id);
      if (detailPreview == null) {
        break missingId;
      }

      id = R.id.detailProgress;
      ProgressBar detailProgress = ViewBindings.findChildViewById(rootView, id);
      if (detailProgress == null) {
        break missingId;
      }

      id = R.id.detailTitle;
      TextView detailTitle = ViewBindings.findChildViewById(rootView, id);
      if (detailTitle == null) {
        break missingId;
      }

      id = R.id.previewBadge;
      TextView previewBadge = ViewBindings.findChildViewById(rootView, id);
      if (previewBadge == null) {
        break missingId;
      }

      id = R.id.previewSpinner;
      ProgressBar previewSpinner = ViewBindings.findChildViewById(rootView, id);
      if (previewSpinner == null) {
        break missingId;
      }

      id = R.id.programEmpty;
      TextView programEmpty = ViewBindings.findChildViewById(rootView, id);
      if (programEmpty == null) {
        break missingId;
      }

      id = R.id.programHeader;
      TextView programHeader = ViewBindings.findChildViewById(rootView, id);
      if (programHeader == null) {
        break missingId;
      }

      id = R.id.programListPane;
      FrameLayout programListPane = ViewBindings.findChildViewById(rootView, id);
      if (programListPane == null) {
        break missingId;
      }

      id = R.id.programProgress;
      ProgressBar programProgress = ViewBindings.findChildViewById(rootView, id);
      if (programProgress == null) {
        break missingId;
      }

      id = R.id.programSkeleton;
      // Typed as a plain View because it is passed straight to ProgramSkeletonBinding.bind rather
      // than stored.
      View programSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (programSkeleton == null) {
        break missingId;
      }
      // Runs mid-sequence, so the skeleton is bound before railGuide and the later ids are
      // verified. The constructor receives this nested binding, not the View.
      ProgramSkeletonBinding programSkeletonBinding = ProgramSkeletonBinding.bind(programSkeleton);

      // From here on the order is the three rail icons, then the four lists. When several ids are
      // missing, the first one in this order is the one reported.
      id = R.id.railGuide;
      ImageView railGuide = ViewBindings.findChildViewById(rootView, id);
      if (railGuide == null) {
        break missingId;
      }

      id = R.id.railSearch;
      ImageView railSearch = ViewBindings.findChildViewById(rootView, id);
      if (railSearch == null) {
        break missingId;
      }

      id = R.id.railSettings;
      ImageView railSettings = ViewBindings.findChildViewById(rootView, id);
      if (railSettings == null) {
        break missingId;
      }

      id = R.id.rvCategory;
      RecyclerView rvCategory = ViewBindings.findChildViewById(rootView, id);
      if (rvCategory == null) {
        break missingId;
      }

      id = R.id.rvChannel;
      RecyclerView rvChannel = ViewBindings.findChildViewById(rootView, id);
      if (rvChannel == null) {
        break missingId;
      }

      id = R.id.rvDay;
      RecyclerView rvDay = ViewBindings.findChildViewById(rootView, id);
      if (rvDay == null) {
        break missingId;
      }

      id = R.id.rvProgram;
      RecyclerView rvProgram = ViewBindings.findChildViewById(rootView, id);
      if (rvProgram == null) {
        break missingId;
      }

      // All lookups succeeded. rootView is cast to LinearLayout to match the root field.
      return new ActivityClassicBinding((LinearLayout) rootView, categoryColumn, categoryHeader,
          channelColumn, channelHeader, channelJumpOverlay, detailDesc, detailMeta, detailNext,
          detailPane, detailPoster, detailPreview, detailProgress, detailTitle, previewBadge,
          previewSpinner, programEmpty, programHeader, programListPane, programProgress,
          programSkeletonBinding, railGuide, railSearch, railSettings, rvCategory, rvChannel, rvDay,
          rvProgram);
    }
    // Only reached through a break. getResourceName turns the numeric id into package:type/entry
    // text, so a layout lacking rvDay gives a message ending in id/rvDay.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown even though no null was dereferenced, so code that handles a
    // missing view must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
