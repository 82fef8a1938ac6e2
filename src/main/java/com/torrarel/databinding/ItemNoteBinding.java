/*
 * Binds the item_note layout, a LinearLayout root with five TextViews for a note's category, date,
 * domain, id and text preview, to typed fields. The inflate overloads build the view tree and pass
 * its root to bind. bind looks up each child once, in category, date, domain, id, preview order.
 * It returns a fully set binding or throws a NullPointerException naming the first missing id.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class ItemNoteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView noteCategoryTextView;

  @NonNull
  public final TextView noteDateTextView;

  @NonNull
  public final TextView noteDomainTextView;

  @NonNull
  public final TextView noteIdTextView;

  @NonNull
  public final TextView noteTextPreview;

  /**
   * Private; bind supplies every argument after its own null check.
   */
  private ItemNoteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView noteCategoryTextView, @NonNull TextView noteDateTextView,
      @NonNull TextView noteDomainTextView, @NonNull TextView noteIdTextView,
      @NonNull TextView noteTextPreview) {
    this.rootView = rootView;
    this.noteCategoryTextView = noteCategoryTextView;
    this.noteDateTextView = noteDateTextView;
    this.noteDomainTextView = noteDomainTextView;
    this.noteIdTextView = noteIdTextView;
    this.noteTextPreview = noteTextPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the returned root is unattached and its layout parameters are
    // not resolved against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout parameters here; attaching is done separately with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_note, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoteBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // For example, if noteIdTextView were missing, the first three lookups succeed. This one sets
    // id to R.id.noteIdTextView and breaks, so noteTextPreview is never looked up and the message
    // names noteIdTextView.
    missingId: {
      id = R.id.noteCategoryTextView;
      TextView noteCategoryTextView = ViewBindings.findChildViewById(rootView, id);
      if (noteCategoryTextView == null) {
        break missingId;
      }

      id = R.id.noteDateTextView;
      TextView noteDateTextView = ViewBindings.findChildViewById(rootView, id);
      if (noteDateTextView == null) {
        break missingId;
      }

      id = R.id.noteDomainTextView;
      TextView noteDomainTextView = ViewBindings.findChildViewById(rootView, id);
      if (noteDomainTextView == null) {
        break missingId;
      }

      id = R.id.noteIdTextView;
      TextView noteIdTextView = ViewBindings.findChildViewById(rootView, id);
      if (noteIdTextView == null) {
        break missingId;
      }

      id = R.id.noteTextPreview;
      TextView noteTextPreview = ViewBindings.findChildViewById(rootView, id);
      if (noteTextPreview == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; otherwise bind throws ClassCastException here after
      // all five lookups have succeeded.
      return new ItemNoteBinding((LinearLayout) rootView, noteCategoryTextView, noteDateTextView,
          noteDomainTextView, noteIdTextView, noteTextPreview);
    }
    // getResourceName converts the stored id into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
