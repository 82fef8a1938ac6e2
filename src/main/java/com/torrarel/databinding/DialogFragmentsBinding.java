/*
 * Maps the dialog_fragments layout onto typed fields under a LinearLayout root: an ImageView, a
 * nested LinearLayout and a RecyclerView. inflate creates the tree and hands it to bind, which
 * finds the three views by id. bind returns a holder only when all three are present and otherwise
 * throws with the first missing id's name.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogFragmentsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView browserIconButton;

  /**
   * This view has the same class as the root, so code must use this field, not getRoot, to reach
   * the view with this id.
   */
  @NonNull
  public final LinearLayout buttonContainer;

  @NonNull
  public final RecyclerView fragmentsRecyclerView;

  private DialogFragmentsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView browserIconButton, @NonNull LinearLayout buttonContainer,
      @NonNull RecyclerView fragmentsRecyclerView) {
    this.rootView = rootView;
    this.browserIconButton = browserIconButton;
    this.buttonContainer = buttonContainer;
    this.fragmentsRecyclerView = fragmentsRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFragmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFragmentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflate keeps root as the inflated LinearLayout. With attachToParent
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_fragments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFragmentsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // This view is looked up first, so if browserIconButton and fragmentsRecyclerView are both
      // absent, only browserIconButton is named.
      id = R.id.browserIconButton;
      ImageView browserIconButton = ViewBindings.findChildViewById(rootView, id);
      if (browserIconButton == null) {
        break missingId;
      }

      id = R.id.buttonContainer;
      LinearLayout buttonContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer == null) {
        break missingId;
      }

      id = R.id.fragmentsRecyclerView;
      RecyclerView fragmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (fragmentsRecyclerView == null) {
        break missingId;
      }

      // The root cast needs a LinearLayout at the top of the layout.
      return new DialogFragmentsBinding((LinearLayout) rootView, browserIconButton, buttonContainer,
          fragmentsRecyclerView);
    }
    // id is the value from the lookup that failed; getResourceName turns it into a readable name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
