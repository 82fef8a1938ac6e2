/*
 * Wraps the item_analysis_file layout, a LinearLayout root with three TextViews, in typed fields
 * for its info, name and stats text. The first two field names match those in ItemFileBinding, so
 * code that fills fileNameText and fileInfoText looks the same for both layouts. Both inflate
 * overloads defer to bind, which finds the three views in a fixed order. It throws a
 * NullPointerException naming the first missing id rather than returning a partly filled binding.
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

public final class ItemAnalysisFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView fileInfoText;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final TextView fileStatsText;

  /**
   * Private; every argument comes from bind after its null check.
   */
  private ItemAnalysisFileBinding(@NonNull LinearLayout rootView, @NonNull TextView fileInfoText,
      @NonNull TextView fileNameText, @NonNull TextView fileStatsText) {
    this.rootView = rootView;
    this.fileInfoText = fileInfoText;
    this.fileNameText = fileNameText;
    this.fileStatsText = fileStatsText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAnalysisFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAnalysisFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when attachToParent is true. The parent is used only for
    // layout parameters here, and the add happens separately below.
    View root = inflater.inflate(R.layout.item_analysis_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAnalysisFileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The checks run info, name, stats; if both fileNameText and fileStatsText were missing, only
    // fileNameText would be reported, since the first break ends the search.
    missingId: {
      id = R.id.fileInfoText;
      TextView fileInfoText = ViewBindings.findChildViewById(rootView, id);
      if (fileInfoText == null) {
        break missingId;
      }

      id = R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.fileStatsText;
      TextView fileStatsText = ViewBindings.findChildViewById(rootView, id);
      if (fileStatsText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; getRoot hands back this same
      // object.
      return new ItemAnalysisFileBinding((LinearLayout) rootView, fileInfoText, fileNameText,
          fileStatsText);
    }
    // Runs only after a break, with id still set to the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
