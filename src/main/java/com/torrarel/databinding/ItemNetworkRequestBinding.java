/*
 * Binds the item_network_request layout, a LinearLayout root with six TextViews for a request's
 * domain, method, risk, time, tracking and URL text, to typed fields. The inflate overloads create
 * the view tree and hand its root to bind. bind looks up the six children once, in alphabetical
 * field order, and checks each before moving on. It returns a binding only when all six exist;
 * otherwise it throws a NullPointerException naming the first absent id. The public fields are
 * final, so a binding always points at the one view tree it was built from.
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

public final class ItemNetworkRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView requestDomainText;

  @NonNull
  public final TextView requestMethodText;

  @NonNull
  public final TextView requestRiskText;

  @NonNull
  public final TextView requestTimeText;

  @NonNull
  public final TextView requestTrackingText;

  @NonNull
  public final TextView requestUrlText;

  /**
   * Private, so the only way to get an instance is through bind or the inflate overloads that call
   * it.
   */
  private ItemNetworkRequestBinding(@NonNull LinearLayout rootView,
      @NonNull TextView requestDomainText, @NonNull TextView requestMethodText,
      @NonNull TextView requestRiskText, @NonNull TextView requestTimeText,
      @NonNull TextView requestTrackingText, @NonNull TextView requestUrlText) {
    this.rootView = rootView;
    this.requestDomainText = requestDomainText;
    this.requestMethodText = requestMethodText;
    this.requestRiskText = requestRiskText;
    this.requestTimeText = requestTimeText;
    this.requestTrackingText = requestTrackingText;
    this.requestUrlText = requestUrlText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that holds all six text views; for the no-parent inflate
    // overload, the caller must add this root to a hierarchy.
    return rootView;
  }

  @NonNull
  public static ItemNetworkRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no parent-derived layout parameters and
    // stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNetworkRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here; when attachToParent is true, the root is added below with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_network_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNetworkRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: success returns from inside, and every failed lookup breaks to the error path
    // after the block with id still set to that lookup's id.
    missingId: {
      id = R.id.requestDomainText;
      TextView requestDomainText = ViewBindings.findChildViewById(rootView, id);
      if (requestDomainText == null) {
        break missingId;
      }

      id = R.id.requestMethodText;
      // A view with this id but not a TextView fails the assignment with ClassCastException,
      // because the generic lookup result is cast to the declared type.
      TextView requestMethodText = ViewBindings.findChildViewById(rootView, id);
      if (requestMethodText == null) {
        break missingId;
      }

      id = R.id.requestRiskText;
      TextView requestRiskText = ViewBindings.findChildViewById(rootView, id);
      if (requestRiskText == null) {
        break missingId;
      }

      id = R.id.requestTimeText;
      TextView requestTimeText = ViewBindings.findChildViewById(rootView, id);
      if (requestTimeText == null) {
        break missingId;
      }

      id = R.id.requestTrackingText;
      TextView requestTrackingText = ViewBindings.findChildViewById(rootView, id);
      if (requestTrackingText == null) {
        break missingId;
      }

      id = R.id.requestUrlText;
      TextView requestUrlText = ViewBindings.findChildViewById(rootView, id);
      if (requestUrlText == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type fails here rather than at a
      // lookup.
      return new ItemNetworkRequestBinding((LinearLayout) rootView, requestDomainText,
          requestMethodText, requestRiskText, requestTimeText, requestTrackingText, requestUrlText);
    }
    // Reached only by a break, so id always names a view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
