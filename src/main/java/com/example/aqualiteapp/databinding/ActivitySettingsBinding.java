/*
 * Binds the views of the activity_settings layout, whose root is a ScrollView, to typed final
 * fields. The views are five buttons, two chip groups, eleven chips, four switches and a toolbar.
 * The inflate overloads create the tree and delegate to bind, which runs twenty-one lookups in a
 * fixed order and builds an instance only if every one succeeds. Nothing here reads or changes
 * checked or selected state; the binding holds references only, and all behaviour is wired by
 * whoever uses the fields.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * View binding for ActivitySettings.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Together with btnDisplay, btnNotifs, btnPayment and btnSecurity, it is looked up by its own
   * ID, so renaming the ID in the layout without renaming it here makes bind fail at runtime.
   */
  @NonNull
  public final MaterialButton btnDelivery;

  @NonNull
  public final MaterialButton btnDisplay;

  @NonNull
  public final MaterialButton btnNotifs;

  @NonNull
  public final MaterialButton btnPayment;

  @NonNull
  public final MaterialButton btnSecurity;

  @NonNull
  public final Chip chipAr;

  @NonNull
  public final Chip chipDark;

  @NonNull
  public final Chip chipEn;

  @NonNull
  public final Chip chipFr;

  /**
   * The chip group and the chips are stored as independent fields, so a caller can work through
   * the group or reach a single chip directly, with no need to walk the group's children.
   */
  @NonNull
  public final ChipGroup chipGroupLang;

  /**
   * Found by its own lookup; bind does not check that the theme chips actually sit inside this
   * group.
   */
  @NonNull
  public final ChipGroup chipGroupTheme;

  @NonNull
  public final Chip chipHi;

  @NonNull
  public final Chip chipLight;

  @NonNull
  public final Chip chipSw;

  @NonNull
  public final Chip chipSystem;

  @NonNull
  public final Chip chipZh;

  /**
   * Like the other three switches, it is a plain reference; whether it starts checked is decided
   * by the layout or by the caller, not here.
   */
  @NonNull
  public final MaterialSwitch switchAnalytics;

  @NonNull
  public final MaterialSwitch switchBiometric;

  @NonNull
  public final MaterialSwitch switchPin;

  @NonNull
  public final MaterialSwitch switchPush;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * The parameter order must match the argument order in bind exactly, because many parameters
   * share a type. Swapping two Chip arguments would still compile, but it would silently bind the
   * wrong chips.
   */
  private ActivitySettingsBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnDelivery, @NonNull MaterialButton btnDisplay,
      @NonNull MaterialButton btnNotifs, @NonNull MaterialButton btnPayment,
      @NonNull MaterialButton btnSecurity, @NonNull Chip chipAr, @NonNull Chip chipDark,
      @NonNull Chip chipEn, @NonNull Chip chipFr, @NonNull ChipGroup chipGroupLang,
      @NonNull ChipGroup chipGroupTheme, @NonNull Chip chipHi, @NonNull Chip chipLight,
      @NonNull Chip chipSw, @NonNull Chip chipSystem, @NonNull Chip chipZh,
      @NonNull MaterialSwitch switchAnalytics, @NonNull MaterialSwitch switchBiometric,
      @NonNull MaterialSwitch switchPin, @NonNull MaterialSwitch switchPush,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnDelivery = btnDelivery;
    this.btnDisplay = btnDisplay;
    this.btnNotifs = btnNotifs;
    this.btnPayment = btnPayment;
    this.btnSecurity = btnSecurity;
    this.chipAr = chipAr;
    this.chipDark = chipDark;
    this.chipEn = chipEn;
    this.chipFr = chipFr;
    this.chipGroupLang = chipGroupLang;
    this.chipGroupTheme = chipGroupTheme;
    this.chipHi = chipHi;
    this.chipLight = chipLight;
    this.chipSw = chipSw;
    this.chipSystem = chipSystem;
    this.chipZh = chipZh;
    this.switchAnalytics = switchAnalytics;
    this.switchBiometric = switchBiometric;
    this.switchPin = switchPin;
    this.switchPush = switchPush;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // The returned ScrollView is the same object that was passed to bind.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and carries no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is left to the explicit addView below so
    // the choice stays with attachToParent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup, id is set to the view being searched for, so a break carries the failing
    // ID out of this block. The search order follows the field order: if btnPayment and chipDark
    // are both missing, the error names btnPayment and the later lookups are skipped.
    missingId: {
      id = R.id.btnDelivery;
      MaterialButton btnDelivery = ViewBindings.findChildViewById(rootView, id);
      if (btnDelivery == null) {
        break missingId;
      }

      id = R.id.btnDisplay;
      MaterialButton btnDisplay = ViewBindings.findChildViewById(rootView, id);
      if (btnDisplay == null) {
        break missingId;
      }

      id = R.id.btnNotifs;
      MaterialButton btnNotifs = ViewBindings.findChildViewById(rootView, id);
      if (btnNotifs == null) {
        break missingId;
      }

      id = R.id.btnPayment;
      MaterialButton btnPayment = ViewBindings.findChildViewById(rootView, id);
      if (btnPayment == null) {
        break missingId;
      }

      id = R.id.btnSecurity;
      MaterialButton btnSecurity = ViewBindings.findChildViewById(rootView, id);
      if (btnSecurity == null) {
        break missingId;
      }

      id = R.id.chipAr;
      Chip chipAr = ViewBindings.findChildViewById(rootView, id);
      if (chipAr == null) {
        break missingId;
      }

      id = R.id.chipDark;
      Chip chipDark = ViewBindings.findChildViewById(rootView, id);
      if (chipDark == null) {
        break missingId;
      }

      id = R.id.chipEn;
      Chip chipEn = ViewBindings.findChildViewById(rootView, id);
      if (chipEn == null) {
        break missingId;
      }

      id = R.id.chipFr;
      Chip chipFr = ViewBindings.findChildViewById(rootView, id);
      if (chipFr == null) {
        break missingId;
      }

      id = R.id.chipGroupLang;
      ChipGroup chipGroupLang = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupLang == null) {
        break missingId;
      }

      id = R.id.chipGroupTheme;
      ChipGroup chipGroupTheme = ViewBindings.findChildViewById(rootView, id);
      if (chipGroupTheme == null) {
        break missingId;
      }

      id = R.id.chipHi;
      Chip chipHi = ViewBindings.findChildViewById(rootView, id);
      if (chipHi == null) {
        break missingId;
      }

      id = R.id.chipLight;
      Chip chipLight = ViewBindings.findChildViewById(rootView, id);
      if (chipLight == null) {
        break missingId;
      }

      id = R.id.chipSw;
      Chip chipSw = ViewBindings.findChildViewById(rootView, id);
      if (chipSw == null) {
        break missingId;
      }

      id = R.id.chipSystem;
      Chip chipSystem = ViewBindings.findChildViewById(rootView, id);
      if (chipSystem == null) {
        break missingId;
      }

      id = R.id.chipZh;
      Chip chipZh = ViewBindings.findChildViewById(rootView, id);
      if (chipZh == null) {
        break missingId;
      }

      // The switches come after every chip, so a layout missing both chipZh and switchPush reports
      // chipZh.
      id = R.id.switchAnalytics;
      MaterialSwitch switchAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (switchAnalytics == null) {
        break missingId;
      }

      id = R.id.switchBiometric;
      MaterialSwitch switchBiometric = ViewBindings.findChildViewById(rootView, id);
      if (switchBiometric == null) {
        break missingId;
      }

      id = R.id.switchPin;
      MaterialSwitch switchPin = ViewBindings.findChildViewById(rootView, id);
      if (switchPin == null) {
        break missingId;
      }

      id = R.id.switchPush;
      MaterialSwitch switchPush = ViewBindings.findChildViewById(rootView, id);
      if (switchPush == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Runs only when all twenty-one lookups succeed. The cast throws ClassCastException if the
      // root is not a ScrollView.
      return new ActivitySettingsBinding((ScrollView) rootView, btnDelivery, btnDisplay, btnNotifs,
          btnPayment, btnSecurity, chipAr, chipDark, chipEn, chipFr, chipGroupLang, chipGroupTheme,
          chipHi, chipLight, chipSw, chipSystem, chipZh, switchAnalytics, switchBiometric,
          switchPin, switchPush, toolbar);
    }
    // getResourceName maps the failing numeric ID back to its resource name, so the exception
    // states which view is missing instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
