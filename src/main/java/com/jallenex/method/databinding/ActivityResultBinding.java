/*
 * Binds the nine child views of the activity_result layout, whose root is a ConstraintLayout, to
 * non-null public fields. The inflate overloads create the layout and pass its root to bind. bind
 * finds each view by id in a fixed order and only then calls the private constructor. The first
 * missing view aborts with an exception that names it.
 */
package com.jallenex.method.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallenex.method.R;

public final class ActivityResultBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; bind requires the view it receives to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final AppCompatButton btnOpenTiktok;

  @NonNull
  public final AppCompatButton btnSaveVideo;

  @NonNull
  public final CardView cardVideoPreview;

  @NonNull
  public final TextView tvModeBadge;

  @NonNull
  public final TextView tvResultFooter;

  @NonNull
  public final TextView tvResultHeader;

  @NonNull
  public final TextView tvVideoDetailsOverlay;

  @NonNull
  public final VideoView videoPreview;

  /**
   * Private and reached only from bind after every argument has been checked for null, so each
   * field holds a found view for the binding's whole lifetime.
   */
  private ActivityResultBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnBack,
      @NonNull AppCompatButton btnOpenTiktok, @NonNull AppCompatButton btnSaveVideo,
      @NonNull CardView cardVideoPreview, @NonNull TextView tvModeBadge,
      @NonNull TextView tvResultFooter, @NonNull TextView tvResultHeader,
      @NonNull TextView tvVideoDetailsOverlay, @NonNull VideoView videoPreview) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnOpenTiktok = btnOpenTiktok;
    this.btnSaveVideo = btnSaveVideo;
    this.cardVideoPreview = cardVideoPreview;
    this.tvModeBadge = tvModeBadge;
    this.tvResultFooter = tvResultFooter;
    this.tvResultHeader = tvResultHeader;
    this.tvVideoDetailsOverlay = tvVideoDetailsOverlay;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent; the returned root is detached and has no parent-derived layout
   * params.
   */
  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching and adds the root itself, because inflating with attach set would
   * return parent and bind would search the wrong view. parent must be non-null when
   * attachToParent is true.
   */
  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The first null lookup breaks out here with id still naming that view, so the views after it
    // are never looked up.
    missingId: {
      id = R.id.btnBack;
      TextView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnOpenTiktok;
      AppCompatButton btnOpenTiktok = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenTiktok == null) {
        break missingId;
      }

      id = R.id.btnSaveVideo;
      AppCompatButton btnSaveVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveVideo == null) {
        break missingId;
      }

      id = R.id.cardVideoPreview;
      CardView cardVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (cardVideoPreview == null) {
        break missingId;
      }

      id = R.id.tvModeBadge;
      TextView tvModeBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvModeBadge == null) {
        break missingId;
      }

      id = R.id.tvResultFooter;
      TextView tvResultFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvResultFooter == null) {
        break missingId;
      }

      id = R.id.tvResultHeader;
      TextView tvResultHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvResultHeader == null) {
        break missingId;
      }

      id = R.id.tvVideoDetailsOverlay;
      TextView tvVideoDetailsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (tvVideoDetailsOverlay == null) {
        break missingId;
      }

      id = R.id.videoPreview;
      VideoView videoPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPreview == null) {
        break missingId;
      }

      // Runs only when all nine lookups succeeded; throws ClassCastException if the root passed in
      // is not a ConstraintLayout.
      return new ActivityResultBinding((ConstraintLayout) rootView, btnBack, btnOpenTiktok,
          btnSaveVideo, cardVideoPreview, tvModeBadge, tvResultFooter, tvResultHeader,
          tvVideoDetailsOverlay, videoPreview);
    }
    // getResourceName yields the package:type/entry form, e.g. com.jallenex.method:id/videoPreview
    // when the video view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
