/*
 * Binds the item_bookmark layout to typed fields for an icon, a title and the root LinearLayout
 * itself. Both inflate overloads go through bind, which looks up the two children and reuses the
 * root for the third field. It throws a NullPointerException naming the first absent id if either
 * child is missing.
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

public final class ItemBookmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView bookmarkIcon;

  /**
   * Not looked up as a child: bind sets it to the root itself, so this field and getRoot() are the
   * same LinearLayout object.
   */
  @NonNull
  public final LinearLayout bookmarkRoot;

  @NonNull
  public final TextView bookmarkTitle;

  private ItemBookmarkBinding(@NonNull LinearLayout rootView, @NonNull ImageView bookmarkIcon,
      @NonNull LinearLayout bookmarkRoot, @NonNull TextView bookmarkTitle) {
    this.rootView = rootView;
    this.bookmarkIcon = bookmarkIcon;
    this.bookmarkRoot = bookmarkRoot;
    this.bookmarkTitle = bookmarkTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation; attaching, if requested,
    // follows as a separate addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBookmarkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bookmarkIcon;
      ImageView bookmarkIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkIcon == null) {
        break missingId;
      }

      // No lookup and no id change here, since the root needs no search. If the title is then
      // missing, the next step has already set id to R.id.bookmarkTitle, so the error still names
      // the right view.
      LinearLayout bookmarkRoot = (LinearLayout) rootView;

      id = R.id.bookmarkTitle;
      TextView bookmarkTitle = ViewBindings.findChildViewById(rootView, id);
      if (bookmarkTitle == null) {
        break missingId;
      }

      // The root is cast twice, once for rootView and once above for bookmarkRoot. A root that is
      // not a LinearLayout fails at the earlier cast, before the title is looked up.
      return new ItemBookmarkBinding((LinearLayout) rootView, bookmarkIcon, bookmarkRoot,
          bookmarkTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
