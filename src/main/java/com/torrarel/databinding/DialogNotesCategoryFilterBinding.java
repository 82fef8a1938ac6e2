/*
 * Inflates the dialog_notes_category_filter layout, or wraps a view tree that already exists, and
 * exposes its LinearLayout root with two required buttons and a RecyclerView. Both inflate
 * overloads delegate to bind. bind checks each child in turn and builds the object only when none
 * is missing.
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

public final class DialogNotesCategoryFilterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeNotesCategoryFilterButton;

  /**
   * Only the reference is held; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView notesCategoryFilterRecyclerView;

  @NonNull
  public final Button showAllNotesButton;

  private DialogNotesCategoryFilterBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeNotesCategoryFilterButton,
      @NonNull RecyclerView notesCategoryFilterRecyclerView, @NonNull Button showAllNotesButton) {
    this.rootView = rootView;
    this.closeNotesCategoryFilterButton = closeNotesCategoryFilterButton;
    this.notesCategoryFilterRecyclerView = notesCategoryFilterRecyclerView;
    this.showAllNotesButton = showAllNotesButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotesCategoryFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotesCategoryFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater; it is applied through addView below, so
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_notes_category_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotesCategoryFilterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each search, so after a break it names the first missing child. For
    // example, a layout lacking showAllNotesButton passes the first two checks and then throws
    // with that button's resource name.
    missingId: {
      id = R.id.closeNotesCategoryFilterButton;
      Button closeNotesCategoryFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (closeNotesCategoryFilterButton == null) {
        break missingId;
      }

      id = R.id.notesCategoryFilterRecyclerView;
      RecyclerView notesCategoryFilterRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesCategoryFilterRecyclerView == null) {
        break missingId;
      }

      id = R.id.showAllNotesButton;
      Button showAllNotesButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllNotesButton == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; otherwise ClassCastException is thrown here.
      return new DialogNotesCategoryFilterBinding((LinearLayout) rootView,
          closeNotesCategoryFilterButton, notesCategoryFilterRecyclerView, showAllNotesButton);
    }
    // Only reachable by breaking out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
