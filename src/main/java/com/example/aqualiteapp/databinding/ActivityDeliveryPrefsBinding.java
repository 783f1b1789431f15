/*
 * Binds the delivery-preferences layout to typed, final fields: two buttons, three check boxes, a
 * note field, a toolbar and a title text. Callers get an instance through either inflate overload
 * or through bind on an existing view. Both inflate paths end in bind, which looks up every view
 * once and passes them to the private constructor. The fields therefore always point at the views
 * found at bind time, and getRoot returns the LinearLayout root for the caller to attach or show.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityDeliveryPrefsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddresses;

  @NonNull
  public final MaterialButton btnSave;

  @NonNull
  public final CheckBox cbCard;

  @NonNull
  public final CheckBox cbCash;

  @NonNull
  public final CheckBox cbMpesa;

  @NonNull
  public final EditText etNote;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so every instance comes from bind, which has already checked that none of these views
   * is null.
   */
  private ActivityDeliveryPrefsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddresses, @NonNull MaterialButton btnSave,
      @NonNull CheckBox cbCard, @NonNull CheckBox cbCash, @NonNull CheckBox cbMpesa,
      @NonNull EditText etNote, @NonNull MaterialToolbar toolbar, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAddresses = btnAddresses;
    this.btnSave = btnSave;
    this.cbCard = cbCard;
    this.cbCash = cbCash;
    this.cbMpesa = cbMpesa;
    this.etNote = etNote;
    this.toolbar = toolbar;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeliveryPrefsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeliveryPrefsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params for it. Attaching happens
    // separately through addView, so attachToParent set to true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_delivery_prefs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeliveryPrefsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the view that was absent.
    // Checks run in the fixed order shown: if both btnSave and etNote are missing, the error names
    // btnSave.
    missingId: {
      id = R.id.btnAddresses;
      MaterialButton btnAddresses = ViewBindings.findChildViewById(rootView, id);
      if (btnAddresses == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.cbCard;
      CheckBox cbCard = ViewBindings.findChildViewById(rootView, id);
      if (cbCard == null) {
        break missingId;
      }

      id = R.id.cbCash;
      CheckBox cbCash = ViewBindings.findChildViewById(rootView, id);
      if (cbCash == null) {
        break missingId;
      }

      id = R.id.cbMpesa;
      CheckBox cbMpesa = ViewBindings.findChildViewById(rootView, id);
      if (cbMpesa == null) {
        break missingId;
      }

      id = R.id.etNote;
      EditText etNote = ViewBindings.findChildViewById(rootView, id);
      if (etNote == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type fails here
      // with ClassCastException instead of the missing-view error.
      return new ActivityDeliveryPrefsBinding((LinearLayout) rootView, btnAddresses, btnSave,
          cbCard, cbCash, cbMpesa, etNote, toolbar, tvTitle);
    }
    // getResourceName gives the full resource name, for example
    // com.example.aqualiteapp:id/btnSave, which becomes the tail of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
