/*
 * Binds dialog_vs_name, a ConstraintLayout that holds one ImageView and three TextViews, two of
 * them tv_p1_name and tv_p2_name. The inflate overloads build the tree and pass its root to bind.
 * bind looks up the four children in order and returns a binding with all of them, or throws a
 * NullPointerException naming the first id whose view is absent.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

public final class DialogVsNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView tvP1Name;

  @NonNull
  public final TextView tvP2Name;

  private DialogVsNameBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull TextView textView, @NonNull TextView tvP1Name, @NonNull TextView tvP2Name) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.textView = textView;
    this.tvP1Name = tvP1Name;
    this.tvP2Name = tvP2Name;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVsNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVsNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params but is not attached to. A true attachToParent then
    // attaches the root through addView and needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_vs_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVsNameBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = rootView.findViewById(id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.tv_p1_name;
      TextView tvP1Name = rootView.findViewById(id);
      if (tvP1Name == null) {
        break missingId;
      }

      id = R.id.tv_p2_name;
      TextView tvP2Name = rootView.findViewById(id);
      if (tvP2Name == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; any other root type throws
      // ClassCastException.
      return new DialogVsNameBinding((ConstraintLayout) rootView, imageView, textView, tvP1Name,
          tvP2Name);
    }
    // With only tv_p2_name absent, id holds R.id.tv_p2_name here and the message ends in
    // id/tv_p2_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
