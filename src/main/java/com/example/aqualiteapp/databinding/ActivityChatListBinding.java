/*
 * Gives typed access to the chat-list screen's seven required views and its LinearLayout root.
 * Inflation goes through R.layout.activity_chat_list, then bind finds each view by id and either
 * builds the instance or throws naming the first missing id. Because the constructor is private
 * and runs only after every check passes, no field is ever null.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityChatListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnArchived;

  @NonNull
  public final MaterialButton btnStarred;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FloatingActionButton fabNew;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Called only from bind once all seven views are found.
   */
  private ActivityChatListBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnArchived, @NonNull MaterialButton btnStarred,
      @NonNull TextView empty, @NonNull FloatingActionButton fabNew, @NonNull ProgressBar progress,
      @NonNull RecyclerView rv, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.btnArchived = btnArchived;
    this.btnStarred = btnStarred;
    this.empty = empty;
    this.fabNew = fabNew;
    this.progress = progress;
    this.rv = rv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatListBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; attachToParent true with a null parent makes addView throw
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_chat_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChatListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A null lookup breaks here with id still set to that view's id; later views are not searched.
    missingId: {
      id = R.id.btnArchived;
      MaterialButton btnArchived = ViewBindings.findChildViewById(rootView, id);
      if (btnArchived == null) {
        break missingId;
      }

      id = R.id.btnStarred;
      MaterialButton btnStarred = ViewBindings.findChildViewById(rootView, id);
      if (btnStarred == null) {
        break missingId;
      }

      id = R.id.empty;
      // Required even though its name suggests it may be hidden; if the layout lacks it, bind
      // throws instead of leaving the field null.
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.fabNew;
      FloatingActionButton fabNew = ViewBindings.findChildViewById(rootView, id);
      if (fabNew == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Needs the layout's root to be a LinearLayout, or this cast throws ClassCastException.
      return new ActivityChatListBinding((LinearLayout) rootView, btnArchived, btnStarred, empty,
          fabNew, progress, rv, toolbar);
    }
    // Reports only the first missing view; e.g. with fabNew absent, id is R.id.fabNew and the
    // message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
