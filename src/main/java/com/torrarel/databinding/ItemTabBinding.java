/*
 * Wraps the tab item layout, exposing its close and comment buttons, favicon image and root
 * ConstraintLayout as typed fields. The inflate overloads build the view tree and pass it to bind,
 * which checks the three child IDs in order and throws on the first one missing. The tabRoot field
 * and getRoot both refer to the same root view object.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

/**
 * View binding for the tab item layout.
 */
public final class ItemTabBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton tabClose;

  @NonNull
  public final ImageButton tabComment;

  @NonNull
  public final ImageView tabFavicon;

  /**
   * Same object as rootView; bind assigns both from the one view it receives.
   */
  @NonNull
  public final ConstraintLayout tabRoot;

  private ItemTabBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton tabClose,
      @NonNull ImageButton tabComment, @NonNull ImageView tabFavicon,
      @NonNull ConstraintLayout tabRoot) {
    this.rootView = rootView;
    this.tabClose = tabClose;
    this.tabComment = tabComment;
    this.tabFavicon = tabFavicon;
    this.tabRoot = tabRoot;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTabBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tabClose;
      ImageButton tabClose = ViewBindings.findChildViewById(rootView, id);
      if (tabClose == null) {
        break missingId;
      }

      id = R.id.tabComment;
      ImageButton tabComment = ViewBindings.findChildViewById(rootView, id);
      if (tabComment == null) {
        break missingId;
      }

      id = R.id.tabFavicon;
      ImageView tabFavicon = ViewBindings.findChildViewById(rootView, id);
      if (tabFavicon == null) {
        break missingId;
      }

      // The root is not searched for by ID: the view given to bind is itself cast and used, so a
      // root that is not a ConstraintLayout fails here with a ClassCastException rather than the
      // missing-view error.
      ConstraintLayout tabRoot = (ConstraintLayout) rootView;

      return new ItemTabBinding((ConstraintLayout) rootView, tabClose, tabComment, tabFavicon,
          tabRoot);
    }
    // Reached only after a break; getResourceName turns the failing integer ID into its
    // package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
