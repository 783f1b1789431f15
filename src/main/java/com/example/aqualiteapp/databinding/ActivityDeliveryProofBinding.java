/*
 * Binds the delivery-proof layout, whose root is a ScrollView, to typed fields: four
 * MaterialButtons, an AppCompat Toolbar and three TextViews. inflate builds the view tree from
 * R.layout.activity_delivery_proof and delegates to bind; bind can also wrap a tree the caller
 * already inflated. bind resolves every field before construction, so a binding either has all
 * eight views or is never created.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityDeliveryProofBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnPhoto;

  @NonNull
  public final MaterialButton btnScanQr;

  @NonNull
  public final MaterialButton btnSignature;

  @NonNull
  public final MaterialButton btnSubmit;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPhoto;

  @NonNull
  public final TextView tvScanned;

  @NonNull
  public final TextView tvSignature;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private ActivityDeliveryProofBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnPhoto, @NonNull MaterialButton btnScanQr,
      @NonNull MaterialButton btnSignature, @NonNull MaterialButton btnSubmit,
      @NonNull Toolbar toolbar, @NonNull TextView tvPhoto, @NonNull TextView tvScanned,
      @NonNull TextView tvSignature) {
    this.rootView = rootView;
    this.btnPhoto = btnPhoto;
    this.btnScanQr = btnScanQr;
    this.btnSignature = btnSignature;
    this.btnSubmit = btnSubmit;
    this.toolbar = toolbar;
    this.tvPhoto = tvPhoto;
    this.tvScanned = tvScanned;
    this.tvSignature = tvSignature;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeliveryProofBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToParent false, so the root is
    // returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeliveryProofBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachRoot false and then calling addView keeps the return value as the
    // layout root. Passing true to inflate would return the parent instead. With attachToParent
    // true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_delivery_proof, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeliveryProofBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // On the first null lookup control jumps past the return, with id still holding that view's
    // id. For example, if only tvPhoto is absent, the five earlier lookups succeed and the error
    // names tvPhoto.
    missingId: {
      id = R.id.btnPhoto;
      MaterialButton btnPhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnPhoto == null) {
        break missingId;
      }

      id = R.id.btnScanQr;
      MaterialButton btnScanQr = ViewBindings.findChildViewById(rootView, id);
      if (btnScanQr == null) {
        break missingId;
      }

      id = R.id.btnSignature;
      MaterialButton btnSignature = ViewBindings.findChildViewById(rootView, id);
      if (btnSignature == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvPhoto;
      TextView tvPhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoto == null) {
        break missingId;
      }

      id = R.id.tvScanned;
      TextView tvScanned = ViewBindings.findChildViewById(rootView, id);
      if (tvScanned == null) {
        break missingId;
      }

      id = R.id.tvSignature;
      TextView tvSignature = ViewBindings.findChildViewById(rootView, id);
      if (tvSignature == null) {
        break missingId;
      }

      // Requires the root to be a ScrollView; a different root type throws ClassCastException
      // here.
      return new ActivityDeliveryProofBinding((ScrollView) rootView, btnPhoto, btnScanQr,
          btnSignature, btnSubmit, toolbar, tvPhoto, tvScanned, tvSignature);
    }
    // The missing id is turned into its resource name so the message points at the layout entry,
    // such as com.example.aqualiteapp:id/tvScanned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
