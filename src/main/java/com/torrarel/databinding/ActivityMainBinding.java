/*
 * Maps the views of the activity_main layout onto typed fields, so callers reach the URL bar, its
 * input, the buttons and the WebView without their own lookups. inflate builds a fresh tree and
 * hands its root to bind, and a caller that already has an inflated root can call bind directly.
 * bind constructs the holder only after all seven views are found, so every public field on a
 * returned instance is non-null.
 */
package com.torrarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button analysisButton;

  @NonNull
  public final ImageView forwardButton;

  @NonNull
  public final Button goButton;

  @NonNull
  public final ImageView quickBookmarkButton;

  @NonNull
  public final LinearLayout urlBar;

  @NonNull
  public final EditText urlInput;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull Button analysisButton,
      @NonNull ImageView forwardButton, @NonNull Button goButton,
      @NonNull ImageView quickBookmarkButton, @NonNull LinearLayout urlBar,
      @NonNull EditText urlInput, @NonNull WebView webView) {
    this.rootView = rootView;
    this.analysisButton = analysisButton;
    this.forwardButton = forwardButton;
    this.goButton = goButton;
    this.quickBookmarkButton = quickBookmarkButton;
    this.urlBar = urlBar;
    this.urlInput = urlInput;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets LayoutInflater give the root layout params from
    // parent. Attaching separately below keeps root as the inflated view itself, which bind needs;
    // attaching inside inflate would return parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in field order. If goButton and webView were both absent, id would still hold
      // goButton's id at the break, and only goButton would be reported.
      id = R.id.analysisButton;
      Button analysisButton = ViewBindings.findChildViewById(rootView, id);
      if (analysisButton == null) {
        break missingId;
      }

      id = R.id.forwardButton;
      ImageView forwardButton = ViewBindings.findChildViewById(rootView, id);
      if (forwardButton == null) {
        break missingId;
      }

      id = R.id.goButton;
      Button goButton = ViewBindings.findChildViewById(rootView, id);
      if (goButton == null) {
        break missingId;
      }

      id = R.id.quickBookmarkButton;
      ImageView quickBookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (quickBookmarkButton == null) {
        break missingId;
      }

      id = R.id.urlBar;
      LinearLayout urlBar = ViewBindings.findChildViewById(rootView, id);
      if (urlBar == null) {
        break missingId;
      }

      id = R.id.urlInput;
      EditText urlInput = ViewBindings.findChildViewById(rootView, id);
      if (urlInput == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout; any other root class fails this cast with
      // ClassCastException.
      return new ActivityMainBinding((FrameLayout) rootView, analysisButton, forwardButton,
          goButton, quickBookmarkButton, urlBar, urlInput, webView);
    }
    // getResourceName turns the int id into its package:type/entry name. A missing urlInput is
    // therefore reported by a name ending in id/urlInput rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
