/*
 * Binds the views of the activity_main layout to typed, non-null fields so they can be reached
 * without repeated lookups. Either inflate overload creates the layout and passes its root to
 * bind, which finds each of the nineteen child views by id and hands them to the private
 * constructor. bind can also be called on a root that was inflated elsewhere. Because instances
 * are made only through bind, a binding exists only when every view was found; otherwise bind
 * throws before any instance is created.
 */
package com.jallenex.method.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallenex.method.CosmicStarfieldView;
import com.jallenex.method.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's outer view, kept private and exposed through getRoot; bind casts the view it
   * receives to FrameLayout, so the layout's root must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView btnModeV1;

  @NonNull
  public final TextView btnModeV2;

  @NonNull
  public final AppCompatButton btnSelectVideo;

  @NonNull
  public final AppCompatButton btnStartProcess;

  @NonNull
  public final LinearLayout cardMode;

  @NonNull
  public final LinearLayout cardVideoInput;

  @NonNull
  public final LinearLayout layoutProgress;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Typed as the app's own CosmicStarfieldView, so the element with this id must be that class or
   * a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CosmicStarfieldView starfieldView;

  @NonNull
  public final TextView tvAppSubtitle;

  @NonNull
  public final TextView tvAppTitle;

  @NonNull
  public final TextView tvCosmicBadge;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvModeHeader;

  @NonNull
  public final TextView tvModeSubtitle;

  @NonNull
  public final TextView tvProgressStatus;

  @NonNull
  public final TextView tvSubscriptionBadge;

  @NonNull
  public final TextView tvVideoInfo;

  @NonNull
  public final TextView tvVideoName;

  /**
   * Private so that bind is the only way in, and bind checks every argument for null first; each
   * field is assigned once here and never changes.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull TextView btnModeV1,
      @NonNull TextView btnModeV2, @NonNull AppCompatButton btnSelectVideo,
      @NonNull AppCompatButton btnStartProcess, @NonNull LinearLayout cardMode,
      @NonNull LinearLayout cardVideoInput, @NonNull LinearLayout layoutProgress,
      @NonNull ProgressBar progressBar, @NonNull CosmicStarfieldView starfieldView,
      @NonNull TextView tvAppSubtitle, @NonNull TextView tvAppTitle,
      @NonNull TextView tvCosmicBadge, @NonNull TextView tvFooter, @NonNull TextView tvModeHeader,
      @NonNull TextView tvModeSubtitle, @NonNull TextView tvProgressStatus,
      @NonNull TextView tvSubscriptionBadge, @NonNull TextView tvVideoInfo,
      @NonNull TextView tvVideoName) {
    this.rootView = rootView;
    this.btnModeV1 = btnModeV1;
    this.btnModeV2 = btnModeV2;
    this.btnSelectVideo = btnSelectVideo;
    this.btnStartProcess = btnStartProcess;
    this.cardMode = cardMode;
    this.cardVideoInput = cardVideoInput;
    this.layoutProgress = layoutProgress;
    this.progressBar = progressBar;
    this.starfieldView = starfieldView;
    this.tvAppSubtitle = tvAppSubtitle;
    this.tvAppTitle = tvAppTitle;
    this.tvCosmicBadge = tvCosmicBadge;
    this.tvFooter = tvFooter;
    this.tvModeHeader = tvModeHeader;
    this.tvModeSubtitle = tvModeSubtitle;
    this.tvProgressStatus = tvProgressStatus;
    this.tvSubscriptionBadge = tvSubscriptionBadge;
    this.tvVideoInfo = tvVideoInfo;
    this.tvVideoName = tvVideoName;
  }

  /**
   * Returns the same FrameLayout that bind received, typed more narrowly than the View the
   * ViewBinding interface promises.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a parent and stays detached
   * until the caller attaches it.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attach set to false and adds the root afterwards, because inflating with
   * attach set returns the parent instead of the layout root, and bind would then search the wrong
   * view. A given parent still supplies layout params during inflation. When attachToParent is
   * true, parent must be non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the views up in a fixed order and stops at the first one that is missing, so only that
   * id is reported even when later ones are also absent.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the constructor call and
    // falling through to the throw with id still holding the missing view's id.
    missingId: {
      id = R.id.btnModeV1;
      TextView btnModeV1 = ViewBindings.findChildViewById(rootView, id);
      if (btnModeV1 == null) {
        break missingId;
      }

      id = R.id.btnModeV2;
      TextView btnModeV2 = ViewBindings.findChildViewById(rootView, id);
      if (btnModeV2 == null) {
        break missingId;
      }

      id = R.id.btnSelectVideo;
      AppCompatButton btnSelectVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectVideo == null) {
        break missingId;
      }

      id = R.id.btnStartProcess;
      AppCompatButton btnStartProcess = ViewBindings.findChildViewById(rootView, id);
      if (btnStartProcess == null) {
        break missingId;
      }

      id = R.id.cardMode;
      LinearLayout cardMode = ViewBindings.findChildViewById(rootView, id);
      if (cardMode == null) {
        break missingId;
      }

      id = R.id.cardVideoInput;
      LinearLayout cardVideoInput = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoInput == null) {
        break missingId;
      }

      id = R.id.layoutProgress;
      LinearLayout layoutProgress = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgress == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.starfieldView;
      CosmicStarfieldView starfieldView = ViewBindings.findChildViewById(rootView, id);
      if (starfieldView == null) {
        break missingId;
      }

      id = R.id.tvAppSubtitle;
      TextView tvAppSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppSubtitle == null) {
        break missingId;
      }

      id = R.id.tvAppTitle;
      TextView tvAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAppTitle == null) {
        break missingId;
      }

      id = R.id.tvCosmicBadge;
      TextView tvCosmicBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvCosmicBadge == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvModeHeader;
      TextView tvModeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvModeHeader == null) {
        break missingId;
      }

      id = R.id.tvModeSubtitle;
      TextView tvModeSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvModeSubtitle == null) {
        break missingId;
      }

      id = R.id.tvProgressStatus;
      TextView tvProgressStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressStatus == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionBadge;
      TextView tvSubscriptionBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionBadge == null) {
        break missingId;
      }

      id = R.id.tvVideoInfo;
      TextView tvVideoInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoInfo == null) {
        break missingId;
      }

      id = R.id.tvVideoName;
      TextView tvVideoName = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoName == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups returned non-null; the cast throws
      // ClassCastException if rootView is not a FrameLayout.
      return new ActivityMainBinding((FrameLayout) rootView, btnModeV1, btnModeV2, btnSelectVideo,
          btnStartProcess, cardMode, cardVideoInput, layoutProgress, progressBar, starfieldView,
          tvAppSubtitle, tvAppTitle, tvCosmicBadge, tvFooter, tvModeHeader, tvModeSubtitle,
          tvProgressStatus, tvSubscriptionBadge, tvVideoInfo, tvVideoName);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, for example
    // com.jallenex.method:id/tvFooter when tvFooter is absent, so the message names the view rather
    // than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here, rather than returning null, makes a layout that lacks a required view fail at
    // bind time instead of at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
