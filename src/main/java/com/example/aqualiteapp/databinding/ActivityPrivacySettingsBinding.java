/*
 * Inflates the activity_privacy_settings layout and exposes its ten required views under a
 * CoordinatorLayout root: row containers, a switch, a toolbar and text views. Either inflate
 * overload passes the new tree to bind, which resolves each id and builds the object only when all
 * are present. The returned binding's fields are therefore all set, and a missing id throws
 * instead of producing a partial binding.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

public final class ActivityPrivacySettingsBinding implements ViewBinding {
  /**
   * Typed as CoordinatorLayout so getRoot can return that type directly without a cast at the call
   * site.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The four row fields are bound as LinearLayout; if the view under one of these ids has an
   * unrelated type, assigning the lookup result in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout rowAboutPrivacy;

  @NonNull
  public final LinearLayout rowBlocked;

  @NonNull
  public final LinearLayout rowLastSeen;

  @NonNull
  public final LinearLayout rowProfilePhoto;

  @NonNull
  public final MaterialSwitch switchReadReceipts;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvAboutValue;

  @NonNull
  public final TextView tvBlockedCount;

  @NonNull
  public final TextView tvLastSeenValue;

  @NonNull
  public final TextView tvProfilePhotoValue;

  /**
   * Private; bind supplies every argument only after checking it is non-null, so the fields need
   * no null checks later.
   */
  private ActivityPrivacySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout rowAboutPrivacy, @NonNull LinearLayout rowBlocked,
      @NonNull LinearLayout rowLastSeen, @NonNull LinearLayout rowProfilePhoto,
      @NonNull MaterialSwitch switchReadReceipts, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvAboutValue, @NonNull TextView tvBlockedCount,
      @NonNull TextView tvLastSeenValue, @NonNull TextView tvProfilePhotoValue) {
    this.rootView = rootView;
    this.rowAboutPrivacy = rowAboutPrivacy;
    this.rowBlocked = rowBlocked;
    this.rowLastSeen = rowLastSeen;
    this.rowProfilePhoto = rowProfilePhoto;
    this.switchReadReceipts = switchReadReceipts;
    this.toolbar = toolbar;
    this.tvAboutValue = tvAboutValue;
    this.tvBlockedCount = tvBlockedCount;
    this.tvLastSeenValue = tvLastSeenValue;
    this.tvProfilePhotoValue = tvProfilePhotoValue;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent; the returned binding's root is not added anywhere until
    // the caller does so.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrivacySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching is done separately by addView,
    // which throws NullPointerException when attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_privacy_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrivacySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is written before its lookup, so a break leaves the failing id behind; for instance
    // if switchReadReceipts is missing, the four row lookups succeed, id equals
    // R.id.switchReadReceipts, and toolbar and the text views are never searched.
    missingId: {
      id = R.id.rowAboutPrivacy;
      LinearLayout rowAboutPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (rowAboutPrivacy == null) {
        break missingId;
      }

      id = R.id.rowBlocked;
      LinearLayout rowBlocked = ViewBindings.findChildViewById(rootView, id);
      if (rowBlocked == null) {
        break missingId;
      }

      id = R.id.rowLastSeen;
      LinearLayout rowLastSeen = ViewBindings.findChildViewById(rootView, id);
      if (rowLastSeen == null) {
        break missingId;
      }

      id = R.id.rowProfilePhoto;
      LinearLayout rowProfilePhoto = ViewBindings.findChildViewById(rootView, id);
      if (rowProfilePhoto == null) {
        break missingId;
      }

      id = R.id.switchReadReceipts;
      MaterialSwitch switchReadReceipts = ViewBindings.findChildViewById(rootView, id);
      if (switchReadReceipts == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAboutValue;
      TextView tvAboutValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutValue == null) {
        break missingId;
      }

      id = R.id.tvBlockedCount;
      TextView tvBlockedCount = ViewBindings.findChildViewById(rootView, id);
      if (tvBlockedCount == null) {
        break missingId;
      }

      id = R.id.tvLastSeenValue;
      TextView tvLastSeenValue = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSeenValue == null) {
        break missingId;
      }

      id = R.id.tvProfilePhotoValue;
      TextView tvProfilePhotoValue = ViewBindings.findChildViewById(rootView, id);
      if (tvProfilePhotoValue == null) {
        break missingId;
      }

      // Constructed only after all ten lookups succeed; the cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new ActivityPrivacySettingsBinding((CoordinatorLayout) rootView, rowAboutPrivacy,
          rowBlocked, rowLastSeen, rowProfilePhoto, switchReadReceipts, toolbar, tvAboutValue,
          tvBlockedCount, tvLastSeenValue, tvProfilePhotoValue);
    }
    // getResourceName builds the readable name used in the exception message from the numeric id
    // left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
