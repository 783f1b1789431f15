/*
 * Holds typed references to the views of the activity_splash layout: two images, a card, two text
 * views, and two views of the app's own types LoadingDotsView and WaterEffectView, all under a
 * FrameLayout root. The inflate overloads inflate the layout and pass the root to bind. bind
 * fetches each child by ID in a fixed order and constructs the binding only when all seven are
 * present. The resulting fields are final and non-null for the binding's lifetime.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.example.aqualiteapp.ui.widgets.LoadingDotsView;
import com.example.aqualiteapp.ui.widgets.WaterEffectView;
import com.google.android.material.card.MaterialCardView;

/**
 * View binding for ActivitySplash.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivSplashLogo;

  @NonNull
  public final ImageView ivSplashWave;

  /**
   * Typed as the app's own LoadingDotsView, so the view with this ID in the layout must be that
   * class or a subclass.
   */
  @NonNull
  public final LoadingDotsView loadingDots;

  @NonNull
  public final MaterialCardView splashLogoCard;

  @NonNull
  public final TextView tvSplashStatus;

  @NonNull
  public final TextView tvSplashTitle;

  /**
   * Same type requirement as loadingDots, applied to WaterEffectView.
   */
  @NonNull
  public final WaterEffectView waterEffect;

  /**
   * Reached only from bind, so every argument has already passed its null check.
   */
  private ActivitySplashBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivSplashLogo,
      @NonNull ImageView ivSplashWave, @NonNull LoadingDotsView loadingDots,
      @NonNull MaterialCardView splashLogoCard, @NonNull TextView tvSplashStatus,
      @NonNull TextView tvSplashTitle, @NonNull WaterEffectView waterEffect) {
    this.rootView = rootView;
    this.ivSplashLogo = ivSplashLogo;
    this.ivSplashWave = ivSplashWave;
    this.loadingDots = loadingDots;
    this.splashLogoCard = splashLogoCard;
    this.tvSplashStatus = tvSplashStatus;
    this.tvSplashTitle = tvSplashTitle;
    this.waterEffect = waterEffect;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // The FrameLayout given to bind, unchanged.
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent: no parent layout params are applied and the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; when attachToParent is true the root is added by addView
    // instead, after its params have come from parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so a break exits with the ID of the first missing view.
    // Views are searched in declaration order, so if ivSplashWave and waterEffect are both absent,
    // ivSplashWave is reported.
    missingId: {
      id = R.id.ivSplashLogo;
      ImageView ivSplashLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashLogo == null) {
        break missingId;
      }

      id = R.id.ivSplashWave;
      ImageView ivSplashWave = ViewBindings.findChildViewById(rootView, id);
      if (ivSplashWave == null) {
        break missingId;
      }

      id = R.id.loadingDots;
      // The generic lookup's result is cast to LoadingDotsView on assignment, so a view with this
      // ID but a different class throws ClassCastException here instead of returning null.
      LoadingDotsView loadingDots = ViewBindings.findChildViewById(rootView, id);
      if (loadingDots == null) {
        break missingId;
      }

      id = R.id.splashLogoCard;
      MaterialCardView splashLogoCard = ViewBindings.findChildViewById(rootView, id);
      if (splashLogoCard == null) {
        break missingId;
      }

      id = R.id.tvSplashStatus;
      TextView tvSplashStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvSplashStatus == null) {
        break missingId;
      }

      id = R.id.tvSplashTitle;
      TextView tvSplashTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSplashTitle == null) {
        break missingId;
      }

      id = R.id.waterEffect;
      // As with loadingDots, a view of another class under this ID throws ClassCastException
      // rather than reaching the missing-view path.
      WaterEffectView waterEffect = ViewBindings.findChildViewById(rootView, id);
      if (waterEffect == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a FrameLayout.
      return new ActivitySplashBinding((FrameLayout) rootView, ivSplashLogo, ivSplashWave,
          loadingDots, splashLogoCard, tvSplashStatus, tvSplashTitle, waterEffect);
    }
    // Resolves the failing ID to its resource name so the exception text names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
