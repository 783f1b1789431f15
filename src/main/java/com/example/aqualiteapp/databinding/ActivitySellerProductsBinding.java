/*
 * Gives typed, non-null access to the views of the activity_seller_products layout. Either inflate
 * overload builds the view tree and passes its root to bind. bind looks up every required child by
 * ID and calls the private constructor only once all of them are found. A caller normally
 * inflates, hands getRoot() to the activity, and then reads container, empty, fabAdd, progress and
 * toolbar straight from the fields.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding for ActivitySellerProducts.
 */
public final class ActivitySellerProductsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FloatingActionButton fabAdd;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Reached only from bind after each lookup has succeeded, which is what keeps every NonNull
   * field truthful.
   */
  private ActivitySellerProductsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView empty,
      @NonNull FloatingActionButton fabAdd, @NonNull ProgressBar progress,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.empty = empty;
    this.fabAdd = fabAdd;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was passed to bind, already cast to LinearLayout there.
    return rootView;
  }

  @NonNull
  public static ActivitySellerProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySellerProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving the parent with attach set to false lets the inflater build the root's layout params
    // from that parent, while the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_seller_products, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySellerProductsBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so a break out of this block leaves it holding the ID
    // that failed. The lookups stop at the first miss, so if both empty and progress are absent,
    // only empty is reported.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fabAdd;
      FloatingActionButton fabAdd = ViewBindings.findChildViewById(rootView, id);
      if (fabAdd == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a LinearLayout.
      return new ActivitySellerProductsBinding((LinearLayout) rootView, container, empty, fabAdd,
          progress, toolbar);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message identifies
    // the view by package, type and entry rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
