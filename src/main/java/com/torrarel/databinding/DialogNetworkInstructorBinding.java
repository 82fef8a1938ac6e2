/*
 * Binds the dialog_network_instructor layout, a LinearLayout root holding a close Button, a
 * ScrollView and a TextView, to three typed public fields. inflate produces the root view and
 * always delegates to bind. bind resolves the three children by id in the order close button,
 * scroll view, text view, and constructs the holder only if none is missing. The constructor is
 * private, so every instance comes through bind and every field is non-null.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNetworkInstructorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeInstructorButton;

  @NonNull
  public final ScrollView instructorScrollView;

  @NonNull
  public final TextView instructorTextView;

  private DialogNetworkInstructorBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeInstructorButton, @NonNull ScrollView instructorScrollView,
      @NonNull TextView instructorTextView) {
    this.rootView = rootView;
    this.closeInstructorButton = closeInstructorButton;
    this.instructorScrollView = instructorScrollView;
    this.instructorTextView = instructorTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkInstructorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkInstructorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent throws NullPointerException at addView, so a parent
    // must be supplied whenever attaching is requested.
    View root = inflater.inflate(R.layout.dialog_network_instructor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkInstructorBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    missingId: {
      id = R.id.closeInstructorButton;
      Button closeInstructorButton = ViewBindings.findChildViewById(rootView, id);
      if (closeInstructorButton == null) {
        break missingId;
      }

      // The ScrollView and the TextView are looked up separately against the root, so the holder
      // does not record whether the text view sits inside the scroll view.
      id = R.id.instructorScrollView;
      ScrollView instructorScrollView = ViewBindings.findChildViewById(rootView, id);
      if (instructorScrollView == null) {
        break missingId;
      }

      id = R.id.instructorTextView;
      TextView instructorTextView = ViewBindings.findChildViewById(rootView, id);
      if (instructorTextView == null) {
        break missingId;
      }

      return new DialogNetworkInstructorBinding((LinearLayout) rootView, closeInstructorButton,
          instructorScrollView, instructorTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
