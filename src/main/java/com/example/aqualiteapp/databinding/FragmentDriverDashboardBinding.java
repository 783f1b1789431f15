/*
 * Binds the driver dashboard layout, rooted in a ScrollView, to four action buttons and three text
 * views. inflate builds the tree from fragment_driver_dashboard and passes its root to bind. bind
 * searches for the seven views in a fixed order and constructs the binding only when all of them
 * are present. A missing view ends binding with an exception naming it. A successful binding only
 * stores and returns references.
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

public final class FragmentDriverDashboardBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is set from the view passed to bind, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnDriverChats;

  @NonNull
  public final MaterialButton btnDriverDeliveries;

  @NonNull
  public final MaterialButton btnDriverEmptyBottles;

  @NonNull
  public final MaterialButton btnDriverRoute;

  @NonNull
  public final TextView tvAssignedPreview;

  @NonNull
  public final TextView tvDriverSubtitle;

  @NonNull
  public final TextView tvDriverTitle;

  private FragmentDriverDashboardBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnDriverChats, @NonNull MaterialButton btnDriverDeliveries,
      @NonNull MaterialButton btnDriverEmptyBottles, @NonNull MaterialButton btnDriverRoute,
      @NonNull TextView tvAssignedPreview, @NonNull TextView tvDriverSubtitle,
      @NonNull TextView tvDriverTitle) {
    this.rootView = rootView;
    this.btnDriverChats = btnDriverChats;
    this.btnDriverDeliveries = btnDriverDeliveries;
    this.btnDriverEmptyBottles = btnDriverEmptyBottles;
    this.btnDriverRoute = btnDriverRoute;
    this.tvAssignedPreview = tvAssignedPreview;
    this.tvDriverSubtitle = tvDriverSubtitle;
    this.tvDriverTitle = tvDriverTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDriverDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root is not attached and gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDriverDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater only borrows parent's layout params. Attaching
    // is done by the addView below, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_driver_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDriverDashboardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Lookups run buttons first, then text views. For example, if tvAssignedPreview is absent,
      // the four buttons are already found, id holds R.id.tvAssignedPreview at the break, and the
      // two title views are never searched.
      id = R.id.btnDriverChats;
      MaterialButton btnDriverChats = ViewBindings.findChildViewById(rootView, id);
      if (btnDriverChats == null) {
        break missingId;
      }

      id = R.id.btnDriverDeliveries;
      MaterialButton btnDriverDeliveries = ViewBindings.findChildViewById(rootView, id);
      if (btnDriverDeliveries == null) {
        break missingId;
      }

      id = R.id.btnDriverEmptyBottles;
      MaterialButton btnDriverEmptyBottles = ViewBindings.findChildViewById(rootView, id);
      if (btnDriverEmptyBottles == null) {
        break missingId;
      }

      id = R.id.btnDriverRoute;
      MaterialButton btnDriverRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnDriverRoute == null) {
        break missingId;
      }

      id = R.id.tvAssignedPreview;
      TextView tvAssignedPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignedPreview == null) {
        break missingId;
      }

      id = R.id.tvDriverSubtitle;
      TextView tvDriverSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverSubtitle == null) {
        break missingId;
      }

      id = R.id.tvDriverTitle;
      TextView tvDriverTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDriverTitle == null) {
        break missingId;
      }

      // All seven views were found. The cast still throws ClassCastException if the layout's root
      // is not a ScrollView.
      return new FragmentDriverDashboardBinding((ScrollView) rootView, btnDriverChats,
          btnDriverDeliveries, btnDriverEmptyBottles, btnDriverRoute, tvAssignedPreview,
          tvDriverSubtitle, tvDriverTitle);
    }
    // Reached only through a break, so id names the single view that was missing, reported by its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
