/*
 * Binds dialog_expression_select, a ConstraintLayout that holds a RecyclerView and two TextViews.
 * inflate builds the tree and passes its root to bind. bind looks the three children up in a fixed
 * order and either returns a binding with all of them or throws, naming the first id it failed to
 * find.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

public final class DialogExpressionSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvExpression;

  @NonNull
  public final TextView tvExpression;

  @NonNull
  public final TextView tvText;

  private DialogExpressionSelectBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvExpression, @NonNull TextView tvExpression,
      @NonNull TextView tvText) {
    this.rootView = rootView;
    this.rvExpression = rvExpression;
    this.tvExpression = tvExpression;
    this.tvText = tvText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExpressionSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogExpressionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but with attachToRoot false keeps the parent's layout params on the
    // root. A true attachToParent then relies on a non-null parent.
    View root = inflater.inflate(R.layout.dialog_expression_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExpressionSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // Lookups run rv_expression, tv_expression, then tv_text. If tv_expression is missing, id is
      // left at R.id.tv_expression, tv_text is never looked up, and the message names
      // tv_expression.
      id = R.id.rv_expression;
      RecyclerView rvExpression = rootView.findViewById(id);
      if (rvExpression == null) {
        break missingId;
      }

      id = R.id.tv_expression;
      TextView tvExpression = rootView.findViewById(id);
      if (tvExpression == null) {
        break missingId;
      }

      id = R.id.tv_text;
      TextView tvText = rootView.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      return new DialogExpressionSelectBinding((ConstraintLayout) rootView, rvExpression,
          tvExpression, tvText);
    }
    // This line is reached only through a break, so id always holds the id of the view that came
    // back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
