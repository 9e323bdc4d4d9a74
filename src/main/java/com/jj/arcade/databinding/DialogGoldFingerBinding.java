/*
 * Gives typed access to the seven child views of the dialog_gold_finger layout under its
 * ConstraintLayout root. The inflate overloads create the view tree, optionally attach it to a
 * parent and pass its root to bind. bind resolves the children one by one before building the
 * binding, whose fields are final. The first child not found stops the lookup and ends in a
 * NullPointerException that names its resource.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

/**
 * Binds dialog_gold_finger; linearLayout, linearLayout2, view_exit, iv_vip, tv_vip, tv_vip_desc and
 * recyclerView must all be found.
 */
public final class DialogGoldFingerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  /**
   * Typed only as View, so whatever widget carries view_exit is accepted without a cast to a
   * narrower type.
   */
  @NonNull
  public final View viewExit;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final TextView tvVip;

  @NonNull
  public final TextView tvVipDesc;

  /**
   * Every field is final and is set once in the constructor, so the binding keeps the views found
   * at bind time even if the tree changes later.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private DialogGoldFingerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
      @NonNull View viewExit, @NonNull ImageView ivVip, @NonNull TextView tvVip,
      @NonNull TextView tvVipDesc, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.viewExit = viewExit;
    this.ivVip = ivVip;
    this.tvVip = tvVip;
    this.tvVipDesc = tvVipDesc;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGoldFingerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogGoldFingerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout params. When
    // attachToParent is true, addView attaches the root and parent must not be null.
    View root = inflater.inflate(R.layout.dialog_gold_finger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGoldFingerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      // The seven lookups run in field order. With linearLayout2 absent, lookup stops at the
      // second step, id stays R.id.linearLayout2, and the five later views are never searched for.
      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = rootView.findViewById(id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.view_exit;
      View viewExit = rootView.findViewById(id);
      if (viewExit == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = rootView.findViewById(id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.tv_vip;
      TextView tvVip = rootView.findViewById(id);
      if (tvVip == null) {
        break missingId;
      }

      id = R.id.tv_vip_desc;
      TextView tvVipDesc = rootView.findViewById(id);
      if (tvVipDesc == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout with a different root type throws
      // ClassCastException instead of returning a binding.
      return new DialogGoldFingerBinding((ConstraintLayout) rootView, linearLayout, linearLayout2,
          viewExit, ivVip, tvVip, tvVipDesc, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
