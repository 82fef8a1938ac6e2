/*
 * Wraps the bookmarks menu layout, made of a path label, a RecyclerView and five ImageView
 * controls, behind typed final fields. Inflate builds the layout from the layout resource and bind
 * resolves all seven children by ID, in the order they appear below, before the constructor runs.
 * Callers read the fields from the returned binding; the class holds no other state and every
 * field is final, so one binding stays tied to one view tree for its whole life.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

/**
 * View binding for the bookmarks menu layout.
 */
public final class MenuBookmarksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView bookmarksPathLabel;

  @NonNull
  public final RecyclerView bookmarksRecycler;

  @NonNull
  public final ImageView createBookmarkButton;

  @NonNull
  public final ImageView createFolderButton;

  @NonNull
  public final ImageView createTabButton;

  @NonNull
  public final ImageView navRootButton;

  @NonNull
  public final ImageView showTreeButton;

  private MenuBookmarksBinding(@NonNull FrameLayout rootView,
      @NonNull TextView bookmarksPathLabel, @NonNull RecyclerView bookmarksRecycler,
      @NonNull ImageView createBookmarkButton, @NonNull ImageView createFolderButton,
      @NonNull ImageView createTabButton, @NonNull ImageView navRootButton,
      @NonNull ImageView showTreeButton) {
    this.rootView = rootView;
    this.bookmarksPathLabel = bookmarksPathLabel;
    this.bookmarksRecycler = bookmarksRecycler;
    this.createBookmarkButton = createBookmarkButton;
    this.createFolderButton = createFolderButton;
    this.createTabButton = createTabButton;
    this.navRootButton = navRootButton;
    this.showTreeButton = showTreeButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching, leaving the caller to place getRoot() into a
   * hierarchy.
   */
  @NonNull
  public static MenuBookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the new root is added to parent after inflation; with false, parent,
   * which may be null, only influences the inflated view's layout parameters and the caller must
   * add the root itself.
   */
  @NonNull
  public static MenuBookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuBookmarksBinding bind(@NonNull View rootView) {
    int id;
    // Checks stop at the first missing child: if createFolderButton is absent, id holds
    // R.id.createFolderButton when the block exits, createTabButton, navRootButton and
    // showTreeButton are never looked up, and the exception names only that one ID.
    missingId: {
      id = R.id.bookmarksPathLabel;
      TextView bookmarksPathLabel = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksPathLabel == null) {
        break missingId;
      }

      id = R.id.bookmarksRecycler;
      RecyclerView bookmarksRecycler = ViewBindings.findChildViewById(rootView, id);
      if (bookmarksRecycler == null) {
        break missingId;
      }

      id = R.id.createBookmarkButton;
      ImageView createBookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (createBookmarkButton == null) {
        break missingId;
      }

      id = R.id.createFolderButton;
      ImageView createFolderButton = ViewBindings.findChildViewById(rootView, id);
      if (createFolderButton == null) {
        break missingId;
      }

      id = R.id.createTabButton;
      ImageView createTabButton = ViewBindings.findChildViewById(rootView, id);
      if (createTabButton == null) {
        break missingId;
      }

      id = R.id.navRootButton;
      ImageView navRootButton = ViewBindings.findChildViewById(rootView, id);
      if (navRootButton == null) {
        break missingId;
      }

      id = R.id.showTreeButton;
      ImageView showTreeButton = ViewBindings.findChildViewById(rootView, id);
      if (showTreeButton == null) {
        break missingId;
      }

      // Only reached when all seven lookups returned non-null views; the cast requires the root
      // passed to bind to be a FrameLayout.
      return new MenuBookmarksBinding((FrameLayout) rootView, bookmarksPathLabel,
          bookmarksRecycler, createBookmarkButton, createFolderButton, createTabButton,
          navRootButton, showTreeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
