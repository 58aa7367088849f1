/*
 * Binds the seven child views of its layout to non-null fields: a WebView, its progress bar, two
 * image buttons, two text views and a nested ConstraintLayout. The inflate overloads create the
 * layout and pass its root to bind. bind looks up each view by id and builds the binding only when
 * all of them are present. Otherwise it throws, naming the first id it could not find.
 */
package com.jallenex.method.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallenex.method.R;

/**
 * ActivityTiktokUploadBinding – ViewBinding untuk WebView TikTok Upload
 */
public final class ActivityTiktokUploadBinding implements ViewBinding {
  /**
   * The outer ConstraintLayout returned by getRoot, separate from topBar, which is a second
   * ConstraintLayout found inside it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnCloseUpload;

  @NonNull
  public final ImageButton btnReloadUpload;

  @NonNull
  public final ConstraintLayout topBar;

  @NonNull
  public final TextView tvModeIndicator;

  @NonNull
  public final TextView tvUploadTitle;

  @NonNull
  public final ProgressBar webProgressBar;

  /**
   * Held only as a reference; nothing here configures the WebView, so settings and clients must be
   * applied by whoever uses the binding.
   */
  @NonNull
  public final WebView webViewUpload;

  /**
   * Private so that instances come only from bind, after each argument has been checked for null.
   */
  private ActivityTiktokUploadBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnCloseUpload, @NonNull ImageButton btnReloadUpload,
      @NonNull ConstraintLayout topBar, @NonNull TextView tvModeIndicator,
      @NonNull TextView tvUploadTitle, @NonNull ProgressBar webProgressBar,
      @NonNull WebView webViewUpload) {
    this.rootView = rootView;
    this.btnCloseUpload = btnCloseUpload;
    this.btnReloadUpload = btnReloadUpload;
    this.topBar = topBar;
    this.tvModeIndicator = tvModeIndicator;
    this.tvUploadTitle = tvUploadTitle;
    this.webProgressBar = webProgressBar;
    this.webViewUpload = webViewUpload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, leaving the root detached and without parent-derived layout params.
   */
  @NonNull
  public static ActivityTiktokUploadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Adds the root after inflating rather than inflating with attach set, which would return parent
   * and make bind search the wrong view. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ActivityTiktokUploadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tiktok_upload, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTiktokUploadBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this block with id left on that view, skipping the constructor
    // and reaching the throw.
    missingId: {
      id = R.id.btnCloseUpload;
      ImageButton btnCloseUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseUpload == null) {
        break missingId;
      }

      id = R.id.btnReloadUpload;
      ImageButton btnReloadUpload = ViewBindings.findChildViewById(rootView, id);
      if (btnReloadUpload == null) {
        break missingId;
      }

      id = R.id.topBar;
      ConstraintLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvModeIndicator;
      TextView tvModeIndicator = ViewBindings.findChildViewById(rootView, id);
      if (tvModeIndicator == null) {
        break missingId;
      }

      id = R.id.tvUploadTitle;
      TextView tvUploadTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadTitle == null) {
        break missingId;
      }

      id = R.id.webProgressBar;
      ProgressBar webProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (webProgressBar == null) {
        break missingId;
      }

      id = R.id.webViewUpload;
      WebView webViewUpload = ViewBindings.findChildViewById(rootView, id);
      if (webViewUpload == null) {
        break missingId;
      }

      // Reached only when all seven views were found; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ActivityTiktokUploadBinding((ConstraintLayout) rootView, btnCloseUpload,
          btnReloadUpload, topBar, tvModeIndicator, tvUploadTitle, webProgressBar, webViewUpload);
    }
    // Converts the id to its package:type/entry name, e.g. com.jallenex.method:id/webViewUpload, so
    // the error names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
