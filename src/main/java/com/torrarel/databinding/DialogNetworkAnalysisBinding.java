/*
 * Holds typed references to the views of the dialog_network_analysis layout: a RecyclerView, two
 * TextViews and three Buttons under a LinearLayout root. inflate passes the root to bind, which
 * fetches the six children in a fixed order and returns a holder only when all six are found.
 * Callers then read the public final fields, which stay bound to the same views for the life of
 * the object, and use getRoot to place or show the layout.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.torrarel.R;

public final class DialogNetworkAnalysisBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView analysisRecyclerView;

  @NonNull
  public final TextView analysisStats;

  @NonNull
  public final TextView analysisTitle;

  @NonNull
  public final Button copyAnalysisButton;

  @NonNull
  public final Button instructorButton;

  @NonNull
  public final Button settingsButton;

  private DialogNetworkAnalysisBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView analysisRecyclerView, @NonNull TextView analysisStats,
      @NonNull TextView analysisTitle, @NonNull Button copyAnalysisButton,
      @NonNull Button instructorButton, @NonNull Button settingsButton) {
    this.rootView = rootView;
    this.analysisRecyclerView = analysisRecyclerView;
    this.analysisStats = analysisStats;
    this.analysisTitle = analysisTitle;
    this.copyAnalysisButton = copyAnalysisButton;
    this.instructorButton = instructorButton;
    this.settingsButton = settingsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNetworkAnalysisBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNetworkAnalysisBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false for attach, so parent only supplies the root's layout
    // params. Because of that, inflate returns the layout root itself, and bind gets that root
    // rather than the parent, whether or not the manual addView below runs.
    View root = inflater.inflate(R.layout.dialog_network_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNetworkAnalysisBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then names it in the exception.
    int id;
    // Example: a layout lacking only copyAnalysisButton passes the first three lookups, then
    // breaks with id set to R.id.copyAnalysisButton, so instructorButton and settingsButton are
    // never looked up.
    missingId: {
      id = R.id.analysisRecyclerView;
      RecyclerView analysisRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (analysisRecyclerView == null) {
        break missingId;
      }

      id = R.id.analysisStats;
      TextView analysisStats = ViewBindings.findChildViewById(rootView, id);
      if (analysisStats == null) {
        break missingId;
      }

      id = R.id.analysisTitle;
      TextView analysisTitle = ViewBindings.findChildViewById(rootView, id);
      if (analysisTitle == null) {
        break missingId;
      }

      id = R.id.copyAnalysisButton;
      Button copyAnalysisButton = ViewBindings.findChildViewById(rootView, id);
      if (copyAnalysisButton == null) {
        break missingId;
      }

      id = R.id.instructorButton;
      Button instructorButton = ViewBindings.findChildViewById(rootView, id);
      if (instructorButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      Button settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null, which backs the NonNull annotations
      // on the fields. The cast fails with ClassCastException if the root is not a LinearLayout.
      return new DialogNetworkAnalysisBinding((LinearLayout) rootView, analysisRecyclerView,
          analysisStats, analysisTitle, copyAnalysisButton, instructorButton, settingsButton);
    }
    // getResourceName turns the int id back into its package:type/entry name so the message shows
    // which view was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
