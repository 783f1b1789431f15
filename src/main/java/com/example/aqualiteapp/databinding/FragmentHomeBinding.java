/*
 * Builds a typed handle on the home screen layout. inflate creates the view tree from
 * R.layout.fragment_home, optionally adds it to a parent, and hands the root to bind. bind looks
 * up every required child by id and passes them to the private constructor. The lookups run in a
 * fixed order inside one labeled block, and the first one that returns null jumps out to a
 * NullPointerException naming that id, so a binding is only returned with every field set. The
 * abandoned-cart banner is wrapped in its own nested binding, and the root must be a
 * CoordinatorLayout.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.example.aqualiteapp.GlassView;
import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; every public field below is a view inside this
   * tree.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds a nested binding rather than a View, so the banner's own children are reached through
   * this object; bind builds it with BannerAbandonedCartBinding.bind.
   */
  @NonNull
  public final BannerAbandonedCartBinding bannerAbandoned;

  @NonNull
  public final Button btnBuyAgain;

  @NonNull
  public final FrameLayout btnCart;

  @NonNull
  public final MaterialButton btnEmptyBottles;

  @NonNull
  public final MaterialButton btnOrderNow;

  @NonNull
  public final MaterialButton btnTrackCarbon;

  @NonNull
  public final TextView btnViewAll;

  @NonNull
  public final MaterialButton btnWishlist;

  @NonNull
  public final GlassView cardBuyAgain;

  @NonNull
  public final LinearLayout catContainer;

  @NonNull
  public final HorizontalScrollView catScroll;

  /**
   * A ComposeView, so its content comes from Compose code set on this view rather than from child
   * views declared in the layout.
   */
  @NonNull
  public final ComposeView cvHydrationSummary;

  @NonNull
  public final MaterialCardView deliveryPrompt;

  @NonNull
  public final LinearLayout featuredHeader;

  @NonNull
  public final LinearLayout headerTop;

  @NonNull
  public final MaterialCardView heroCard;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final ImageView ivHeroBottle;

  @NonNull
  public final RecyclerView rvProducts;

  @NonNull
  public final RecyclerView rvRecommendations;

  @NonNull
  public final RecyclerView rvTeam;

  @NonNull
  public final MaterialCardView searchCard;

  @NonNull
  public final TextView tvAboutMission;

  @NonNull
  public final TextView tvCartBadge;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvFooterSlogan;

  @NonNull
  public final TextView tvHeroSubtitle;

  @NonNull
  public final TextView tvHeroTagline;

  @NonNull
  public final TextView tvRecommendations;

  @NonNull
  public final ViewPager2 vpTestimonials;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * the constructor itself only copies references and does no checking.
   */
  private FragmentHomeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull BannerAbandonedCartBinding bannerAbandoned, @NonNull Button btnBuyAgain,
      @NonNull FrameLayout btnCart, @NonNull MaterialButton btnEmptyBottles,
      @NonNull MaterialButton btnOrderNow, @NonNull MaterialButton btnTrackCarbon,
      @NonNull TextView btnViewAll, @NonNull MaterialButton btnWishlist,
      @NonNull GlassView cardBuyAgain, @NonNull LinearLayout catContainer,
      @NonNull HorizontalScrollView catScroll, @NonNull ComposeView cvHydrationSummary,
      @NonNull MaterialCardView deliveryPrompt, @NonNull LinearLayout featuredHeader,
      @NonNull LinearLayout headerTop, @NonNull MaterialCardView heroCard,
      @NonNull NestedScrollView homeScroll, @NonNull ImageView ivHeroBottle,
      @NonNull RecyclerView rvProducts, @NonNull RecyclerView rvRecommendations,
      @NonNull RecyclerView rvTeam, @NonNull MaterialCardView searchCard,
      @NonNull TextView tvAboutMission, @NonNull TextView tvCartBadge,
      @NonNull TextView tvCompanyName, @NonNull TextView tvFooterSlogan,
      @NonNull TextView tvHeroSubtitle, @NonNull TextView tvHeroTagline,
      @NonNull TextView tvRecommendations, @NonNull ViewPager2 vpTestimonials) {
    this.rootView = rootView;
    this.bannerAbandoned = bannerAbandoned;
    this.btnBuyAgain = btnBuyAgain;
    this.btnCart = btnCart;
    this.btnEmptyBottles = btnEmptyBottles;
    this.btnOrderNow = btnOrderNow;
    this.btnTrackCarbon = btnTrackCarbon;
    this.btnViewAll = btnViewAll;
    this.btnWishlist = btnWishlist;
    this.cardBuyAgain = cardBuyAgain;
    this.catContainer = catContainer;
    this.catScroll = catScroll;
    this.cvHydrationSummary = cvHydrationSummary;
    this.deliveryPrompt = deliveryPrompt;
    this.featuredHeader = featuredHeader;
    this.headerTop = headerTop;
    this.heroCard = heroCard;
    this.homeScroll = homeScroll;
    this.ivHeroBottle = ivHeroBottle;
    this.rvProducts = rvProducts;
    this.rvRecommendations = rvRecommendations;
    this.rvTeam = rvTeam;
    this.searchCard = searchCard;
    this.tvAboutMission = tvAboutMission;
    this.tvCartBadge = tvCartBadge;
    this.tvCompanyName = tvCompanyName;
    this.tvFooterSlogan = tvFooterSlogan;
    this.tvHeroSubtitle = tvHeroSubtitle;
    this.tvHeroTagline = tvHeroTagline;
    this.tvRecommendations = tvRecommendations;
    this.vpTestimonials = vpTestimonials;
  }

  /**
   * Returns the exact view passed to bind, already cast to CoordinatorLayout, so callers need no
   * cast of their own.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no parent: the inflater gets a null root, so root-level layout
   * attributes are not turned into LayoutParams and nothing is attached.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false as attachToRoot, even when attachToParent is true. With a non-null
    // parent the inflater still builds matching LayoutParams. If attachToRoot were true, the
    // inflater would return the parent instead of the layout's own root, and bind would then
    // search and cast the wrong view, so attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    // The view is added before bind runs, so the tree is already in the parent if bind then throws
    // for a missing id.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does all lookups and validation; inflate only creates and optionally attaches the tree.
    return bind(root);
  }

  /**
   * Works on any view whose subtree contains all the required ids. The cast to CoordinatorLayout
   * happens only after every lookup has succeeded, so a wrong root type shows up as a
   * ClassCastException rather than as the missing-id message.
   */
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // A break from any check skips the return at the end of the block and falls through to the
    // error lines after it, with id still holding the value that failed.
    missingId: {
      // The banner is looked up first, so a layout missing both it and a later view reports the
      // banner's id. For example, if bannerAbandoned is found but btnCart is not, id holds
      // R.id.btnCart when the break happens, and that name goes into the message.
      id = R.id.bannerAbandoned;
      View bannerAbandoned = ViewBindings.findChildViewById(rootView, id);
      if (bannerAbandoned == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so if the banner's own children are
      // missing, its exception surfaces here and none of the later ids are checked.
      BannerAbandonedCartBinding binding_bannerAbandoned = BannerAbandonedCartBinding.bind(bannerAbandoned);

      id = R.id.btnBuyAgain;
      // findChildViewById is generic, so its result is cast to the declared type on assignment; a
      // view with this id but of another class throws ClassCastException here instead of reaching
      // the null check.
      Button btnBuyAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnBuyAgain == null) {
        break missingId;
      }

      id = R.id.btnCart;
      FrameLayout btnCart = ViewBindings.findChildViewById(rootView, id);
      if (btnCart == null) {
        break missingId;
      }

      id = R.id.btnEmptyBottles;
      MaterialButton btnEmptyBottles = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyBottles == null) {
        break missingId;
      }

      id = R.id.btnOrderNow;
      MaterialButton btnOrderNow = ViewBindings.findChildViewById(rootView, id);
      if (btnOrderNow == null) {
        break missingId;
      }

      id = R.id.btnTrackCarbon;
      MaterialButton btnTrackCarbon = ViewBindings.findChildViewById(rootView, id);
      if (btnTrackCarbon == null) {
        break missingId;
      }

      id = R.id.btnViewAll;
      TextView btnViewAll = ViewBindings.findChildViewById(rootView, id);
      if (btnViewAll == null) {
        break missingId;
      }

      id = R.id.btnWishlist;
      MaterialButton btnWishlist = ViewBindings.findChildViewById(rootView, id);
      if (btnWishlist == null) {
        break missingId;
      }

      id = R.id.cardBuyAgain;
      GlassView cardBuyAgain = ViewBindings.findChildViewById(rootView, id);
      if (cardBuyAgain == null) {
        break missingId;
      }

      id = R.id.catContainer;
      LinearLayout catContainer = ViewBindings.findChildViewById(rootView, id);
      if (catContainer == null) {
        break missingId;
      }

      id = R.id.catScroll;
      HorizontalScrollView catScroll = ViewBindings.findChildViewById(rootView, id);
      if (catScroll == null) {
        break missingId;
      }

      id = R.id.cvHydrationSummary;
      ComposeView cvHydrationSummary = ViewBindings.findChildViewById(rootView, id);
      if (cvHydrationSummary == null) {
        break missingId;
      }

      id = R.id.deliveryPrompt;
      MaterialCardView deliveryPrompt = ViewBindings.findChildViewById(rootView, id);
      if (deliveryPrompt == null) {
        break missingId;
      }

      id = R.id.featuredHeader;
      LinearLayout featuredHeader = ViewBindings.findChildViewById(rootView, id);
      if (featuredHeader == null) {
        break missingId;
      }

      id = R.id.headerTop;
      LinearLayout headerTop = ViewBindings.findChildViewById(rootView, id);
      if (headerTop == null) {
        break missingId;
      }

      id = R.id.heroCard;
      MaterialCardView heroCard = ViewBindings.findChildViewById(rootView, id);
      if (heroCard == null) {
        break missingId;
      }

      id = R.id.homeScroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.ivHeroBottle;
      ImageView ivHeroBottle = ViewBindings.findChildViewById(rootView, id);
      if (ivHeroBottle == null) {
        break missingId;
      }

      id = R.id.rvProducts;
      RecyclerView rvProducts = ViewBindings.findChildViewById(rootView, id);
      if (rvProducts == null) {
        break missingId;
      }

      id = R.id.rvRecommendations;
      RecyclerView rvRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (rvRecommendations == null) {
        break missingId;
      }

      id = R.id.rvTeam;
      RecyclerView rvTeam = ViewBindings.findChildViewById(rootView, id);
      if (rvTeam == null) {
        break missingId;
      }

      id = R.id.searchCard;
      MaterialCardView searchCard = ViewBindings.findChildViewById(rootView, id);
      if (searchCard == null) {
        break missingId;
      }

      id = R.id.tvAboutMission;
      TextView tvAboutMission = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutMission == null) {
        break missingId;
      }

      id = R.id.tvCartBadge;
      TextView tvCartBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvCartBadge == null) {
        break missingId;
      }

      id = R.id.tvCompanyName;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tvFooterSlogan;
      TextView tvFooterSlogan = ViewBindings.findChildViewById(rootView, id);
      if (tvFooterSlogan == null) {
        break missingId;
      }

      id = R.id.tvHeroSubtitle;
      TextView tvHeroSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroSubtitle == null) {
        break missingId;
      }

      id = R.id.tvHeroTagline;
      TextView tvHeroTagline = ViewBindings.findChildViewById(rootView, id);
      if (tvHeroTagline == null) {
        break missingId;
      }

      id = R.id.tvRecommendations;
      TextView tvRecommendations = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendations == null) {
        break missingId;
      }

      id = R.id.vpTestimonials;
      ViewPager2 vpTestimonials = ViewBindings.findChildViewById(rootView, id);
      if (vpTestimonials == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null. The arguments must follow the
      // constructor's parameter order, because several share a type (the three RecyclerView
      // fields, the many TextView fields), so a swap would still compile.
      return new FragmentHomeBinding((CoordinatorLayout) rootView, binding_bannerAbandoned,
          btnBuyAgain, btnCart, btnEmptyBottles, btnOrderNow, btnTrackCarbon, btnViewAll,
          btnWishlist, cardBuyAgain, catContainer, catScroll, cvHydrationSummary, deliveryPrompt,
          featuredHeader, headerTop, heroCard, homeScroll, ivHeroBottle, rvProducts,
          rvRecommendations, rvTeam, searchCard, tvAboutMission, tvCartBadge, tvCompanyName,
          tvFooterSlogan, tvHeroSubtitle, tvHeroTagline, tvRecommendations, vpTestimonials);
    }
    // getResourceName turns the numeric id into its full name in package:type/entry form, so the
    // message names the absent view instead of printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets this exception instead of a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
