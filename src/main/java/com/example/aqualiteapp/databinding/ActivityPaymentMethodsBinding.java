/*
 * Inflates the activity_payment_methods layout and keeps typed references to its six required
 * views and LinearLayout root. Both inflate overloads end in bind. Bind checks each id in turn and
 * constructs the object only when every view is present; otherwise it throws with the name of the
 * first missing id.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityPaymentMethodsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddCard;

  @NonNull
  public final MaterialButton btnAddMpesa;

  @NonNull
  public final MaterialButton btnGooglePay;

  @NonNull
  public final TextView empty;

  @NonNull
  public final RecyclerView rvMethods;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private, so every instance comes from bind with all six views already resolved and non-null.
   */
  private ActivityPaymentMethodsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddCard, @NonNull MaterialButton btnAddMpesa,
      @NonNull MaterialButton btnGooglePay, @NonNull TextView empty,
      @NonNull RecyclerView rvMethods, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnAddCard = btnAddCard;
    this.btnAddMpesa = btnAddMpesa;
    this.btnGooglePay = btnGooglePay;
    this.empty = empty;
    this.rvMethods = rvMethods;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attachment, so the root's layout attributes are not applied
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentMethodsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters here; attaching happens in the next step, and
    // attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.activity_payment_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentMethodsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order btnAddCard, btnAddMpesa, btnGooglePay, empty, rvMethods, toolbar;
    // if both btnGooglePay and rvMethods are missing, id is left at btnGooglePay and only that one
    // is reported.
    missingId: {
      id = R.id.btnAddCard;
      MaterialButton btnAddCard = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCard == null) {
        break missingId;
      }

      id = R.id.btnAddMpesa;
      MaterialButton btnAddMpesa = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMpesa == null) {
        break missingId;
      }

      id = R.id.btnGooglePay;
      MaterialButton btnGooglePay = ViewBindings.findChildViewById(rootView, id);
      if (btnGooglePay == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.rvMethods;
      RecyclerView rvMethods = ViewBindings.findChildViewById(rootView, id);
      if (rvMethods == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityPaymentMethodsBinding((LinearLayout) rootView, btnAddCard, btnAddMpesa,
          btnGooglePay, empty, rvMethods, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
