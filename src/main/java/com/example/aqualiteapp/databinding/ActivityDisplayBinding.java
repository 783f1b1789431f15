/*
 * Binds the display-settings layout to typed fields: the toolbar, two RadioGroups, six
 * RadioButtons and eight views held as plain Buttons. inflate creates the tree from
 * R.layout.activity_display and hands it to bind. bind looks up all seventeen views and returns a
 * binding only if every one is found; otherwise it throws naming the first absent id. Callers
 * reach the tree's root through getRoot and work with the views through the public final fields.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityDisplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as Button, so callers see only Button members on this field and the other
   * Button-typed ones (rbEn, rbEs, rbFr, rbHi, rbPt, rbSw, rbZh) unless they cast.
   */
  @NonNull
  public final Button rbAr;

  /**
   * One of the six RadioButton fields. rbCompact, rbGrid and rbList sit next to rgLayout, and
   * rbDark, rbLight and rbSystem next to rgTheme, but bind finds each by its own id, not through a
   * group.
   */
  @NonNull
  public final RadioButton rbCompact;

  @NonNull
  public final RadioButton rbDark;

  @NonNull
  public final Button rbEn;

  @NonNull
  public final Button rbEs;

  @NonNull
  public final Button rbFr;

  @NonNull
  public final RadioButton rbGrid;

  @NonNull
  public final Button rbHi;

  @NonNull
  public final RadioButton rbLight;

  @NonNull
  public final RadioButton rbList;

  @NonNull
  public final Button rbPt;

  @NonNull
  public final Button rbSw;

  @NonNull
  public final RadioButton rbSystem;

  @NonNull
  public final Button rbZh;

  /**
   * The RadioGroup is looked up separately from its buttons, so a listener or check call on it
   * acts on whichever children the layout placed inside it.
   */
  @NonNull
  public final RadioGroup rgLayout;

  @NonNull
  public final RadioGroup rgTheme;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private; bind is the only way in, and it passes the seventeen views in the same alphabetical
   * order as the fields.
   */
  private ActivityDisplayBinding(@NonNull LinearLayout rootView, @NonNull Button rbAr,
      @NonNull RadioButton rbCompact, @NonNull RadioButton rbDark, @NonNull Button rbEn,
      @NonNull Button rbEs, @NonNull Button rbFr, @NonNull RadioButton rbGrid,
      @NonNull Button rbHi, @NonNull RadioButton rbLight, @NonNull RadioButton rbList,
      @NonNull Button rbPt, @NonNull Button rbSw, @NonNull RadioButton rbSystem,
      @NonNull Button rbZh, @NonNull RadioGroup rgLayout, @NonNull RadioGroup rgTheme,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.rbAr = rbAr;
    this.rbCompact = rbCompact;
    this.rbDark = rbDark;
    this.rbEn = rbEn;
    this.rbEs = rbEs;
    this.rbFr = rbFr;
    this.rbGrid = rbGrid;
    this.rbHi = rbHi;
    this.rbLight = rbLight;
    this.rbList = rbList;
    this.rbPt = rbPt;
    this.rbSw = rbSw;
    this.rbSystem = rbSystem;
    this.rbZh = rbZh;
    this.rgLayout = rgLayout;
    this.rgTheme = rgTheme;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent and no attaching, so the caller must add getRoot to a window
    // or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachRoot is false here even when attaching is wanted, so that inflate returns the layout's
    // own root. The later addView attaches it, which throws NullPointerException if attachToParent
    // is true and parent is null.
    View root = inflater.inflate(R.layout.activity_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDisplayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each id is stored before its lookup so the shared code after the block knows which view
    // failed. Lookups follow the order below: if rbEn and rgTheme are both absent, rbEn is
    // reported because it is checked fourth and rgTheme sixteenth.
    missingId: {
      id = R.id.rbAr;
      // ViewBindings.findChildViewById searches below rootView and returns null when no view
      // carries this id. The result is typed by the declared variable, so an id on a view of an
      // incompatible class would fail with ClassCastException rather than null.
      Button rbAr = ViewBindings.findChildViewById(rootView, id);
      if (rbAr == null) {
        break missingId;
      }

      id = R.id.rbCompact;
      RadioButton rbCompact = ViewBindings.findChildViewById(rootView, id);
      if (rbCompact == null) {
        break missingId;
      }

      id = R.id.rbDark;
      RadioButton rbDark = ViewBindings.findChildViewById(rootView, id);
      if (rbDark == null) {
        break missingId;
      }

      id = R.id.rbEn;
      Button rbEn = ViewBindings.findChildViewById(rootView, id);
      if (rbEn == null) {
        break missingId;
      }

      id = R.id.rbEs;
      Button rbEs = ViewBindings.findChildViewById(rootView, id);
      if (rbEs == null) {
        break missingId;
      }

      id = R.id.rbFr;
      Button rbFr = ViewBindings.findChildViewById(rootView, id);
      if (rbFr == null) {
        break missingId;
      }

      id = R.id.rbGrid;
      RadioButton rbGrid = ViewBindings.findChildViewById(rootView, id);
      if (rbGrid == null) {
        break missingId;
      }

      id = R.id.rbHi;
      Button rbHi = ViewBindings.findChildViewById(rootView, id);
      if (rbHi == null) {
        break missingId;
      }

      id = R.id.rbLight;
      RadioButton rbLight = ViewBindings.findChildViewById(rootView, id);
      if (rbLight == null) {
        break missingId;
      }

      id = R.id.rbList;
      RadioButton rbList = ViewBindings.findChildViewById(rootView, id);
      if (rbList == null) {
        break missingId;
      }

      id = R.id.rbPt;
      Button rbPt = ViewBindings.findChildViewById(rootView, id);
      if (rbPt == null) {
        break missingId;
      }

      id = R.id.rbSw;
      Button rbSw = ViewBindings.findChildViewById(rootView, id);
      if (rbSw == null) {
        break missingId;
      }

      id = R.id.rbSystem;
      RadioButton rbSystem = ViewBindings.findChildViewById(rootView, id);
      if (rbSystem == null) {
        break missingId;
      }

      id = R.id.rbZh;
      Button rbZh = ViewBindings.findChildViewById(rootView, id);
      if (rbZh == null) {
        break missingId;
      }

      id = R.id.rgLayout;
      RadioGroup rgLayout = ViewBindings.findChildViewById(rootView, id);
      if (rgLayout == null) {
        break missingId;
      }

      id = R.id.rgTheme;
      RadioGroup rgTheme = ViewBindings.findChildViewById(rootView, id);
      if (rgTheme == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Runs only when all seventeen lookups succeeded. The cast requires a LinearLayout root.
      return new ActivityDisplayBinding((LinearLayout) rootView, rbAr, rbCompact, rbDark, rbEn,
          rbEs, rbFr, rbGrid, rbHi, rbLight, rbList, rbPt, rbSw, rbSystem, rbZh, rgLayout, rgTheme,
          toolbar);
    }
    // Converts the saved id to a name such as com.example.aqualiteapp:id/rgTheme for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
