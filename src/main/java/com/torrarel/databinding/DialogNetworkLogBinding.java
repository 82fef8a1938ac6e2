/*
 * Binds the dialog_network_log layout, whose root is a ScrollView, to its single TextView so
 * callers can write log text through one typed field. inflate hands the root to bind, which finds
 * the text view or throws, then wraps both views.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNetworkLogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView networkLogTextView;

  private DialogNetworkLogBinding(@NonNull ScrollView rootView,
      @NonNull TextView networkLogTextView) {
    this.rootView = rootView;
    this.networkLogTextView = networkLogTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_network_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkLogBinding bind(@NonNull View rootView) {
    // With only one required view there is no labelled block. The single check throws directly and
    // names the view by its resource name.
    int id = R.id.networkLogTextView;
    TextView networkLogTextView = ViewBindings.findChildViewById(rootView, id);
    if (networkLogTextView == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The root must be a ScrollView, matching getRoot's return type; any other root type fails
    // this cast.
    return new DialogNetworkLogBinding((ScrollView) rootView, networkLogTextView);
  }
}
