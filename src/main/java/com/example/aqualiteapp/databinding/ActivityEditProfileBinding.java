/*
 * Binds the edit-profile layout, rooted in a ScrollView, to typed fields: a save Button, a
 * ProgressBar, an AppCompat Toolbar, and three TextInputEditText fields each next to a
 * TextInputLayout. inflate builds the tree from R.layout.activity_edit_profile and forwards it to
 * bind. bind checks all nine views before creating the binding, so the fields are never null.
 * getRoot gives the ScrollView for the caller to display.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityEditProfileBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSaveProfile;

  /**
   * The edit text and its TextInputLayout are separate fields found by separate ids. Text is read
   * from etEmail, while an error or hint on the surrounding box is set through tilEmail.
   */
  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etFullName;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputLayout tilEmail;

  @NonNull
  public final TextInputLayout tilFullName;

  @NonNull
  public final TextInputLayout tilPhone;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; only bind calls it, once each of the nine views has been found.
   */
  private ActivityEditProfileBinding(@NonNull ScrollView rootView, @NonNull Button btnSaveProfile,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etFullName,
      @NonNull TextInputEditText etPhone, @NonNull ProgressBar progressBar,
      @NonNull TextInputLayout tilEmail, @NonNull TextInputLayout tilFullName,
      @NonNull TextInputLayout tilPhone, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.btnSaveProfile = btnSaveProfile;
    this.etEmail = etEmail;
    this.etFullName = etFullName;
    this.etPhone = etPhone;
    this.progressBar = progressBar;
    this.tilEmail = tilEmail;
    this.tilFullName = tilFullName;
    this.tilPhone = tilPhone;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the returned root is unattached
    // and has no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachRoot is always false so that inflate returns the layout root rather than the parent.
    // Attaching is done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is set before each lookup and survives the break, so the throw after the block names the
    // first view that was not found. The order is fixed: with etPhone and tilEmail both absent,
    // etPhone is reported because it is checked fourth and tilEmail sixth.
    missingId: {
      id = R.id.btnSaveProfile;
      // findChildViewById looks among rootView's descendants and returns null if no view has this
      // id, which is what triggers the break.
      Button btnSaveProfile = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveProfile == null) {
        break missingId;
      }

      id = R.id.etEmail;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etFullName;
      TextInputEditText etFullName = ViewBindings.findChildViewById(rootView, id);
      if (etFullName == null) {
        break missingId;
      }

      id = R.id.etPhone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tilEmail;
      TextInputLayout tilEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilEmail == null) {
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

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all nine lookups return non-null. The cast requires the root to be a
      // ScrollView, or ClassCastException is thrown.
      return new ActivityEditProfileBinding((ScrollView) rootView, btnSaveProfile, etEmail,
          etFullName, etPhone, progressBar, tilEmail, tilFullName, tilPhone, toolbar);
    }
    // getResourceName turns the id into a name like com.example.aqualiteapp:id/tilPhone, so the
    // NullPointerException message identifies the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
