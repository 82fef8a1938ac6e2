/*
 * Inflates the dialog_note layout, or wraps a view tree that already exists, and exposes its
 * LinearLayout root and four required child views as final fields. Both inflate overloads end in
 * bind. bind looks up each child by id and builds the object only when all four are present, so
 * every public field is non-null once an instance exists.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelNoteButton;

  @NonNull
  public final EditText noteInput;

  @NonNull
  public final Button saveNoteButton;

  @NonNull
  public final Button selectCategoryButton;

  private DialogNoteBinding(@NonNull LinearLayout rootView, @NonNull Button cancelNoteButton,
      @NonNull EditText noteInput, @NonNull Button saveNoteButton,
      @NonNull Button selectCategoryButton) {
    this.rootView = rootView;
    this.cancelNoteButton = cancelNoteButton;
    this.noteInput = noteInput;
    this.saveNoteButton = saveNoteButton;
    this.selectCategoryButton = selectCategoryButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params. Attaching is left
    // to the check below, so attachToParent true needs a non-null parent, because addView is
    // called on it.
    View root = inflater.inflate(R.layout.dialog_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id that failed, and
    // lookups stop at the first miss. For example, if cancelNoteButton is found but noteInput is
    // not, id is R.id.noteInput, saveNoteButton is never searched, and the exception message names
    // noteInput.
    missingId: {
      id = R.id.cancelNoteButton;
      Button cancelNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelNoteButton == null) {
        break missingId;
      }

      id = R.id.noteInput;
      EditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.saveNoteButton;
      Button saveNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (saveNoteButton == null) {
        break missingId;
      }

      id = R.id.selectCategoryButton;
      Button selectCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (selectCategoryButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new DialogNoteBinding((LinearLayout) rootView, cancelNoteButton, noteInput,
          saveNoteButton, selectCategoryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
