/*
 * Inflates the activity_payouts layout and holds typed references to its eleven required views
 * under a LinearLayout root. Callers start at either inflate overload, which hands the inflated
 * tree to bind. Bind resolves each id in a fixed order and calls the private constructor only
 * after all are found. A missing id stops the search at that point and throws a
 * NullPointerException naming it.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityPayoutsBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnRequest;

  @NonNull
  public final CardView cardEarnings;

  @NonNull
  public final TextView emptyState;

  @NonNull
  public final RecyclerView rvItems;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * This field uses the appcompat Toolbar type, unlike the MaterialToolbar in the other bindings
   * of this package, so code shared across screens must not assume a MaterialToolbar here.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAvailable;

  @NonNull
  public final TextView tvCommission;

  @NonNull
  public final TextView tvGross;

  @NonNull
  public final TextView tvNet;

  @NonNull
  public final TextView tvPaidOut;

  /**
   * Stores references as given without checking them; bind is the only caller and guarantees each
   * one is non-null.
   */
  private ActivityPayoutsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnRequest,
      @NonNull CardView cardEarnings, @NonNull TextView emptyState, @NonNull RecyclerView rvItems,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull Toolbar toolbar,
      @NonNull TextView tvAvailable, @NonNull TextView tvCommission, @NonNull TextView tvGross,
      @NonNull TextView tvNet, @NonNull TextView tvPaidOut) {
    this.rootView = rootView;
    this.btnRequest = btnRequest;
    this.cardEarnings = cardEarnings;
    this.emptyState = emptyState;
    this.rvItems = rvItems;
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.tvAvailable = tvAvailable;
    this.tvCommission = tvCommission;
    this.tvGross = tvGross;
    this.tvNet = tvNet;
    this.tvPaidOut = tvPaidOut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPayoutsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the caller to place getRoot in a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPayoutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is fixed to false in this call so the returned view is the layout root; when
    // attachment is requested it is done with addView afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_payouts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPayoutsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so after a break it still holds the id that failed; with
    // btnRequest and cardEarnings present but emptyState missing, the exception names emptyState
    // and rvItems onward are never searched.
    missingId: {
      id = R.id.btnRequest;
      MaterialButton btnRequest = ViewBindings.findChildViewById(rootView, id);
      if (btnRequest == null) {
        break missingId;
      }

      id = R.id.cardEarnings;
      CardView cardEarnings = ViewBindings.findChildViewById(rootView, id);
      if (cardEarnings == null) {
        break missingId;
      }

      id = R.id.emptyState;
      TextView emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.rvItems;
      RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
      if (rvItems == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAvailable;
      TextView tvAvailable = ViewBindings.findChildViewById(rootView, id);
      if (tvAvailable == null) {
        break missingId;
      }

      id = R.id.tvCommission;
      TextView tvCommission = ViewBindings.findChildViewById(rootView, id);
      if (tvCommission == null) {
        break missingId;
      }

      id = R.id.tvGross;
      TextView tvGross = ViewBindings.findChildViewById(rootView, id);
      if (tvGross == null) {
        break missingId;
      }

      id = R.id.tvNet;
      TextView tvNet = ViewBindings.findChildViewById(rootView, id);
      if (tvNet == null) {
        break missingId;
      }

      id = R.id.tvPaidOut;
      TextView tvPaidOut = ViewBindings.findChildViewById(rootView, id);
      if (tvPaidOut == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned views; the cast throws ClassCastException if
      // the root is not a LinearLayout.
      return new ActivityPayoutsBinding((LinearLayout) rootView, btnRequest, cardEarnings,
          emptyState, rvItems, swipeRefresh, toolbar, tvAvailable, tvCommission, tvGross, tvNet,
          tvPaidOut);
    }
    // getResourceName converts the stored numeric id into its package-qualified resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
