/*
 * Inflates the dialog_notes_file_management layout, or wraps a view tree that already exists, and
 * exposes its LinearLayout root with five required buttons and a RecyclerView. Both inflate
 * overloads funnel into bind. bind resolves the six children by id in a fixed order and throws at
 * the first one it cannot find. Any instance returned therefore has all fields non-null.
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

public final class DialogNotesFileManagementBinding implements ViewBinding {
  /**
   * Private and exposed through getRoot, whose return type is narrowed from View to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeNotesFileManagementButton;

  @NonNull
  public final Button createNotesFileButton;

  @NonNull
  public final Button downloadNotesFileButton;

  @NonNull
  public final Button mergeNotesFilesButton;

  @NonNull
  public final RecyclerView notesFilesRecyclerView;

  @NonNull
  public final Button refreshNotesFilesButton;

  /**
   * Private constructor, so bind is the only path to an instance, and bind calls it only after all
   * six lookups succeed.
   */
  private DialogNotesFileManagementBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeNotesFileManagementButton, @NonNull Button createNotesFileButton,
      @NonNull Button downloadNotesFileButton, @NonNull Button mergeNotesFilesButton,
      @NonNull RecyclerView notesFilesRecyclerView, @NonNull Button refreshNotesFilesButton) {
    this.rootView = rootView;
    this.closeNotesFileManagementButton = closeNotesFileManagementButton;
    this.createNotesFileButton = createNotesFileButton;
    this.downloadNotesFileButton = downloadNotesFileButton;
    this.mergeNotesFilesButton = mergeNotesFilesButton;
    this.notesFilesRecyclerView = notesFilesRecyclerView;
    this.refreshNotesFilesButton = refreshNotesFilesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotesFileManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is neither attached nor given container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotesFileManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attachment is left to addView below, which fails
    // when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.dialog_notes_file_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotesFileManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first writes its id, so a break leaves the failing id behind for the message.
    // For example, if the close, create and download buttons are found but mergeNotesFilesButton
    // is not, the RecyclerView and the refresh button are never searched and the merge button is
    // reported.
    missingId: {
      id = R.id.closeNotesFileManagementButton;
      Button closeNotesFileManagementButton = ViewBindings.findChildViewById(rootView, id);
      if (closeNotesFileManagementButton == null) {
        break missingId;
      }

      id = R.id.createNotesFileButton;
      Button createNotesFileButton = ViewBindings.findChildViewById(rootView, id);
      if (createNotesFileButton == null) {
        break missingId;
      }

      id = R.id.downloadNotesFileButton;
      Button downloadNotesFileButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadNotesFileButton == null) {
        break missingId;
      }

      id = R.id.mergeNotesFilesButton;
      Button mergeNotesFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (mergeNotesFilesButton == null) {
        break missingId;
      }

      id = R.id.notesFilesRecyclerView;
      RecyclerView notesFilesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesFilesRecyclerView == null) {
        break missingId;
      }

      id = R.id.refreshNotesFilesButton;
      Button refreshNotesFilesButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshNotesFilesButton == null) {
        break missingId;
      }

      // All six children are non-null here. The cast throws ClassCastException if the layout's
      // root is not a LinearLayout.
      return new DialogNotesFileManagementBinding((LinearLayout) rootView,
          closeNotesFileManagementButton, createNotesFileButton, downloadNotesFileButton,
          mergeNotesFilesButton, notesFilesRecyclerView, refreshNotesFilesButton);
    }
    // getResourceName maps the stored id to its resource name, so the exception names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
