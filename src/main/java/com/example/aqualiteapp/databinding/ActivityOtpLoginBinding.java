/*
 * Binds the activity_otp_login layout, a ScrollView root holding a phone entry form and a code
 * entry form, to typed fields. inflate creates the tree and passes it to bind. bind resolves nine
 * required children by id and builds the object only when every one is present, otherwise it
 * throws naming the first absent id. The phone and code inputs are each bound twice, as the
 * TextInputLayout and as the TextInputEditText, so callers can reach both the outer field and the
 * editable text.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

public final class ActivityOtpLoginBinding implements ViewBinding {
  /**
   * Root view returned by getRoot; bind requires the root view to be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * A LinearLayout found by its own id, separate from the ScrollView root.
   */
  @NonNull
  public final LinearLayout authContent;

  @NonNull
  public final MaterialButton btnSendOtp;

  @NonNull
  public final MaterialButton btnVerifyOtp;

  /**
   * CountryCodePicker comes from the com.hbb20 library. The layout must use that class at this id,
   * or the assignment in bind fails.
   */
  @NonNull
  public final CountryCodePicker ccp;

  @NonNull
  public final TextInputEditText etOtpCode;

  @NonNull
  public final TextInputEditText etPhone;

  /**
   * The TextInputLayout and the TextInputEditText of each input are distinct views with distinct
   * ids, and both must exist in the layout.
   */
  @NonNull
  public final TextInputLayout tilOtpCode;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextView tvBackToLogin;

  /**
   * Arguments are matched by position. The two MaterialButtons, two TextInputEditTexts and two
   * TextInputLayouts share types, so swapping a pair would compile but cross-wire the fields.
   */
  private ActivityOtpLoginBinding(@NonNull ScrollView rootView, @NonNull LinearLayout authContent,
      @NonNull MaterialButton btnSendOtp, @NonNull MaterialButton btnVerifyOtp,
      @NonNull CountryCodePicker ccp, @NonNull TextInputEditText etOtpCode,
      @NonNull TextInputEditText etPhone, @NonNull TextInputLayout tilOtpCode,
      @NonNull TextInputLayout tilPhone, @NonNull TextView tvBackToLogin) {
    this.rootView = rootView;
    this.authContent = authContent;
    this.btnSendOtp = btnSendOtp;
    this.btnVerifyOtp = btnVerifyOtp;
    this.ccp = ccp;
    this.etOtpCode = etOtpCode;
    this.etPhone = etPhone;
    this.tilOtpCode = tilOtpCode;
    this.tilPhone = tilPhone;
    this.tvBackToLogin = tvBackToLogin;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOtpLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree; attaching it is left to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOtpLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches on its own; addView does it only when attachToParent is true,
    // and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_otp_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOtpLoginBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so on a break it names the first missing view. For
    // example, if authContent and btnSendOtp exist but btnVerifyOtp does not, the message names
    // btnVerifyOtp.
    missingId: {
      id = R.id.authContent;
      LinearLayout authContent = ViewBindings.findChildViewById(rootView, id);
      if (authContent == null) {
        break missingId;
      }

      id = R.id.btnSendOtp;
      MaterialButton btnSendOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnSendOtp == null) {
        break missingId;
      }

      id = R.id.btnVerifyOtp;
      MaterialButton btnVerifyOtp = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyOtp == null) {
        break missingId;
      }

      // The lookup's type follows the variable, so the view at ccp must be a CountryCodePicker.
      id = R.id.ccp;
      CountryCodePicker ccp = ViewBindings.findChildViewById(rootView, id);
      if (ccp == null) {
        break missingId;
      }

      id = R.id.etOtpCode;
      TextInputEditText etOtpCode = ViewBindings.findChildViewById(rootView, id);
      if (etOtpCode == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.tilOtpCode;
      TextInputLayout tilOtpCode = ViewBindings.findChildViewById(rootView, id);
      if (tilOtpCode == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tvBackToLogin;
      TextView tvBackToLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBackToLogin == null) {
        break missingId;
      }

      // Only reached when all nine views were found. The ScrollView cast throws ClassCastException
      // for any other root type.
      return new ActivityOtpLoginBinding((ScrollView) rootView, authContent, btnSendOtp,
          btnVerifyOtp, ccp, etOtpCode, etPhone, tilOtpCode, tilPhone, tvBackToLogin);
    }
    // Turns the int id into a package:id/name string so the thrown message names the view that
    // bind could not find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
