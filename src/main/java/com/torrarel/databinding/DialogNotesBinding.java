/*
 * Inflates the dialog_notes layout, or wraps a view tree that already exists, and exposes its
 * LinearLayout root plus eight required children: six buttons, a RecyclerView and a TextView. Both
 * inflate overloads delegate to bind. bind finds each child by id in declaration order and throws
 * at the first one absent. A returned instance therefore always holds non-null fields. The class
 * only holds references and attaches no listeners or adapters.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeNotesButton;

  @NonNull
  public final Button createNoteButton;

  @NonNull
  public final Button notesAdvancedButton;

  @NonNull
  public final Button notesCategoryButton;

  @NonNull
  public final Button notesCategoryFilterButton;

  /**
   * Only the view reference is held; this class sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView notesRecyclerView;

  @NonNull
  public final Button notesSettingsButton;

  @NonNull
  public final TextView notesTitle;

  /**
   * Private constructor, so instances come only from bind after all eight lookups succeed.
   */
  private DialogNotesBinding(@NonNull LinearLayout rootView, @NonNull Button closeNotesButton,
      @NonNull Button createNoteButton, @NonNull Button notesAdvancedButton,
      @NonNull Button notesCategoryButton, @NonNull Button notesCategoryFilterButton,
      @NonNull RecyclerView notesRecyclerView, @NonNull Button notesSettingsButton,
      @NonNull TextView notesTitle) {
    this.rootView = rootView;
    this.closeNotesButton = closeNotesButton;
    this.createNoteButton = createNoteButton;
    this.notesAdvancedButton = notesAdvancedButton;
    this.notesCategoryButton = notesCategoryButton;
    this.notesCategoryFilterButton = notesCategoryFilterButton;
    this.notesRecyclerView = notesRecyclerView;
    this.notesSettingsButton = notesSettingsButton;
    this.notesTitle = notesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. Attachment is done by addView below, so
    // passing true with a null parent fails on that call.
    View root = inflater.inflate(R.layout.dialog_notes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNotesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id tracks the lookup in progress, so the break carries the failing id out of the block. For
    // example, if the first five buttons exist but notesRecyclerView does not, id equals
    // R.id.notesRecyclerView and notesSettingsButton and notesTitle are never searched.
    missingId: {
      id = R.id.closeNotesButton;
      Button closeNotesButton = ViewBindings.findChildViewById(rootView, id);
      if (closeNotesButton == null) {
        break missingId;
      }

      id = R.id.createNoteButton;
      Button createNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (createNoteButton == null) {
        break missingId;
      }

      id = R.id.notesAdvancedButton;
      Button notesAdvancedButton = ViewBindings.findChildViewById(rootView, id);
      if (notesAdvancedButton == null) {
        break missingId;
      }

      id = R.id.notesCategoryButton;
      Button notesCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (notesCategoryButton == null) {
        break missingId;
      }

      id = R.id.notesCategoryFilterButton;
      Button notesCategoryFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (notesCategoryFilterButton == null) {
        break missingId;
      }

      id = R.id.notesRecyclerView;
      RecyclerView notesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (notesRecyclerView == null) {
        break missingId;
      }

      id = R.id.notesSettingsButton;
      Button notesSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (notesSettingsButton == null) {
        break missingId;
      }

      id = R.id.notesTitle;
      TextView notesTitle = ViewBindings.findChildViewById(rootView, id);
      if (notesTitle == null) {
        break missingId;
      }

      // Reached only when all eight children were found. The cast requires the layout root to be a
      // LinearLayout, otherwise ClassCastException is thrown.
      return new DialogNotesBinding((LinearLayout) rootView, closeNotesButton, createNoteButton,
          notesAdvancedButton, notesCategoryButton, notesCategoryFilterButton, notesRecyclerView,
          notesSettingsButton, notesTitle);
    }
    // The resource name of the stored id goes into the message, which identifies the missing view
    // by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
