/*
 * Binds item_expression_text, a FrameLayout root with one required TextView, tv_expression_text.
 * inflate creates the tree and optionally attaches it. bind then finds the TextView, casts the
 * root and returns both, or throws a NullPointerException naming the id when the TextView is
 * missing.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

public final class ItemExpressionTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvExpressionText;

  private ItemExpressionTextBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvExpressionText) {
    this.rootView = rootView;
    this.tvExpressionText = tvExpressionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpressionTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpressionTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is sized with the parent's layout params but is not attached by the inflater. A
    // true attachToParent attaches it next and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_expression_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpressionTextBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.tv_expression_text;
      TextView tvExpressionText = rootView.findViewById(id);
      if (tvExpressionText == null) {
        break missingId;
      }

      return new ItemExpressionTextBinding((FrameLayout) rootView, tvExpressionText);
    }
    // Only reached when tv_expression_text was not found, so the message ends in
    // id/tv_expression_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
