/*
 * Maps the dialog_analysis_files layout onto typed fields under a LinearLayout root: a
 * RecyclerView and three Buttons. The inflate overloads create the tree and pass its root to bind.
 * bind resolves each view by id in a fixed order and builds the holder only when all four exist;
 * otherwise it throws naming the first missing id.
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

public final class DialogAnalysisFilesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Only the view is bound. Nothing in this class sets an adapter or layout manager, so callers
   * must do that.
   */
  @NonNull
  public final RecyclerView analysisFilesRecyclerView;

  @NonNull
  public final Button closeFilesButton;

  @NonNull
  public final Button createFileButton;

  @NonNull
  public final Button mergeFilesButton;

  private DialogAnalysisFilesBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView analysisFilesRecyclerView, @NonNull Button closeFilesButton,
      @NonNull Button createFileButton, @NonNull Button mergeFilesButton) {
    this.rootView = rootView;
    this.analysisFilesRecyclerView = analysisFilesRecyclerView;
    this.closeFilesButton = closeFilesButton;
    this.createFileButton = createFileButton;
    this.mergeFilesButton = mergeFilesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAnalysisFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAnalysisFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root, not parent, while parent
    // still supplies layout params. If attaching is asked for, it happens on the next lines and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_analysis_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAnalysisFilesBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The RecyclerView is checked first, so a layout lacking both it and closeFilesButton
      // reports the RecyclerView's id.
      id = R.id.analysisFilesRecyclerView;
      RecyclerView analysisFilesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (analysisFilesRecyclerView == null) {
        break missingId;
      }

      id = R.id.closeFilesButton;
      Button closeFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (closeFilesButton == null) {
        break missingId;
      }

      id = R.id.createFileButton;
      Button createFileButton = ViewBindings.findChildViewById(rootView, id);
      if (createFileButton == null) {
        break missingId;
      }

      id = R.id.mergeFilesButton;
      Button mergeFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeFilesButton == null) {
        break missingId;
      }

      // All four lookups have succeeded here, and the root must be a LinearLayout for the cast to
      // hold.
      return new DialogAnalysisFilesBinding((LinearLayout) rootView, analysisFilesRecyclerView,
          closeFilesButton, createFileButton, mergeFilesButton);
    }
    // Builds the message from the resource name of id. For example, the name ends in
    // id/mergeFilesButton when that was the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
