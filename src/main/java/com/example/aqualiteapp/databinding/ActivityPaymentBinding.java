/*
 * Inflates the activity_payment layout and holds typed references to eighteen of its views plus
 * the ScrollView root, so callers reach widgets through fields instead of repeated findViewById
 * calls. Control flows from either inflate overload into bind. Bind looks up every required view
 * by id and only then calls the private constructor, so any instance that exists has all fields
 * set. A layout that lacks a required id, or whose root is not a ScrollView, fails inside bind
 * with an exception rather than yielding a partly filled object.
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

import com.example.aqualiteapp.GlassView;
import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityPaymentBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot, whose return type is ScrollView so callers can
   * use it without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAddCardLauncher;

  @NonNull
  public final MaterialButton btnAddMpesaLauncher;

  @NonNull
  public final MaterialButton btnPay;

  @NonNull
  public final MaterialButton btnPendingAction;

  @NonNull
  public final Chip chipCash;

  @NonNull
  public final Chip chipFlutterwave;

  @NonNull
  public final ChipGroup chipGroupMethod;

  @NonNull
  public final Chip chipMpesa;

  @NonNull
  public final Chip chipPaystack;

  @NonNull
  public final ChipGroup chipSaved;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final GlassView groupSaved;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private so that bind is the only way to build an instance; it copies references as given and
   * does no checks of its own, relying on bind having already rejected every null.
   */
  private ActivityPaymentBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddCardLauncher, @NonNull MaterialButton btnAddMpesaLauncher,
      @NonNull MaterialButton btnPay, @NonNull MaterialButton btnPendingAction,
      @NonNull Chip chipCash, @NonNull Chip chipFlutterwave, @NonNull ChipGroup chipGroupMethod,
      @NonNull Chip chipMpesa, @NonNull Chip chipPaystack, @NonNull ChipGroup chipSaved,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etPhone,
      @NonNull GlassView groupSaved, @NonNull TextInputLayout tilEmail,
      @NonNull TextInputLayout tilPhone, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAmount, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnAddCardLauncher = btnAddCardLauncher;
    this.btnAddMpesaLauncher = btnAddMpesaLauncher;
    this.btnPay = btnPay;
    this.btnPendingAction = btnPendingAction;
    this.chipCash = chipCash;
    this.chipFlutterwave = chipFlutterwave;
    this.chipGroupMethod = chipGroupMethod;
    this.chipMpesa = chipMpesa;
    this.chipPaystack = chipPaystack;
    this.chipSaved = chipSaved;
    this.etEmail = etEmail;
    this.etPhone = etPhone;
    this.groupSaved = groupSaved;
    this.tilEmail = tilEmail;
    this.tilPhone = tilPhone;
    this.toolbar = toolbar;
    this.tvAmount = tvAmount;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same view that was passed to bind, which is the object to hand to setContentView
    // or add to a container.
    return rootView;
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root's layout attributes are not
    // resolved against any container; use the three-argument overload when a parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view separately below, so the
    // returned root is the inflated layout itself rather than the parent that LayoutInflater
    // returns when it attaches.
    View root = inflater.inflate(R.layout.activity_payment, parent, false);
    // When attachToParent is true, parent must be non-null; a null parent here makes addView throw
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPaymentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id in id, so a break leaves id holding the first one not found;
    // for example if btnAddCardLauncher resolves but btnAddMpesaLauncher does not, the block exits
    // at the second check and the message names btnAddMpesaLauncher.
    missingId: {
      id = R.id.btnAddCardLauncher;
      // ViewBindings.findChildViewById searches the views under rootView and returns null when the
      // id is absent there, which is what each null check tests.
      MaterialButton btnAddCardLauncher = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCardLauncher == null) {
        break missingId;
      }

      id = R.id.btnAddMpesaLauncher;
      MaterialButton btnAddMpesaLauncher = ViewBindings.findChildViewById(rootView, id);
      if (btnAddMpesaLauncher == null) {
        break missingId;
      }

      id = R.id.btnPay;
      MaterialButton btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      id = R.id.btnPendingAction;
      MaterialButton btnPendingAction = ViewBindings.findChildViewById(rootView, id);
      if (btnPendingAction == null) {
        break missingId;
      }

      id = R.id.chipCash;
      Chip chipCash = ViewBindings.findChildViewById(rootView, id);
      if (chipCash == null) {
        break missingId;
      }

      id = R.id.chipFlutterwave;
      Chip chipFlutterwave = ViewBindings.findChildViewById(rootView, id);
      if (chipFlutterwave == null) {
        break missingId;
      }

      id = R.id.chipGroupMethod;
      ChipGroup chipGroupMethod = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupMethod == null) {
        break missingId;
      }

      id = R.id.chipMpesa;
      Chip chipMpesa = ViewBindings.findChildViewById(rootView, id);
      if (chipMpesa == null) {
        break missingId;
      }

      id = R.id.chipPaystack;
      Chip chipPaystack = ViewBindings.findChildViewById(rootView, id);
      if (chipPaystack == null) {
        break missingId;
      }

      id = R.id.chipSaved;
      ChipGroup chipSaved = ViewBindings.findChildViewById(rootView, id);
      if (chipSaved == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.groupSaved;
      GlassView groupSaved = ViewBindings.findChildViewById(rootView, id);
      if (groupSaved == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAmount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Casts the root to ScrollView, so binding a view whose root has another type throws
      // ClassCastException even though every child was found.
      return new ActivityPaymentBinding((ScrollView) rootView, btnAddCardLauncher,
          btnAddMpesaLauncher, btnPay, btnPendingAction, chipCash, chipFlutterwave, chipGroupMethod,
          chipMpesa, chipPaystack, chipSaved, etEmail, etPhone, groupSaved, tilEmail, tilPhone,
          toolbar, tvAmount, tvStatus);
    }
    // Reached only through a break; the local variable may share the label's name because Java
    // keeps labels and variables in separate namespaces. getResourceName turns the numeric id into
    // its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers that catch only other exception types will not
    // intercept a layout that lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
