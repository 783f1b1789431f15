/*
 * Binds the drivers layout to four typed fields: a LinearLayout container, an empty-state
 * TextView, a ProgressBar and a MaterialToolbar. Both inflate overloads inflate
 * R.layout.activity_drivers and pass the root to bind. bind resolves each view and throws naming
 * the first absent one, so a returned binding never holds a null field.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityDriversBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView empty;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private constructor; bind supplies every argument after its null check.
   */
  private ActivityDriversBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView empty, @NonNull ProgressBar progress, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.container = container;
    this.empty = empty;
    this.progress = progress;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDriversBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDriversBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the method gets the layout's own root, then attaches it
    // separately. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_drivers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDriversBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Lookups go container, empty, progress, toolbar; id keeps the last one tried. If progress and
    // toolbar are both absent, the error names progress.
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Requires the root of R.layout.activity_drivers to be a LinearLayout; otherwise this cast
      // throws ClassCastException.
      return new ActivityDriversBinding((LinearLayout) rootView, container, empty, progress,
          toolbar);
    }
    // Turns the failing id into its resource name, for example com.example.aqualiteapp:id/empty,
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
