/*
 * Binds the contact screen layout, rooted in a ScrollView, to its two buttons. inflate builds the
 * tree from fragment_contact and hands the root to bind. bind finds btnCallUs and then btnEmailUs,
 * and throws an exception naming the first one that is missing.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;

public final class FragmentContactBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCallUs;

  @NonNull
  public final Button btnEmailUs;

  private FragmentContactBinding(@NonNull ScrollView rootView, @NonNull Button btnCallUs,
      @NonNull Button btnEmailUs) {
    this.rootView = rootView;
    this.btnCallUs = btnCallUs;
    this.btnEmailUs = btnEmailUs;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given layout params by a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentContactBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The addView below attaches instead, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_contact, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContactBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // If btnCallUs is absent, binding stops here with id set to R.id.btnCallUs, and btnEmailUs
      // is never searched.
      id = R.id.btnCallUs;
      Button btnCallUs = ViewBindings.findChildViewById(rootView, id);
      if (btnCallUs == null) {
        break missingId;
      }

      id = R.id.btnEmailUs;
      Button btnEmailUs = ViewBindings.findChildViewById(rootView, id);
      if (btnEmailUs == null) {
        break missingId;
      }

      // The cast requires a ScrollView root, and anything else throws ClassCastException.
      return new FragmentContactBinding((ScrollView) rootView, btnCallUs, btnEmailUs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
