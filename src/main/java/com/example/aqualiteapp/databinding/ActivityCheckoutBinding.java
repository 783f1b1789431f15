/*
 * Gives typed access to the views of the checkout screen, where some views exist only in some
 * layout variants. The inflate overloads build R.layout.activity_checkout and pass the root to
 * bind, which looks up seventeen views in field order. Eleven are required and end the lookup with
 * an exception when missing; six are optional and are stored as null when absent. Callers must
 * null-check bottomBar, btnEditAddress, stepReview and the three tvReview fields before using
 * them.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class ActivityCheckoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Null when the inflated variant has no view with this id.
   */
  @Nullable
  public final LinearLayout bottomBar;

  @NonNull
  public final MaterialButton btnBack;

  @Nullable
  public final TextView btnEditAddress;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final TextInputEditText etPromoCode;

  @NonNull
  public final AutoCompleteTextView spinnerAddresses;

  @NonNull
  public final AutoCompleteTextView spinnerWindows;

  @NonNull
  public final LinearLayout stepAddress;

  @NonNull
  public final LinearLayout stepCart;

  @Nullable
  public final LinearLayout stepReview;

  @NonNull
  public final LinearLayout stepWindow;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvCartSummary;

  @Nullable
  public final TextView tvReviewAddress;

  @Nullable
  public final TextView tvReviewItems;

  @Nullable
  public final TextView tvReviewWindow;

  @NonNull
  public final TextView tvStep;

  private ActivityCheckoutBinding(@NonNull View rootView, @Nullable LinearLayout bottomBar,
      @NonNull MaterialButton btnBack, @Nullable TextView btnEditAddress,
      @NonNull MaterialButton btnNext, @NonNull TextInputEditText etPromoCode,
      @NonNull AutoCompleteTextView spinnerAddresses,
      @NonNull AutoCompleteTextView spinnerWindows, @NonNull LinearLayout stepAddress,
      @NonNull LinearLayout stepCart, @Nullable LinearLayout stepReview,
      @NonNull LinearLayout stepWindow, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvCartSummary, @Nullable TextView tvReviewAddress,
      @Nullable TextView tvReviewItems, @Nullable TextView tvReviewWindow,
      @NonNull TextView tvStep) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnBack = btnBack;
    this.btnEditAddress = btnEditAddress;
    this.btnNext = btnNext;
    this.etPromoCode = etPromoCode;
    this.spinnerAddresses = spinnerAddresses;
    this.spinnerWindows = spinnerWindows;
    this.stepAddress = stepAddress;
    this.stepCart = stepCart;
    this.stepReview = stepReview;
    this.stepWindow = stepWindow;
    this.toolbar = toolbar;
    this.tvCartSummary = tvCartSummary;
    this.tvReviewAddress = tvReviewAddress;
    this.tvReviewItems = tvReviewItems;
    this.tvReviewWindow = tvReviewWindow;
    this.tvStep = tvStep;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches here; with attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Control leaves this block early only through a break that follows a required view's null
    // check, so it ends either at the return or on the error path.
    missingId: {
      // Not present in every layout variant, so it may be null.
      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnBack;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btnEditAddress;
      // No null check: absence stores null in btnEditAddress instead of failing the bind.
      TextView btnEditAddress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnNext;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.etPromoCode;
      TextInputEditText etPromoCode = ViewBindings.findChildViewById(rootView, id);
      if (etPromoCode == null) {
        break missingId;
      }

      id = R.id.spinnerAddresses;
      AutoCompleteTextView spinnerAddresses = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAddresses == null) {
        break missingId;
      }

      id = R.id.spinnerWindows;
      AutoCompleteTextView spinnerWindows = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWindows == null) {
        break missingId;
      }

      id = R.id.stepAddress;
      LinearLayout stepAddress = ViewBindings.findChildViewById(rootView, id);
      if (stepAddress == null) {
        break missingId;
      }

      id = R.id.stepCart;
      LinearLayout stepCart = ViewBindings.findChildViewById(rootView, id);
      if (stepCart == null) {
        break missingId;
      }

      id = R.id.stepReview;
      // Optional like the other review fields; a variant without it gets null here and lookups go
      // on.
      LinearLayout stepReview = ViewBindings.findChildViewById(rootView, id);

      id = R.id.stepWindow;
      // id now moves past the optional stepReview; if stepWindow is absent, id equals
      // R.id.stepWindow at the break, not the optional id tried before it.
      LinearLayout stepWindow = ViewBindings.findChildViewById(rootView, id);
      if (stepWindow == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvCartSummary;
      TextView tvCartSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvCartSummary == null) {
        break missingId;
      }

      id = R.id.tvReviewAddress;
      // tvReviewAddress, tvReviewItems and tvReviewWindow are all optional and keep the lookup
      // going when null.
      TextView tvReviewAddress = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvReviewItems;
      TextView tvReviewItems = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvReviewWindow;
      TextView tvReviewWindow = ViewBindings.findChildViewById(rootView, id);

      id = R.id.tvStep;
      TextView tvStep = ViewBindings.findChildViewById(rootView, id);
      if (tvStep == null) {
        break missingId;
      }

      // rootView is passed without a cast, along with any nulls from the optional lookups.
      return new ActivityCheckoutBinding(rootView, bottomBar, btnBack, btnEditAddress, btnNext,
          etPromoCode, spinnerAddresses, spinnerWindows, stepAddress, stepCart, stepReview,
          stepWindow, toolbar, tvCartSummary, tvReviewAddress, tvReviewItems, tvReviewWindow,
          tvStep);
    }
    // Because id is overwritten before each lookup and breaks follow only required checks, the
    // name reported here always belongs to a required view, never an optional one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
