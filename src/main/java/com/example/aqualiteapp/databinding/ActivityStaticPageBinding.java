/*
 * Binds the four views of the activity_static_page layout to final typed fields on a LinearLayout
 * root. inflate creates the tree and passes it to bind. bind checks body, btnEmail, btnWebsite and
 * toolbar in that order and constructs the binding only when all four are found, so a built
 * instance never holds a null field.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

/**
 * View binding for ActivityStaticPage.
 */
public final class ActivityStaticPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView body;

  @NonNull
  public final MaterialButton btnEmail;

  @NonNull
  public final MaterialButton btnWebsite;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Only bind reaches this, after each of the four lookups has returned a view.
   */
  private ActivityStaticPageBinding(@NonNull LinearLayout rootView, @NonNull TextView body,
      @NonNull MaterialButton btnEmail, @NonNull MaterialButton btnWebsite,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.body = body;
    this.btnEmail = btnEmail;
    this.btnWebsite = btnWebsite;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStaticPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout params are inherited and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStaticPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params even when it is not attached; attaching happens only through
    // the addView below.
    View root = inflater.inflate(R.layout.activity_static_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStaticPageBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id on the first ID not found. For example, with btnEmail missing, the error
    // names btnEmail and btnWebsite is never searched.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.btnEmail;
      MaterialButton btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnWebsite;
      MaterialButton btnWebsite = ViewBindings.findChildViewById(rootView, id);
      if (btnWebsite == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ActivityStaticPageBinding((LinearLayout) rootView, body, btnEmail, btnWebsite,
          toolbar);
    }
    // getResourceName gives the readable name of the failing ID for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
