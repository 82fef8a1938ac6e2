/*
 * Inflates the dialog_note_settings layout, or wraps a view tree that already exists, and exposes
 * its ScrollView root and ten required children as final fields: two buttons, one spinner and
 * seven checkboxes. Both inflate overloads funnel into bind. bind resolves every child by id in a
 * fixed order and constructs the object only if none is missing. Callers therefore never see a
 * partly bound instance. Each call yields a new object around the given views, and instances share
 * no state.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNoteSettingsBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button cancelSettingsButton;

  @NonNull
  public final Spinner defaultCategorySpinner;

  @NonNull
  public final CheckBox includeCategoryCheckBox;

  @NonNull
  public final CheckBox includeDateCheckBox;

  @NonNull
  public final CheckBox includeDomainCheckBox;

  @NonNull
  public final CheckBox includeTimeCheckBox;

  @NonNull
  public final Button saveSettingsButton;

  @NonNull
  public final CheckBox showUserEmailCheckBox;

  @NonNull
  public final CheckBox showUserNameCheckBox;

  @NonNull
  public final CheckBox showUserOutlineCheckBox;

  /**
   * Private, so bind is the single way to build an instance, and it only gets here after every
   * lookup has succeeded.
   */
  private DialogNoteSettingsBinding(@NonNull ScrollView rootView,
      @NonNull Button cancelSettingsButton, @NonNull Spinner defaultCategorySpinner,
      @NonNull CheckBox includeCategoryCheckBox, @NonNull CheckBox includeDateCheckBox,
      @NonNull CheckBox includeDomainCheckBox, @NonNull CheckBox includeTimeCheckBox,
      @NonNull Button saveSettingsButton, @NonNull CheckBox showUserEmailCheckBox,
      @NonNull CheckBox showUserNameCheckBox, @NonNull CheckBox showUserOutlineCheckBox) {
    this.rootView = rootView;
    this.cancelSettingsButton = cancelSettingsButton;
    this.defaultCategorySpinner = defaultCategorySpinner;
    this.includeCategoryCheckBox = includeCategoryCheckBox;
    this.includeDateCheckBox = includeDateCheckBox;
    this.includeDomainCheckBox = includeDomainCheckBox;
    this.includeTimeCheckBox = includeTimeCheckBox;
    this.saveSettingsButton = saveSettingsButton;
    this.showUserEmailCheckBox = showUserEmailCheckBox;
    this.showUserNameCheckBox = showUserNameCheckBox;
    this.showUserOutlineCheckBox = showUserOutlineCheckBox;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoteSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment means the root receives no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoteSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Attaching happens through addView below,
    // and that call requires parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_note_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoteSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each block stores the next id before searching, so a break leaves id pointing at the first
    // view not found. If the two buttons, the spinner and the first four checkboxes are found but
    // showUserEmailCheckBox is missing, the remaining two checkboxes are skipped and that id is
    // reported.
    missingId: {
      id = R.id.cancelSettingsButton;
      Button cancelSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSettingsButton == null) {
        break missingId;
      }

      id = R.id.defaultCategorySpinner;
      Spinner defaultCategorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (defaultCategorySpinner == null) {
        break missingId;
      }

      id = R.id.includeCategoryCheckBox;
      CheckBox includeCategoryCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (includeCategoryCheckBox == null) {
        break missingId;
      }

      id = R.id.includeDateCheckBox;
      CheckBox includeDateCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (includeDateCheckBox == null) {
        break missingId;
      }

      id = R.id.includeDomainCheckBox;
      CheckBox includeDomainCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (includeDomainCheckBox == null) {
        break missingId;
      }

      id = R.id.includeTimeCheckBox;
      CheckBox includeTimeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (includeTimeCheckBox == null) {
        break missingId;
      }

      id = R.id.saveSettingsButton;
      Button saveSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSettingsButton == null) {
        break missingId;
      }

      id = R.id.showUserEmailCheckBox;
      CheckBox showUserEmailCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (showUserEmailCheckBox == null) {
        break missingId;
      }

      id = R.id.showUserNameCheckBox;
      CheckBox showUserNameCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (showUserNameCheckBox == null) {
        break missingId;
      }

      id = R.id.showUserOutlineCheckBox;
      CheckBox showUserOutlineCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (showUserOutlineCheckBox == null) {
        break missingId;
      }

      // The checks above guarantee all ten children are non-null here. The cast to ScrollView
      // throws ClassCastException if the layout's root is some other type.
      return new DialogNoteSettingsBinding((ScrollView) rootView, cancelSettingsButton,
          defaultCategorySpinner, includeCategoryCheckBox, includeDateCheckBox,
          includeDomainCheckBox, includeTimeCheckBox, saveSettingsButton, showUserEmailCheckBox,
          showUserNameCheckBox, showUserOutlineCheckBox);
    }
    // Runs only after a break. getResourceName turns the numeric id into its resource name, so the
    // message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
