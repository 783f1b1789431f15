/*
 * Binds the views of the activity_seller_promos layout to final typed fields. The flow runs
 * inflate, then bind, then the private constructor. bind checks the five children one at a time in
 * a fixed order and fails on the first one it cannot find. Once an instance exists, its fields
 * never change and are never null, so callers can use container, empty, fabAdd, progress and
 * toolbar without their own lookups.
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
 * View binding for ActivitySellerPromos.
 */
public final class ActivitySellerPromosBinding implements ViewBinding {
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
   * Only bind calls this, and only after all five lookups have returned non-null views.
   */
  private ActivitySellerPromosBinding(@NonNull LinearLayout rootView,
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
    // The root of the layout, already checked to be a LinearLayout by the cast in bind.
    return rootView;
  }

  @NonNull
  public static ActivitySellerPromosBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for a root with no parent: no layout params are taken from a container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySellerPromosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater attaches nothing itself; when attachToParent is true the root is added
    // afterwards, still using the params computed from parent.
    View root = inflater.inflate(R.layout.activity_seller_promos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySellerPromosBinding bind(@NonNull View rootView) {
    int id;
    // When any lookup returns null, the break skips the return and falls through to the error path
    // with id naming that view. For example, a layout lacking fabAdd fails there, and progress and
    // toolbar are never searched.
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

      // Throws ClassCastException if the view given to bind is not a LinearLayout.
      return new ActivitySellerPromosBinding((LinearLayout) rootView, container, empty, fabAdd,
          progress, toolbar);
    }
    // Converts the failing ID into its resource name so the exception text says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
