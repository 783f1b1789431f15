/*
 * Binds the top-up dialog layout to typed fields. inflate builds the view tree from
 * dialog_wallet_topup and hands its root to bind. bind looks up three chips and one amount field
 * and fails at once if any of them is absent. After construction the binding only stores these
 * references and returns them.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogWalletTopupBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the supplied view to LinearLayout, so a layout with a
   * different root type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chip chip1000;

  @NonNull
  public final Chip chip2000;

  @NonNull
  public final Chip chip500;

  @NonNull
  public final TextInputEditText etAmount;

  private DialogWalletTopupBinding(@NonNull LinearLayout rootView, @NonNull Chip chip1000,
      @NonNull Chip chip2000, @NonNull Chip chip500, @NonNull TextInputEditText etAmount) {
    this.rootView = rootView;
    this.chip1000 = chip1000;
    this.chip2000 = chip2000;
    this.chip500 = chip500;
    this.etAmount = etAmount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWalletTopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWalletTopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so parent only supplies layout params. When
    // attachToParent is true, the addView below does the attaching, and parent must then be
    // non-null.
    View root = inflater.inflate(R.layout.dialog_wallet_topup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWalletTopupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Views are searched in a fixed order, and the first absent one ends the search. For
      // example, if chip2000 is missing, id still holds R.id.chip2000 at the break, so the message
      // names it and chip500 and etAmount are never looked up.
      id = R.id.chip1000;
      Chip chip1000 = ViewBindings.findChildViewById(rootView, id);
      if (chip1000 == null) {
        break missingId;
      }

      id = R.id.chip2000;
      Chip chip2000 = ViewBindings.findChildViewById(rootView, id);
      if (chip2000 == null) {
        break missingId;
      }

      id = R.id.chip500;
      Chip chip500 = ViewBindings.findChildViewById(rootView, id);
      if (chip500 == null) {
        break missingId;
      }

      id = R.id.etAmount;
      TextInputEditText etAmount = ViewBindings.findChildViewById(rootView, id);
      if (etAmount == null) {
        break missingId;
      }

      return new DialogWalletTopupBinding((LinearLayout) rootView, chip1000, chip2000, chip500,
          etAmount);
    }
    // Reached only after a break, so id is the lookup that failed. The exception carries that
    // view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
