/*
 * Gives callers typed access to the views of the dialog_security layout: a LinearLayout root, four
 * buttons and one switch. Both inflate overloads build the view tree and pass its root to bind,
 * which looks up each required child once. It then either returns an instance whose final fields
 * never change, or throws a NullPointerException naming the first id it could not find.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogSecurityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final Button closeSecurityButton;

  @NonNull
  public final Switch encryptionSwitch;

  @NonNull
  public final Button removePasswordButton;

  @NonNull
  public final Button setPasswordButton;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogSecurityBinding(@NonNull LinearLayout rootView,
      @NonNull Button changePasswordButton, @NonNull Button closeSecurityButton,
      @NonNull Switch encryptionSwitch, @NonNull Button removePasswordButton,
      @NonNull Button setPasswordButton) {
    this.rootView = rootView;
    this.changePasswordButton = changePasswordButton;
    this.closeSecurityButton = closeSecurityButton;
    this.encryptionSwitch = encryptionSwitch;
    this.removePasswordButton = removePasswordButton;
    this.setPasswordButton = setPasswordButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSecurityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSecurityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can resolve the root's layout parameters against
    // it. Attaching always happens in the next step instead, so attachToParent true needs a
    // non-null parent or addView throws.
    View root = inflater.inflate(R.layout.dialog_security, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSecurityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so a break from this block leaves id naming the first view
    // that was not found. Views after that one are never looked up.
    missingId: {
      id = R.id.changePasswordButton;
      // The lookup result is generic, so a view with this id but of another type fails with a
      // ClassCastException on this assignment, not with the missing-view error.
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.closeSecurityButton;
      Button closeSecurityButton = ViewBindings.findChildViewById(rootView, id);
      if (closeSecurityButton == null) {
        break missingId;
      }

      id = R.id.encryptionSwitch;
      Switch encryptionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (encryptionSwitch == null) {
        break missingId;
      }

      id = R.id.removePasswordButton;
      Button removePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (removePasswordButton == null) {
        break missingId;
      }

      id = R.id.setPasswordButton;
      Button setPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (setPasswordButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogSecurityBinding((LinearLayout) rootView, changePasswordButton,
          closeSecurityButton, encryptionSwitch, removePasswordButton, setPasswordButton);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
