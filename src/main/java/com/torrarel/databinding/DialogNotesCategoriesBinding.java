/*
 * Inflates the dialog_notes_categories layout, or wraps a view tree that already exists, and
 * exposes its LinearLayout root with three required buttons and a RecyclerView. Both inflate
 * overloads end in bind. bind searches for each child by id and constructs the object only once
 * all four are found. Every public field is therefore non-null on any instance.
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

public final class DialogNotesCategoriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeNotesCategoriesButton;

  @NonNull
  public final Button createNotesCategoryButton;

  @NonNull
  public final Button createNotesFileFromCategoryButton;

  /**
   * Bound as a view only; populating it with an adapter is left to the caller.
   */
  @NonNull
  public final RecyclerView notesCategoriesRecyclerView;

  private DialogNotesCategoriesBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeNotesCategoriesButton, @NonNull Button createNotesCategoryButton,
      @NonNull Button createNotesFileFromCategoryButton,
      @NonNull RecyclerView notesCategoriesRecyclerView) {
    this.rootView = rootView;
    this.closeNotesCategoriesButton = closeNotesCategoriesButton;
    this.createNotesCategoryButton = createNotesCategoryButton;
    this.createNotesFileFromCategoryButton = createNotesFileFromCategoryButton;
    this.notesCategoriesRecyclerView = notesCategoriesRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotesCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotesCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_notes_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotesCategoriesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in a fixed order and stop at the first miss, with id still holding that view's
    // id. If both create buttons are missing, only createNotesCategoryButton is reported, since
    // the search never reaches createNotesFileFromCategoryButton.
    missingId: {
      id = R.id.closeNotesCategoriesButton;
      Button closeNotesCategoriesButton = ViewBindings.findChildViewById(rootView, id);
      if (closeNotesCategoriesButton == null) {
        break missingId;
      }

      id = R.id.createNotesCategoryButton;
      Button createNotesCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (createNotesCategoryButton == null) {
        break missingId;
      }

      id = R.id.createNotesFileFromCategoryButton;
      Button createNotesFileFromCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (createNotesFileFromCategoryButton == null) {
        break missingId;
      }

      id = R.id.notesCategoriesRecyclerView;
      RecyclerView notesCategoriesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesCategoriesRecyclerView == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if the inflated root is any other view
      // type.
      return new DialogNotesCategoriesBinding((LinearLayout) rootView, closeNotesCategoriesButton,
          createNotesCategoryButton, createNotesFileFromCategoryButton, notesCategoriesRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
