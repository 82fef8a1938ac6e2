/*
 * Binds the item_fragment layout, a LinearLayout root with four TextViews for a date, domain,
 * preview and title, to typed fields. Callers inflate through either inflate overload or wrap an
 * existing root with bind. Each path ends in bind's single pass of lookups in date, domain,
 * preview, title order. That pass returns a complete binding or throws a NullPointerException
 * naming the first missing id.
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

public final class ItemFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fragmentDate;

  @NonNull
  public final TextView fragmentDomain;

  @NonNull
  public final TextView fragmentPreview;

  @NonNull
  public final TextView fragmentTitle;

  /**
   * Private; the only caller is bind, which hands over views it has already null-checked.
   */
  private ItemFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView fragmentDate,
      @NonNull TextView fragmentDomain, @NonNull TextView fragmentPreview,
      @NonNull TextView fragmentTitle) {
    this.rootView = rootView;
    this.fragmentDate = fragmentDate;
    this.fragmentDomain = fragmentDomain;
    this.fragmentPreview = fragmentPreview;
    this.fragmentTitle = fragmentTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to resolve the root's layout parameters. Attaching is done below by
    // addView, so attachToParent true with a null parent throws there.
    View root = inflater.inflate(R.layout.item_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id is set before each lookup, so whichever lookup fails first decides the name in the
    // error. For example, with no fragmentPreview, the date and domain lookups succeed and the
    // break leaves id at R.id.fragmentPreview; fragmentTitle is never searched for.
    missingId: {
      id = R.id.fragmentDate;
      TextView fragmentDate = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDate == null) {
        break missingId;
      }

      id = R.id.fragmentDomain;
      TextView fragmentDomain = ViewBindings.findChildViewById(rootView, id);
      if (fragmentDomain == null) {
        break missingId;
      }

      id = R.id.fragmentPreview;
      TextView fragmentPreview = ViewBindings.findChildViewById(rootView, id);
      if (fragmentPreview == null) {
        break missingId;
      }

      id = R.id.fragmentTitle;
      TextView fragmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (fragmentTitle == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; getRoot later returns this same object.
      return new ItemFragmentBinding((LinearLayout) rootView, fragmentDate, fragmentDomain,
          fragmentPreview, fragmentTitle);
    }
    // getResourceName gives the id's package:type/entry form, so the exception message names the
    // view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
