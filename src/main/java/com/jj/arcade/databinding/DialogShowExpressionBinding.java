/*
 * Binds dialog_show_expression, a ConstraintLayout with four required ImageViews, two of which
 * carry text_ ids. inflate builds the tree under an optional parent and sends the root to bind.
 * bind resolves imageView1, imageView2, text_imageView1 and text_imageView2 in that order. It
 * builds the binding only when all four exist; otherwise it throws, naming the first one missing.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

public final class DialogShowExpressionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  /**
   * Though named for text, text_imageView1 and text_imageView2 are held as ImageView, like the
   * other two.
   */
  @NonNull
  public final ImageView textImageView1;

  @NonNull
  public final ImageView textImageView2;

  private DialogShowExpressionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imageView1, @NonNull ImageView imageView2,
      @NonNull ImageView textImageView1, @NonNull ImageView textImageView2) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.textImageView1 = textImageView1;
    this.textImageView2 = textImageView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShowExpressionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShowExpressionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater sees parent for layout params only. Attaching follows by hand when
    // attachToParent is true, which then requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_show_expression, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShowExpressionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.imageView1;
      ImageView imageView1 = rootView.findViewById(id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = rootView.findViewById(id);
      if (imageView2 == null) {
        break missingId;
      }

      // If imageView1 and imageView2 were found but this lookup fails, id stays
      // R.id.text_imageView1 and text_imageView2 is skipped, so the error reports text_imageView1.
      id = R.id.text_imageView1;
      ImageView textImageView1 = rootView.findViewById(id);
      if (textImageView1 == null) {
        break missingId;
      }

      id = R.id.text_imageView2;
      ImageView textImageView2 = rootView.findViewById(id);
      if (textImageView2 == null) {
        break missingId;
      }

      return new DialogShowExpressionBinding((ConstraintLayout) rootView, imageView1, imageView2,
          textImageView1, textImageView2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
