/*
 * Maps the dialog_file_management layout onto typed fields under a LinearLayout root: four Buttons
 * and a RecyclerView. Both inflate overloads finish in bind, which can also wrap an already
 * inflated root. bind resolves the five views by id in a fixed order and builds the holder only if
 * all exist, so a returned instance has no null field. Otherwise it throws with the name of the
 * first missing id.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogFileManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeFileManagementButton;

  @NonNull
  public final Button createFileButton;

  /**
   * Only the view is bound; nothing in this class sets an adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView filesRecyclerView;

  @NonNull
  public final Button mergeFilesButton;

  @NonNull
  public final Button refreshButton;

  private DialogFileManagementBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeFileManagementButton, @NonNull Button createFileButton,
      @NonNull RecyclerView filesRecyclerView, @NonNull Button mergeFilesButton,
      @NonNull Button refreshButton) {
    this.rootView = rootView;
    this.closeFileManagementButton = closeFileManagementButton;
    this.createFileButton = createFileButton;
    this.filesRecyclerView = filesRecyclerView;
    this.mergeFilesButton = mergeFilesButton;
    this.refreshButton = refreshButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached and no parent
    // shapes the root's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the layout root rather than parent. The addView
    // below does the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_file_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileManagementBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // This order decides which id is reported: a layout missing both closeFileManagementButton
      // and refreshButton fails on the first.
      id = R.id.closeFileManagementButton;
      Button closeFileManagementButton = ViewBindings.findChildViewById(rootView, id);
      if (closeFileManagementButton == null) {
        break missingId;
      }

      id = R.id.createFileButton;
      Button createFileButton = ViewBindings.findChildViewById(rootView, id);
      if (createFileButton == null) {
        break missingId;
      }

      id = R.id.filesRecyclerView;
      RecyclerView filesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (filesRecyclerView == null) {
        break missingId;
      }

      id = R.id.mergeFilesButton;
      Button mergeFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeFilesButton == null) {
        break missingId;
      }

      id = R.id.refreshButton;
      Button refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      // All five views were found, and the cast requires the layout's root element to be a
      // LinearLayout.
      return new DialogFileManagementBinding((LinearLayout) rootView, closeFileManagementButton,
          createFileButton, filesRecyclerView, mergeFilesButton, refreshButton);
    }
    // id keeps the value from the lookup that failed, so the exception names exactly that view's
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
