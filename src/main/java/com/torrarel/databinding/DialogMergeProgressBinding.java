/*
 * Wraps the inflated dialog_merge_progress layout so callers reach its progress bar and status
 * text through typed final fields instead of repeated id lookups. Both inflate overloads inflate
 * the layout and hand the root to bind, which looks up both children, checks that each is present
 * and builds the holder. bind can also be called directly on a view inflated elsewhere. The root
 * and both child views are fixed at construction and never reassigned.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogMergeProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar mergeProgressBar;

  @NonNull
  public final TextView mergeStatusText;

  private DialogMergeProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar mergeProgressBar, @NonNull TextView mergeStatusText) {
    this.rootView = rootView;
    this.mergeProgressBar = mergeProgressBar;
    this.mergeStatusText = mergeStatusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMergeProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against any container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMergeProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach false so the root gets layout params from parent, then
    // attaches by hand only when asked. attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_merge_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMergeProgressBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.mergeProgressBar;
      ProgressBar mergeProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (mergeProgressBar == null) {
        break missingId;
      }

      id = R.id.mergeStatusText;
      TextView mergeStatusText = ViewBindings.findChildViewById(rootView, id);
      if (mergeStatusText == null) {
        break missingId;
      }

      return new DialogMergeProgressBinding((LinearLayout) rootView, mergeProgressBar,
          mergeStatusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
