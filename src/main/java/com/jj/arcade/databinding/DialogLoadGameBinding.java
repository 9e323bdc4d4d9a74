/*
 * Binds dialog_load_game, a ConstraintLayout whose one required child is tv_exit. inflate creates
 * the tree and hands its root to bind, which finds tv_exit and returns both. If tv_exit is
 * missing, bind throws a NullPointerException with the id's resource name.
 */
package com.jj.arcade.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jj.arcade.R;

public final class DialogLoadGameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvExit;

  private DialogLoadGameBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvExit) {
    this.rootView = rootView;
    this.tvExit = tvExit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so only the parent's layout params are taken. addView then attaches
    // the root by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_load_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadGameBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id so the error can name it.
    int id;
    missingId: {
      id = R.id.tv_exit;
      TextView tvExit = rootView.findViewById(id);
      if (tvExit == null) {
        break missingId;
      }

      return new DialogLoadGameBinding((ConstraintLayout) rootView, tvExit);
    }
    // Control reaches here only when tv_exit was not found, so the message ends in id/tv_exit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
