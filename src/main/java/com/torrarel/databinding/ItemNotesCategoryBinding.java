/*
 * Wraps the notes category row layout so callers reach its menu button, name text and notes count
 * text through typed final fields instead of repeated ID lookups. Either inflate overload builds
 * the view tree and hands it to bind, which resolves every child by ID and fails fast if any is
 * absent. Bind can also be called directly on a view inflated elsewhere, and getRoot returns the
 * same LinearLayout that bind received.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

/**
 * View binding for the notes category list item layout.
 */
public final class ItemNotesCategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView categoryMenuButton;

  @NonNull
  public final TextView categoryNameText;

  @NonNull
  public final TextView categoryNotesCountText;

  /**
   * Private so that instances come only from bind, which has already checked that every child
   * argument is non-null.
   */
  private ItemNotesCategoryBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView categoryMenuButton, @NonNull TextView categoryNameText,
      @NonNull TextView categoryNotesCountText) {
    this.rootView = rootView;
    this.categoryMenuButton = categoryMenuButton;
    this.categoryNameText = categoryNameText;
    this.categoryNotesCountText = categoryNotesCountText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotesCategoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotesCategoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here means parent only supplies layout parameters; attaching is done
    // separately below, so bind sees the same view whether or not it is attached.
    View root = inflater.inflate(R.layout.item_notes_category, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotesCategoryBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so when a break leaves this block, id
    // names the first child that was not found and later children are never searched.
    missingId: {
      id = R.id.categoryMenuButton;
      ImageView categoryMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (categoryMenuButton == null) {
        break missingId;
      }

      id = R.id.categoryNameText;
      TextView categoryNameText = ViewBindings.findChildViewById(rootView, id);
      if (categoryNameText == null) {
        break missingId;
      }

      id = R.id.categoryNotesCountText;
      TextView categoryNotesCountText = ViewBindings.findChildViewById(rootView, id);
      if (categoryNotesCountText == null) {
        break missingId;
      }

      return new ItemNotesCategoryBinding((LinearLayout) rootView, categoryMenuButton,
          categoryNameText, categoryNotesCountText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
