/*
 * Maps the dialog_file_content layout onto typed fields under a LinearLayout root: two Buttons and
 * two TextViews. inflate builds the tree and defers to bind, which finds each view by id and
 * throws with the name of the first absent one. Otherwise bind returns a holder whose fields are
 * all non-null.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogFileContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeContentButton;

  @NonNull
  public final Button copyContentButton;

  /**
   * Exposed as the TextView itself, so callers set and read its text directly; this class never
   * touches view contents.
   */
  @NonNull
  public final TextView fileContentText;

  @NonNull
  public final TextView fileContentTitle;

  private DialogFileContentBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeContentButton, @NonNull Button copyContentButton,
      @NonNull TextView fileContentText, @NonNull TextView fileContentTitle) {
    this.rootView = rootView;
    this.closeContentButton = closeContentButton;
    this.copyContentButton = copyContentButton;
    this.fileContentText = fileContentText;
    this.fileContentTitle = fileContentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the root is inflated without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false means bind receives the LinearLayout root. If attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.dialog_file_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileContentBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Views are checked in field order. With fileContentText and fileContentTitle both missing,
      // id holds fileContentText's value when the break fires, and that name is reported.
      id = R.id.closeContentButton;
      Button closeContentButton = ViewBindings.findChildViewById(rootView, id);
      if (closeContentButton == null) {
        break missingId;
      }

      id = R.id.copyContentButton;
      Button copyContentButton = ViewBindings.findChildViewById(rootView, id);
      if (copyContentButton == null) {
        break missingId;
      }

      id = R.id.fileContentText;
      TextView fileContentText = ViewBindings.findChildViewById(rootView, id);
      if (fileContentText == null) {
        break missingId;
      }

      id = R.id.fileContentTitle;
      TextView fileContentTitle = ViewBindings.findChildViewById(rootView, id);
      if (fileContentTitle == null) {
        break missingId;
      }

      // Every lookup has returned non-null by this point; a root that is not a LinearLayout fails
      // the cast.
      return new DialogFileContentBinding((LinearLayout) rootView, closeContentButton,
          copyContentButton, fileContentText, fileContentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
