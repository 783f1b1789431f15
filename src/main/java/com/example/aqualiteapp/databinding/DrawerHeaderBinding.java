/*
 * Binds the navigation drawer header layout, whose root is a FrameLayout, to typed fields for its
 * account switcher, avatar images, background image and text lines. inflate builds the tree from
 * drawer_header and passes its root to bind. bind searches for nine child views in a fixed order
 * and also exposes the root itself as drawerHeaderRoot. Binding either returns a fully populated
 * instance or throws an exception naming the first view it could not find.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class DrawerHeaderBinding implements ViewBinding {
  /**
   * Once bound, this is the same object as drawerHeaderRoot, because both are set from the view
   * given to bind.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout accountSwitcher;

  /**
   * Holds the root view, not a child; bind assigns it by casting rather than by lookup.
   */
  @NonNull
  public final FrameLayout drawerHeaderRoot;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View ivAvatarFrame;

  @NonNull
  public final ShapeableImageView ivDrawerAvatar;

  @NonNull
  public final ImageView ivDrawerBg;

  @NonNull
  public final TextView tvDrawerBrand;

  @NonNull
  public final TextView tvDrawerEmail;

  @NonNull
  public final TextView tvDrawerInitials;

  @NonNull
  public final TextView tvDrawerRole;

  @NonNull
  public final TextView tvDrawerSubtitle;

  private DrawerHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout accountSwitcher, @NonNull FrameLayout drawerHeaderRoot,
      @NonNull View ivAvatarFrame, @NonNull ShapeableImageView ivDrawerAvatar,
      @NonNull ImageView ivDrawerBg, @NonNull TextView tvDrawerBrand,
      @NonNull TextView tvDrawerEmail, @NonNull TextView tvDrawerInitials,
      @NonNull TextView tvDrawerRole, @NonNull TextView tvDrawerSubtitle) {
    this.rootView = rootView;
    this.accountSwitcher = accountSwitcher;
    this.drawerHeaderRoot = drawerHeaderRoot;
    this.ivAvatarFrame = ivAvatarFrame;
    this.ivDrawerAvatar = ivDrawerAvatar;
    this.ivDrawerBg = ivDrawerBg;
    this.tvDrawerBrand = tvDrawerBrand;
    this.tvDrawerEmail = tvDrawerEmail;
    this.tvDrawerInitials = tvDrawerInitials;
    this.tvDrawerRole = tvDrawerRole;
    this.tvDrawerSubtitle = tvDrawerSubtitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Overload with no parent: the root is not attached and receives no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false. Attaching happens through the explicit addView below, which needs
    // a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // Lookups run in this order. For example, if ivDrawerBg is missing, the search stops there
      // with id set to R.id.ivDrawerBg, and the four text views after it are never searched.
      id = R.id.accountSwitcher;
      LinearLayout accountSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (accountSwitcher == null) {
        break missingId;
      }

      // This is the root itself, cast instead of looked up, so it has no null check and can never
      // trigger the missing-view error. A root that is not a FrameLayout throws ClassCastException
      // here, after accountSwitcher has already been found.
      FrameLayout drawerHeaderRoot = (FrameLayout) rootView;

      id = R.id.ivAvatarFrame;
      View ivAvatarFrame = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatarFrame == null) {
        break missingId;
      }

      id = R.id.ivDrawerAvatar;
      ShapeableImageView ivDrawerAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivDrawerAvatar == null) {
        break missingId;
      }

      id = R.id.ivDrawerBg;
      ImageView ivDrawerBg = ViewBindings.findChildViewById(rootView, id);
      if (ivDrawerBg == null) {
        break missingId;
      }

      id = R.id.tvDrawerBrand;
      TextView tvDrawerBrand = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerBrand == null) {
        break missingId;
      }

      id = R.id.tvDrawerEmail;
      TextView tvDrawerEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerEmail == null) {
        break missingId;
      }

      id = R.id.tvDrawerInitials;
      TextView tvDrawerInitials = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerInitials == null) {
        break missingId;
      }

      id = R.id.tvDrawerRole;
      TextView tvDrawerRole = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerRole == null) {
        break missingId;
      }

      id = R.id.tvDrawerSubtitle;
      TextView tvDrawerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerSubtitle == null) {
        break missingId;
      }

      return new DrawerHeaderBinding((FrameLayout) rootView, accountSwitcher, drawerHeaderRoot,
          ivAvatarFrame, ivDrawerAvatar, ivDrawerBg, tvDrawerBrand, tvDrawerEmail, tvDrawerInitials,
          tvDrawerRole, tvDrawerSubtitle);
    }
    // id is the last value assigned before the break, which is the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
