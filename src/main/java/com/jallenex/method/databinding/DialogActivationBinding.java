/*
 * Binds the six views of the dialog_activation layout, whose root is a LinearLayout, including a
 * token text field, two buttons and three text views. The inflate overloads create the layout and
 * pass its root to bind. bind finds every view by id in order before calling the private
 * constructor. A missing view makes bind throw with that view's resource name.
 */
package com.jallenex.method.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jallenex.method.R;

public final class DialogActivationBinding implements ViewBinding {
  /**
   * Private LinearLayout root returned by getRoot; bind casts the view it receives to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnBuyWhatsApp;

  @NonNull
  public final AppCompatButton btnSubmitToken;

  @NonNull
  public final EditText etTokenInput;

  @NonNull
  public final TextView tvDialogSubtitle;

  @NonNull
  public final TextView tvDialogTitle;

  @NonNull
  public final TextView tvErrorMessage;

  /**
   * Private so that only bind creates instances, and bind has already rejected any null view.
   */
  private DialogActivationBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnBuyWhatsApp, @NonNull AppCompatButton btnSubmitToken,
      @NonNull EditText etTokenInput, @NonNull TextView tvDialogSubtitle,
      @NonNull TextView tvDialogTitle, @NonNull TextView tvErrorMessage) {
    this.rootView = rootView;
    this.btnBuyWhatsApp = btnBuyWhatsApp;
    this.btnSubmitToken = btnSubmitToken;
    this.etTokenInput = etTokenInput;
    this.tvDialogSubtitle = tvDialogSubtitle;
    this.tvDialogTitle = tvDialogTitle;
    this.tvErrorMessage = tvErrorMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is detached and gets no layout params from a container.
   */
  @NonNull
  public static DialogActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Adds the root after inflating instead of inflating with attach set, which would return parent
   * and make bind search the wrong view. parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static DialogActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActivationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Breaking out of this block on the first null lookup leaves id on that view and skips the
    // remaining lookups.
    missingId: {
      id = R.id.btnBuyWhatsApp;
      AppCompatButton btnBuyWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyWhatsApp == null) {
        break missingId;
      }

      id = R.id.btnSubmitToken;
      AppCompatButton btnSubmitToken = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitToken == null) {
        break missingId;
      }

      id = R.id.etTokenInput;
      EditText etTokenInput = ViewBindings.findChildViewById(rootView, id);
      if (etTokenInput == null) {
        break missingId;
      }

      id = R.id.tvDialogSubtitle;
      TextView tvDialogSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogSubtitle == null) {
        break missingId;
      }

      id = R.id.tvDialogTitle;
      TextView tvDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDialogTitle == null) {
        break missingId;
      }

      id = R.id.tvErrorMessage;
      TextView tvErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorMessage == null) {
        break missingId;
      }

      // Runs only when all six lookups succeeded; throws ClassCastException if rootView is not a
      // LinearLayout.
      return new DialogActivationBinding((LinearLayout) rootView, btnBuyWhatsApp, btnSubmitToken,
          etTokenInput, tvDialogSubtitle, tvDialogTitle, tvErrorMessage);
    }
    // Produces a name such as com.jallenex.method:id/etTokenInput, so the error says which view the
    // layout is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
