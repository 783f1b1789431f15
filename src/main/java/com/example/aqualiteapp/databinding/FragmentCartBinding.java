/*
 * Binds the cart screen layout, rooted in a CoordinatorLayout, to typed fields. These cover its
 * list, refresh container, progress indicator, empty-state and summary sections, three buttons and
 * a ComposeView timer slot. inflate builds the tree from fragment_cart and passes the root to
 * bind, which must find thirteen child views in a fixed order before it constructs the binding.
 * The first absent view aborts binding with an exception that names it, so a partially bound
 * instance is never returned. After that, the binding only hands out the stored references.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentCartBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout. bind casts the given view to this type only after every lookup has
   * succeeded.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton btnCheckout;

  @NonNull
  public final MaterialButton btnClear;

  @NonNull
  public final MaterialButton btnStartShopping;

  /**
   * A Compose host located like the other views. This class sets no Compose content on it.
   */
  @NonNull
  public final ComposeView cvCartTimer;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rvCart;

  @NonNull
  public final LinearLayout summaryCard;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvDeliveryFee;

  @NonNull
  public final TextView tvItemCount;

  @NonNull
  public final TextView tvSubtotal;

  @NonNull
  public final TextView tvTotal;

  private FragmentCartBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton btnCheckout, @NonNull MaterialButton btnClear,
      @NonNull MaterialButton btnStartShopping, @NonNull ComposeView cvCartTimer,
      @NonNull LinearLayout emptyState, @NonNull ProgressBar progress,
      @NonNull RecyclerView rvCart, @NonNull LinearLayout summaryCard,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvDeliveryFee,
      @NonNull TextView tvItemCount, @NonNull TextView tvSubtotal, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.btnCheckout = btnCheckout;
    this.btnClear = btnClear;
    this.btnStartShopping = btnStartShopping;
    this.cvCartTimer = cvCartTimer;
    this.emptyState = emptyState;
    this.progress = progress;
    this.rvCart = rvCart;
    this.summaryCard = summaryCard;
    this.swipeRefresh = swipeRefresh;
    this.tvDeliveryFee = tvDeliveryFee;
    this.tvItemCount = tvItemCount;
    this.tvSubtotal = tvSubtotal;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. When attachToParent is true, addView below does it, so parent must
    // then be non-null or the call throws.
    View root = inflater.inflate(R.layout.fragment_cart, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCartBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Views are searched strictly in this order. For example, if rvCart is absent, the break
      // happens with id set to R.id.rvCart after six views were already found, and summaryCard
      // through tvTotal are never searched.
      id = R.id.btnCheckout;
      MaterialButton btnCheckout = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckout == null) {
        break missingId;
      }

      id = R.id.btnClear;
      MaterialButton btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnStartShopping;
      MaterialButton btnStartShopping = ViewBindings.findChildViewById(rootView, id);
      if (btnStartShopping == null) {
        break missingId;
      }

      id = R.id.cvCartTimer;
      ComposeView cvCartTimer = ViewBindings.findChildViewById(rootView, id);
      if (cvCartTimer == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rvCart;
      RecyclerView rvCart = ViewBindings.findChildViewById(rootView, id);
      if (rvCart == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      LinearLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tvDeliveryFee;
      TextView tvDeliveryFee = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryFee == null) {
        break missingId;
      }

      id = R.id.tvItemCount;
      TextView tvItemCount = ViewBindings.findChildViewById(rootView, id);
      if (tvItemCount == null) {
        break missingId;
      }

      id = R.id.tvSubtotal;
      TextView tvSubtotal = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtotal == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null. The cast still throws
      // ClassCastException if the layout root is not a CoordinatorLayout.
      return new FragmentCartBinding((CoordinatorLayout) rootView, btnCheckout, btnClear,
          btnStartShopping, cvCartTimer, emptyState, progress, rvCart, summaryCard, swipeRefresh,
          tvDeliveryFee, tvItemCount, tvSubtotal, tvTotal);
    }
    // id holds the view whose lookup returned null, and its resource name goes into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
