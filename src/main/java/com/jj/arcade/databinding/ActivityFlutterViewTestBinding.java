/*
 * Wraps the root ConstraintLayout of the activity_flutter_view_test layout, which has no child
 * views to look up: inflate builds the view tree and hands it to bind, which only checks and casts
 * the root.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

public final class ActivityFlutterViewTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityFlutterViewTestBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlutterViewTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlutterViewTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater apply the parent's layout params to the
    // root. Attaching is then done by hand, so parent must not be null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_flutter_view_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlutterViewTestBinding bind(@NonNull View rootView) {
    // Casting null would succeed silently, so this check is the only thing that keeps a null root
    // out of the binding.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityFlutterViewTestBinding((ConstraintLayout) rootView);
  }
}
