/*
 * Gives typed access to the order form layout, R.layout.fragment_order. inflate creates the tree
 * and optionally adds it to a parent, then bind finds each required input, button and label by id
 * and passes them to the private constructor. The lookups run in a fixed order and stop at the
 * first id that is absent, throwing a NullPointerException with that id's resource name, so a
 * binding is only ever returned with every field set. The root of the layout must be a ScrollView.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentOrderBinding implements ViewBinding {
  /**
   * Private root, returned by getRoot; all public fields below are views somewhere inside it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnMinus;

  @NonNull
  public final Button btnPlus;

  @NonNull
  public final MaterialButton btnReorder;

  @NonNull
  public final Button btnSubmitOrder;

  @NonNull
  public final MaterialButton btnUseSavedAddress;

  @NonNull
  public final MaterialCheckBox cbElevator;

  @NonNull
  public final MaterialCheckBox cbGreen;

  @NonNull
  public final MaterialCheckBox cbPaperless;

  @NonNull
  public final TextInputEditText etAddress;

  @NonNull
  public final TextInputEditText etEmpties;

  @NonNull
  public final TextInputEditText etFloor;

  @NonNull
  public final TextInputEditText etFullName;

  @NonNull
  public final TextInputEditText etNotes;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextInputEditText etPromo;

  /**
   * The four spinner fields are AutoCompleteTextView instances, so their choices are read and set
   * through that class's text and adapter methods.
   */
  @NonNull
  public final AutoCompleteTextView spinnerArea;

  @NonNull
  public final AutoCompleteTextView spinnerSize;

  @NonNull
  public final AutoCompleteTextView spinnerTime;

  @NonNull
  public final AutoCompleteTextView spinnerWindow;

  /**
   * Only the address, area, full name and phone inputs have a TextInputLayout bound. For address,
   * full name and phone, both the wrapper and its edit field are held, while etEmpties, etFloor,
   * etNotes, etPromo and the other three spinners expose only the inner view.
   */
  @NonNull
  public final TextInputLayout tilAddress;

  @NonNull
  public final TextInputLayout tilArea;

  @NonNull
  public final TextInputLayout tilFullName;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final TextView tvQty;

  /**
   * Private, so the only way to get an instance is through bind or inflate, which have already
   * checked every view for null; the body just copies references.
   */
  private FragmentOrderBinding(@NonNull ScrollView rootView, @NonNull Button btnMinus,
      @NonNull Button btnPlus, @NonNull MaterialButton btnReorder, @NonNull Button btnSubmitOrder,
      @NonNull MaterialButton btnUseSavedAddress, @NonNull MaterialCheckBox cbElevator,
      @NonNull MaterialCheckBox cbGreen, @NonNull MaterialCheckBox cbPaperless,
      @NonNull TextInputEditText etAddress, @NonNull TextInputEditText etEmpties,
      @NonNull TextInputEditText etFloor, @NonNull TextInputEditText etFullName,
      @NonNull TextInputEditText etNotes, @NonNull TextInputEditText etPhone,
      @NonNull TextInputEditText etPromo, @NonNull AutoCompleteTextView spinnerArea,
      @NonNull AutoCompleteTextView spinnerSize, @NonNull AutoCompleteTextView spinnerTime,
      @NonNull AutoCompleteTextView spinnerWindow, @NonNull TextInputLayout tilAddress,
      @NonNull TextInputLayout tilArea, @NonNull TextInputLayout tilFullName,
      @NonNull TextInputLayout tilPhone, @NonNull TextView tvQty) {
    this.rootView = rootView;
    this.btnMinus = btnMinus;
    this.btnPlus = btnPlus;
    this.btnReorder = btnReorder;
    this.btnSubmitOrder = btnSubmitOrder;
    this.btnUseSavedAddress = btnUseSavedAddress;
    this.cbElevator = cbElevator;
    this.cbGreen = cbGreen;
    this.cbPaperless = cbPaperless;
    this.etAddress = etAddress;
    this.etEmpties = etEmpties;
    this.etFloor = etFloor;
    this.etFullName = etFullName;
    this.etNotes = etNotes;
    this.etPhone = etPhone;
    this.etPromo = etPromo;
    this.spinnerArea = spinnerArea;
    this.spinnerSize = spinnerSize;
    this.spinnerTime = spinnerTime;
    this.spinnerWindow = spinnerWindow;
    this.tilAddress = tilAddress;
    this.tilArea = tilArea;
    this.tilFullName = tilFullName;
    this.tilPhone = tilPhone;
    this.tvQty = tvQty;
  }

  /**
   * Returns the ScrollView root exactly as it was passed to bind.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and no attachment, so root-level layout attributes that need a parent to
   * become LayoutParams are dropped.
   */
  @NonNull
  public static FragmentOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching. If it were true, the inflater would return the
    // parent instead of the layout root, and bind would search and cast the wrong view. The parent
    // is still passed so that the root gets LayoutParams from it.
    View root = inflater.inflate(R.layout.fragment_order, parent, false);
    // The view is added before bind runs, so if an id is missing, the tree is still attached to
    // parent when the exception propagates.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose subtree holds all these ids; the ScrollView cast is done only at the
   * end, after every lookup has passed.
   */
  @NonNull
  public static FragmentOrderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Breaking out of this block at any check skips the return and lands on the error lines below,
    // with id still set to the lookup that failed.
    missingId: {
      // The order of lookups decides which id is reported: if both btnMinus and tvQty were absent,
      // only btnMinus would be named, since the block is left at the first null.
      id = R.id.btnMinus;
      // The declared type drives an implicit cast on the generic result, so a view with this id
      // but a different class fails with ClassCastException rather than at the null check.
      Button btnMinus = ViewBindings.findChildViewById(rootView, id);
      if (btnMinus == null) {
        break missingId;
      }

      id = R.id.btnPlus;
      Button btnPlus = ViewBindings.findChildViewById(rootView, id);
      if (btnPlus == null) {
        break missingId;
      }

      id = R.id.btnReorder;
      MaterialButton btnReorder = ViewBindings.findChildViewById(rootView, id);
      if (btnReorder == null) {
        break missingId;
      }

      id = R.id.btnSubmitOrder;
      Button btnSubmitOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitOrder == null) {
        break missingId;
      }

      id = R.id.btnUseSavedAddress;
      MaterialButton btnUseSavedAddress = ViewBindings.findChildViewById(rootView, id);
      if (btnUseSavedAddress == null) {
        break missingId;
      }

      id = R.id.cbElevator;
      MaterialCheckBox cbElevator = ViewBindings.findChildViewById(rootView, id);
      if (cbElevator == null) {
        break missingId;
      }

      id = R.id.cbGreen;
      MaterialCheckBox cbGreen = ViewBindings.findChildViewById(rootView, id);
      if (cbGreen == null) {
        break missingId;
      }

      id = R.id.cbPaperless;
      MaterialCheckBox cbPaperless = ViewBindings.findChildViewById(rootView, id);
      if (cbPaperless == null) {
        break missingId;
      }

      id = R.id.etAddress;
      TextInputEditText etAddress = ViewBindings.findChildViewById(rootView, id);
      if (etAddress == null) {
        break missingId;
      }

      id = R.id.etEmpties;
      TextInputEditText etEmpties = ViewBindings.findChildViewById(rootView, id);
      if (etEmpties == null) {
        break missingId;
      }

      id = R.id.etFloor;
      TextInputEditText etFloor = ViewBindings.findChildViewById(rootView, id);
      if (etFloor == null) {
        break missingId;
      }

      id = R.id.etFullName;
      TextInputEditText etFullName = ViewBindings.findChildViewById(rootView, id);
      if (etFullName == null) {
        break missingId;
      }

      id = R.id.etNotes;
      TextInputEditText etNotes = ViewBindings.findChildViewById(rootView, id);
      if (etNotes == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.etPromo;
      TextInputEditText etPromo = ViewBindings.findChildViewById(rootView, id);
      if (etPromo == null) {
        break missingId;
      }

      id = R.id.spinnerArea;
      AutoCompleteTextView spinnerArea = ViewBindings.findChildViewById(rootView, id);
      if (spinnerArea == null) {
        break missingId;
      }

      id = R.id.spinnerSize;
      AutoCompleteTextView spinnerSize = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSize == null) {
        break missingId;
      }

      id = R.id.spinnerTime;
      AutoCompleteTextView spinnerTime = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTime == null) {
        break missingId;
      }

      id = R.id.spinnerWindow;
      AutoCompleteTextView spinnerWindow = ViewBindings.findChildViewById(rootView, id);
      if (spinnerWindow == null) {
        break missingId;
      }

      id = R.id.tilAddress;
      TextInputLayout tilAddress = ViewBindings.findChildViewById(rootView, id);
      if (tilAddress == null) {
        break missingId;
      }

      id = R.id.tilArea;
      TextInputLayout tilArea = ViewBindings.findChildViewById(rootView, id);
      if (tilArea == null) {
        break missingId;
      }

      id = R.id.tilFullName;
      TextInputLayout tilFullName = ViewBindings.findChildViewById(rootView, id);
      if (tilFullName == null) {
        break missingId;
      }

      id = R.id.tilPhone;
      TextInputLayout tilPhone = ViewBindings.findChildViewById(rootView, id);
      if (tilPhone == null) {
        break missingId;
      }

      id = R.id.tvQty;
      TextView tvQty = ViewBindings.findChildViewById(rootView, id);
      if (tvQty == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter list. Many neighbours share a
      // type (seven TextInputEditText fields, four AutoCompleteTextView fields), so a swap would
      // compile without complaint.
      return new FragmentOrderBinding((ScrollView) rootView, btnMinus, btnPlus, btnReorder,
          btnSubmitOrder, btnUseSavedAddress, cbElevator, cbGreen, cbPaperless, etAddress,
          etEmpties, etFloor, etFullName, etNotes, etPhone, etPromo, spinnerArea, spinnerSize,
          spinnerTime, spinnerWindow, tilAddress, tilArea, tilFullName, tilPhone, tvQty);
    }
    // Converts the failing numeric id into its full name in package:type/entry form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller receives this exception instead of a partly bound form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
