/*
 * Binds the activity_order_confirmed layout, whose root is a ScrollView, to typed fields for its
 * three buttons and three text views. inflate creates the tree and hands it to bind, and bind can
 * also be called on a tree built elsewhere. bind checks each required id in turn and builds the
 * object only when all six views exist, so no field of a returned binding is null.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityOrderConfirmedBinding implements ViewBinding {
  /**
   * Root view stored as a ScrollView, so getRoot returns that exact type to callers.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnHome;

  @NonNull
  public final MaterialButton btnPay;

  @NonNull
  public final MaterialButton btnTrack;

  @NonNull
  public final TextView tvEta;

  @NonNull
  public final TextView tvOrderNumber;

  @NonNull
  public final TextView tvTotal;

  private ActivityOrderConfirmedBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnHome, @NonNull MaterialButton btnPay,
      @NonNull MaterialButton btnTrack, @NonNull TextView tvEta, @NonNull TextView tvOrderNumber,
      @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.btnHome = btnHome;
    this.btnPay = btnPay;
    this.btnTrack = btnTrack;
    this.tvEta = tvEta;
    this.tvOrderNumber = tvOrderNumber;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderConfirmedBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached tree; nothing is added anywhere until the caller uses getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderConfirmedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so that addView below is the only place attaching happens; passing
    // true with a null parent would make addView throw.
    View root = inflater.inflate(R.layout.activity_order_confirmed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderConfirmedBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order (btnHome, btnPay, btnTrack, tvEta, tvOrderNumber, tvTotal), and
    // id tracks the current one. If both btnPay and tvTotal are absent, the error reports btnPay
    // because the block is left at the first miss.
    missingId: {
      id = R.id.btnHome;
      MaterialButton btnHome = ViewBindings.findChildViewById(rootView, id);
      if (btnHome == null) {
        break missingId;
      }

      id = R.id.btnPay;
      MaterialButton btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btnTrack;
      MaterialButton btnTrack = ViewBindings.findChildViewById(rootView, id);
      if (btnTrack == null) {
        break missingId;
      }

      id = R.id.tvEta;
      TextView tvEta = ViewBindings.findChildViewById(rootView, id);
      if (tvEta == null) {
        break missingId;
      }

      id = R.id.tvOrderNumber;
      TextView tvOrderNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNumber == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ScrollView; any other root type throws
      // ClassCastException here rather than returning a binding.
      return new ActivityOrderConfirmedBinding((ScrollView) rootView, btnHome, btnPay, btnTrack,
          tvEta, tvOrderNumber, tvTotal);
    }
    // Reached only through a break, so id always holds a real resource id from this layout and
    // getResourceName can resolve it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
