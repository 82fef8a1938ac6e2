/*
 * Maps the five buttons of the dialog_advanced_simple layout onto typed fields under a
 * LinearLayout root. The inflate overloads build the tree and pass it to bind, which looks up each
 * button by id and throws naming the first one that is absent. Otherwise it builds the holder, so
 * no field of a returned instance is null.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogAdvancedSimpleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final Button closeAdvancedButton;

  @NonNull
  public final Button fileManagementButton;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final Button securityButton;

  /**
   * The constructor is private, so bind, after finding all five buttons, is the only way to get an
   * instance.
   */
  private DialogAdvancedSimpleBinding(@NonNull LinearLayout rootView,
      @NonNull Button backupButton, @NonNull Button closeAdvancedButton,
      @NonNull Button fileManagementButton, @NonNull Button helpButton,
      @NonNull Button securityButton) {
    this.rootView = rootView;
    this.backupButton = backupButton;
    this.closeAdvancedButton = closeAdvancedButton;
    this.fileManagementButton = fileManagementButton;
    this.helpButton = helpButton;
    this.securityButton = securityButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdvancedSimpleBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching, so the root gets no
    // layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdvancedSimpleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here, so root is always the inflated LinearLayout. attachToParent
    // true needs a non-null parent for the addView call just below.
    View root = inflater.inflate(R.layout.dialog_advanced_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdvancedSimpleBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null. With helpButton and securityButton
      // both absent, only helpButton is reported.
      id = R.id.backupButton;
      Button backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.closeAdvancedButton;
      Button closeAdvancedButton = ViewBindings.findChildViewById(rootView, id);
      if (closeAdvancedButton == null) {
        break missingId;
      }

      id = R.id.fileManagementButton;
      Button fileManagementButton = ViewBindings.findChildViewById(rootView, id);
      if (fileManagementButton == null) {
        break missingId;
      }

      id = R.id.helpButton;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.securityButton;
      Button securityButton = ViewBindings.findChildViewById(rootView, id);
      if (securityButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, or it throws ClassCastException.
      return new DialogAdvancedSimpleBinding((LinearLayout) rootView, backupButton,
          closeAdvancedButton, fileManagementButton, helpButton, securityButton);
    }
    // getResourceName expands the int id kept from the failed step into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
