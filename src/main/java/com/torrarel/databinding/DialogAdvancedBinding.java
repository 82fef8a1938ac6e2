/*
 * Maps the sixteen controls of the dialog_advanced layout onto typed fields under a ScrollView
 * root: fifteen Buttons and one Switch. Both inflate overloads end in bind, which is also the
 * entry point for an already inflated root. bind fetches every control by id and stops at the
 * first one that is absent, throwing with its resource name. Otherwise it builds the holder, so a
 * returned instance never carries a null field.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogAdvancedBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button analyticsButton;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final Button changePasswordButton;

  @NonNull
  public final Button cleanupButton;

  @NonNull
  public final Button closeAdvancedButton;

  @NonNull
  public final Button downloadButton;

  /**
   * This is the only field that is not a Button. Whatever view carries this id in the layout must
   * be a Switch, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Switch encryptionSwitch;

  @NonNull
  public final Button exportAllButton;

  @NonNull
  public final Button helpButton;

  @NonNull
  public final Button logsButton;

  @NonNull
  public final Button removePasswordButton;

  @NonNull
  public final Button repairButton;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final Button searchButton;

  @NonNull
  public final Button setPasswordButton;

  @NonNull
  public final Button statsButton;

  /**
   * Parameter order matches the single call at the end of bind. Fifteen of the parameters share
   * the Button type, so swapping two there would still compile and bind a button to the wrong
   * field.
   */
  private DialogAdvancedBinding(@NonNull ScrollView rootView, @NonNull Button analyticsButton,
      @NonNull Button backupButton, @NonNull Button changePasswordButton,
      @NonNull Button cleanupButton, @NonNull Button closeAdvancedButton,
      @NonNull Button downloadButton, @NonNull Switch encryptionSwitch,
      @NonNull Button exportAllButton, @NonNull Button helpButton, @NonNull Button logsButton,
      @NonNull Button removePasswordButton, @NonNull Button repairButton,
      @NonNull Button restoreButton, @NonNull Button searchButton,
      @NonNull Button setPasswordButton, @NonNull Button statsButton) {
    // Fields are final and assigned once here, so a binding never switches to other views; a new
    // tree needs a fresh inflate or bind.
    this.rootView = rootView;
    this.analyticsButton = analyticsButton;
    this.backupButton = backupButton;
    this.changePasswordButton = changePasswordButton;
    this.cleanupButton = cleanupButton;
    this.closeAdvancedButton = closeAdvancedButton;
    this.downloadButton = downloadButton;
    this.encryptionSwitch = encryptionSwitch;
    this.exportAllButton = exportAllButton;
    this.helpButton = helpButton;
    this.logsButton = logsButton;
    this.removePasswordButton = removePasswordButton;
    this.repairButton = repairButton;
    this.restoreButton = restoreButton;
    this.searchButton = searchButton;
    this.setPasswordButton = setPasswordButton;
    this.statsButton = statsButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdvancedBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has nothing to build layout params from, so layout_
    // attributes on the layout's root element are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAdvancedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true. inflate then returns the
    // ScrollView itself rather than parent, and bind searches under the right view.
    View root = inflater.inflate(R.layout.dialog_advanced, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, in which case parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdvancedBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups follow field order. If, say, cleanupButton and statsButton are both absent, the
      // break comes at cleanupButton, id keeps its value, and statsButton is never looked up.
      id = R.id.analyticsButton;
      Button analyticsButton = ViewBindings.findChildViewById(rootView, id);
      if (analyticsButton == null) {
        break missingId;
      }

      id = R.id.backupButton;
      Button backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.changePasswordButton;
      Button changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.cleanupButton;
      Button cleanupButton = ViewBindings.findChildViewById(rootView, id);
      if (cleanupButton == null) {
        break missingId;
      }

      id = R.id.closeAdvancedButton;
      Button closeAdvancedButton = ViewBindings.findChildViewById(rootView, id);
      if (closeAdvancedButton == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      Button downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.encryptionSwitch;
      Switch encryptionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (encryptionSwitch == null) {
        break missingId;
      }

      id = R.id.exportAllButton;
      Button exportAllButton = ViewBindings.findChildViewById(rootView, id);
      if (exportAllButton == null) {
        break missingId;
      }

      id = R.id.helpButton;
      Button helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.logsButton;
      Button logsButton = ViewBindings.findChildViewById(rootView, id);
      if (logsButton == null) {
        break missingId;
      }

      id = R.id.removePasswordButton;
      Button removePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (removePasswordButton == null) {
        break missingId;
      }

      id = R.id.repairButton;
      Button repairButton = ViewBindings.findChildViewById(rootView, id);
      if (repairButton == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.searchButton;
      Button searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.setPasswordButton;
      Button setPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (setPasswordButton == null) {
        break missingId;
      }

      id = R.id.statsButton;
      Button statsButton = ViewBindings.findChildViewById(rootView, id);
      if (statsButton == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups returned non-null. The layout root must itself be a
      // ScrollView, or this cast throws ClassCastException.
      return new DialogAdvancedBinding((ScrollView) rootView, analyticsButton, backupButton,
          changePasswordButton, cleanupButton, closeAdvancedButton, downloadButton,
          encryptionSwitch, exportAllButton, helpButton, logsButton, removePasswordButton,
          repairButton, restoreButton, searchButton, setPasswordButton, statsButton);
    }
    // id still holds the value set just before the failed lookup, and getResourceName expands it
    // to a package:type/entry name. The message therefore ends in, for example, id/logsButton when
    // logsButton is the missing control.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
