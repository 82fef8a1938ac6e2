/*
 * Binds the dialog_settings layout, rooted in a ScrollView, to twelve typed fields: two spinners,
 * a seek bar with a text label, a radio group with two radio buttons, three text inputs and two
 * buttons. Callers either inflate the layout with one of the inflate overloads or pass an existing
 * root to bind. Both paths end in bind, which resolves each child once in alphabetical field
 * order. It either returns a binding with every field set or throws a NullPointerException naming
 * the first missing id, so no field is ever null on a returned instance.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogSettingsBinding implements ViewBinding {
  /**
   * The same object getRoot returns; it is typed as ScrollView because bind casts the root to that
   * type.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner autoFolderSpinner;

  @NonNull
  public final SeekBar contextSizeSeekBar;

  @NonNull
  public final TextView contextSizeValue;

  @NonNull
  public final Spinner defaultCategorySpinner;

  @NonNull
  public final RadioButton doubleClickMode;

  @NonNull
  public final RadioGroup fragmentModeRadioGroup;

  @NonNull
  public final Button resetSettingsButton;

  @NonNull
  public final Button saveSettingsButton;

  @NonNull
  public final RadioButton singleClickMode;

  @NonNull
  public final EditText userEmailInput;

  @NonNull
  public final EditText userNameInput;

  @NonNull
  public final EditText userNotesInput;

  /**
   * Private; bind is the only caller and passes views it has already found and null-checked.
   */
  private DialogSettingsBinding(@NonNull ScrollView rootView, @NonNull Spinner autoFolderSpinner,
      @NonNull SeekBar contextSizeSeekBar, @NonNull TextView contextSizeValue,
      @NonNull Spinner defaultCategorySpinner, @NonNull RadioButton doubleClickMode,
      @NonNull RadioGroup fragmentModeRadioGroup, @NonNull Button resetSettingsButton,
      @NonNull Button saveSettingsButton, @NonNull RadioButton singleClickMode,
      @NonNull EditText userEmailInput, @NonNull EditText userNameInput,
      @NonNull EditText userNotesInput) {
    this.rootView = rootView;
    this.autoFolderSpinner = autoFolderSpinner;
    this.contextSizeSeekBar = contextSizeSeekBar;
    this.contextSizeValue = contextSizeValue;
    this.defaultCategorySpinner = defaultCategorySpinner;
    this.doubleClickMode = doubleClickMode;
    this.fragmentModeRadioGroup = fragmentModeRadioGroup;
    this.resetSettingsButton = resetSettingsButton;
    this.saveSettingsButton = saveSettingsButton;
    this.singleClickMode = singleClickMode;
    this.userEmailInput = userEmailInput;
    this.userNameInput = userNameInput;
    this.userNotesInput = userNotesInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching: the root gets no layout parameters taken
    // from a parent and sits nowhere in the hierarchy until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so the view is added to the parent below only after
    // inflating. A true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A labeled block: every failed lookup breaks out to the shared error path after it, while
    // full success returns from inside, so the code after the block runs only on failure.
    missingId: {
      id = R.id.autoFolderSpinner;
      Spinner autoFolderSpinner = ViewBindings.findChildViewById(rootView, id);
      if (autoFolderSpinner == null) {
        break missingId;
      }

      id = R.id.contextSizeSeekBar;
      SeekBar contextSizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (contextSizeSeekBar == null) {
        break missingId;
      }

      // For example, if the layout had no contextSizeValue, the two lookups before this one
      // succeed. This one sets id to R.id.contextSizeValue and breaks, and the exception names
      // that id; none of the nine views after it is checked.
      id = R.id.contextSizeValue;
      TextView contextSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (contextSizeValue == null) {
        break missingId;
      }

      id = R.id.defaultCategorySpinner;
      Spinner defaultCategorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (defaultCategorySpinner == null) {
        break missingId;
      }

      // The radio buttons are looked up by their own ids from rootView, not through
      // fragmentModeRadioGroup, so each lookup only needs the button somewhere below the root.
      id = R.id.doubleClickMode;
      RadioButton doubleClickMode = ViewBindings.findChildViewById(rootView, id);
      if (doubleClickMode == null) {
        break missingId;
      }

      id = R.id.fragmentModeRadioGroup;
      RadioGroup fragmentModeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (fragmentModeRadioGroup == null) {
        break missingId;
      }

      id = R.id.resetSettingsButton;
      Button resetSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (resetSettingsButton == null) {
        break missingId;
      }

      id = R.id.saveSettingsButton;
      Button saveSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (saveSettingsButton == null) {
        break missingId;
      }

      id = R.id.singleClickMode;
      RadioButton singleClickMode = ViewBindings.findChildViewById(rootView, id);
      if (singleClickMode == null) {
        break missingId;
      }

      id = R.id.userEmailInput;
      EditText userEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (userEmailInput == null) {
        break missingId;
      }

      id = R.id.userNameInput;
      EditText userNameInput = ViewBindings.findChildViewById(rootView, id);
      if (userNameInput == null) {
        break missingId;
      }

      id = R.id.userNotesInput;
      EditText userNotesInput = ViewBindings.findChildViewById(rootView, id);
      if (userNotesInput == null) {
        break missingId;
      }

      // The cast assumes a ScrollView root; any other root type makes bind throw
      // ClassCastException instead of the missing-view error.
      return new DialogSettingsBinding((ScrollView) rootView, autoFolderSpinner, contextSizeSeekBar,
          contextSizeValue, defaultCategorySpinner, doubleClickMode, fragmentModeRadioGroup,
          resetSettingsButton, saveSettingsButton, singleClickMode, userEmailInput, userNameInput,
          userNotesInput);
    }
    // Only reached through a break, so id always holds the id of the first lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
