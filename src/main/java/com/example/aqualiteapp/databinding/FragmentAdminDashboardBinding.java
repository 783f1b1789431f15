/*
 * Gives typed access to the views of the fragment_admin_dashboard layout, so callers can reach
 * them without their own findViewById calls. Callers get an instance in one of two ways: from
 * either inflate overload, which inflates the layout and passes its root to bind, or from bind
 * directly on a root that is already inflated. bind looks up every required view by id in a fixed
 * order and wraps each module view in its own IncludeAdminModuleBinding. Only after every lookup
 * succeeds does it call the private constructor, so an instance exists only when every view was
 * found. All fields are final and set once, and the object holds no other state.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Meets the ViewBinding contract by returning the SwipeRefreshLayout root from getRoot. Every
 * public field is final and non-null, because bind checks each lookup before the private
 * constructor stores it.
 */
public final class FragmentAdminDashboardBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. bind also passes the same object in as swipeRefresh,
   * so both names refer to one view.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  /**
   * The seven bar fields are typed as plain View, so callers get only View methods on them and
   * must cast to use anything more specific.
   */
  @NonNull
  public final View bar1;

  @NonNull
  public final View bar2;

  @NonNull
  public final View bar3;

  @NonNull
  public final View bar4;

  @NonNull
  public final View bar5;

  @NonNull
  public final View bar6;

  @NonNull
  public final View bar7;

  /**
   * Each IncludeAdminModuleBinding field holds a nested binding that
   * IncludeAdminModuleBinding.bind built from the view found under that id, not the view itself.
   * Callers reach that view and its children through the nested binding.
   */
  @NonNull
  public final IncludeAdminModuleBinding btnAdminAudit;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminBanners;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminBroadcast;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminCarts;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminCategories;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminDispatch;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminDrivers;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminEmptyBottles;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminExpenses;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminFaqs;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminFraud;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminInventory;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminMaintenance;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminOrders;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminPageContent;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminPayments;

  /**
   * Unlike the module entries around it, this id is bound directly as a MaterialCardView, with no
   * nested binding.
   */
  @NonNull
  public final MaterialCardView btnAdminPreview;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminProducts;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminPromos;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminReturns;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminRoutePlan;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminSettings;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminSupport;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminTargets;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminTeam;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminTestimonials;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminThemeColor;

  /**
   * Held as a TextView, not as a nested binding, even though its name follows the same pattern as
   * the module entries.
   */
  @NonNull
  public final TextView btnAdminTour;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminVehicles;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminWaterReports;

  @NonNull
  public final IncludeAdminModuleBinding btnAdminZones;

  @NonNull
  public final IncludeAdminModuleBinding btnAnalytics;

  @NonNull
  public final IncludeAdminModuleBinding btnCreateSeller;

  @NonNull
  public final IncludeAdminModuleBinding btnManageSellers;

  @NonNull
  public final IncludeAdminModuleBinding btnManageUsers;

  /**
   * Typed as MaterialButton, so the lookup in bind needs the view under this id to be that class
   * or a subclass.
   */
  @NonNull
  public final MaterialButton btnOpenAdminPortal;

  /**
   * The four chip fields are plain TextView references, found by id like the other direct views.
   */
  @NonNull
  public final TextView chipDispatch;

  @NonNull
  public final TextView chipOrders;

  @NonNull
  public final TextView chipPayments;

  @NonNull
  public final TextView chipSupport;

  /**
   * A GridLayout. kpiRow1, kpiRow2 and layoutPerformanceChart below it are LinearLayout
   * containers.
   */
  @NonNull
  public final GridLayout gridOps;

  @NonNull
  public final LinearLayout kpiRow1;

  @NonNull
  public final LinearLayout kpiRow2;

  @NonNull
  public final LinearLayout layoutPerformanceChart;

  /**
   * The same object as rootView. bind casts the root to fill this field instead of searching for
   * it by id.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * The tv fields are TextView references. This class only stores them, and callers set their
   * text.
   */
  @NonNull
  public final TextView tvAdminGreeting;

  @NonNull
  public final TextView tvCustomers;

  @NonNull
  public final TextView tvOpenTickets;

  @NonNull
  public final TextView tvPerformanceTrend;

  @NonNull
  public final TextView tvTotalOrders;

  @NonNull
  public final TextView tvTotalRevenue;

  /**
   * Private, so bind is the only way to build an instance. Many parameters share a type, so if the
   * argument order in bind's single call drifts from this list, swapping two of the same type
   * still compiles but wires a field to the wrong view.
   */
  private FragmentAdminDashboardBinding(@NonNull SwipeRefreshLayout rootView, @NonNull View bar1,
      @NonNull View bar2, @NonNull View bar3, @NonNull View bar4, @NonNull View bar5,
      @NonNull View bar6, @NonNull View bar7, @NonNull IncludeAdminModuleBinding btnAdminAudit,
      @NonNull IncludeAdminModuleBinding btnAdminBanners,
      @NonNull IncludeAdminModuleBinding btnAdminBroadcast,
      @NonNull IncludeAdminModuleBinding btnAdminCarts,
      @NonNull IncludeAdminModuleBinding btnAdminCategories,
      @NonNull IncludeAdminModuleBinding btnAdminDispatch,
      @NonNull IncludeAdminModuleBinding btnAdminDrivers,
      @NonNull IncludeAdminModuleBinding btnAdminEmptyBottles,
      @NonNull IncludeAdminModuleBinding btnAdminExpenses,
      @NonNull IncludeAdminModuleBinding btnAdminFaqs,
      @NonNull IncludeAdminModuleBinding btnAdminFraud,
      @NonNull IncludeAdminModuleBinding btnAdminInventory,
      @NonNull IncludeAdminModuleBinding btnAdminMaintenance,
      @NonNull IncludeAdminModuleBinding btnAdminOrders,
      @NonNull IncludeAdminModuleBinding btnAdminPageContent,
      @NonNull IncludeAdminModuleBinding btnAdminPayments,
      @NonNull MaterialCardView btnAdminPreview, @NonNull IncludeAdminModuleBinding btnAdminProducts,
      @NonNull IncludeAdminModuleBinding btnAdminPromos,
      @NonNull IncludeAdminModuleBinding btnAdminReturns,
      @NonNull IncludeAdminModuleBinding btnAdminRoutePlan,
      @NonNull IncludeAdminModuleBinding btnAdminSettings,
      @NonNull IncludeAdminModuleBinding btnAdminSupport,
      @NonNull IncludeAdminModuleBinding btnAdminTargets,
      @NonNull IncludeAdminModuleBinding btnAdminTeam,
      @NonNull IncludeAdminModuleBinding btnAdminTestimonials,
      @NonNull IncludeAdminModuleBinding btnAdminThemeColor, @NonNull TextView btnAdminTour,
      @NonNull IncludeAdminModuleBinding btnAdminVehicles,
      @NonNull IncludeAdminModuleBinding btnAdminWaterReports,
      @NonNull IncludeAdminModuleBinding btnAdminZones, @NonNull IncludeAdminModuleBinding btnAnalytics,
      @NonNull IncludeAdminModuleBinding btnCreateSeller,
      @NonNull IncludeAdminModuleBinding btnManageSellers,
      @NonNull IncludeAdminModuleBinding btnManageUsers,
      @NonNull MaterialButton btnOpenAdminPortal, @NonNull TextView chipDispatch,
      @NonNull TextView chipOrders, @NonNull TextView chipPayments, @NonNull TextView chipSupport,
      @NonNull GridLayout gridOps, @NonNull LinearLayout kpiRow1, @NonNull LinearLayout kpiRow2,
      @NonNull LinearLayout layoutPerformanceChart, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvAdminGreeting, @NonNull TextView tvCustomers,
      @NonNull TextView tvOpenTickets, @NonNull TextView tvPerformanceTrend,
      @NonNull TextView tvTotalOrders, @NonNull TextView tvTotalRevenue) {
    // Stores each argument as given, with no null checks. Non-null values are guaranteed only
    // because bind breaks out before this call whenever a lookup returns null.
    this.rootView = rootView;
    this.bar1 = bar1;
    this.bar2 = bar2;
    this.bar3 = bar3;
    this.bar4 = bar4;
    this.bar5 = bar5;
    this.bar6 = bar6;
    this.bar7 = bar7;
    this.btnAdminAudit = btnAdminAudit;
    this.btnAdminBanners = btnAdminBanners;
    this.btnAdminBroadcast = btnAdminBroadcast;
    this.btnAdminCarts = btnAdminCarts;
    this.btnAdminCategories = btnAdminCategories;
    this.btnAdminDispatch = btnAdminDispatch;
    this.btnAdminDrivers = btnAdminDrivers;
    this.btnAdminEmptyBottles = btnAdminEmptyBottles;
    this.btnAdminExpenses = btnAdminExpenses;
    this.btnAdminFaqs = btnAdminFaqs;
    this.btnAdminFraud = btnAdminFraud;
    this.btnAdminInventory = btnAdminInventory;
    this.btnAdminMaintenance = btnAdminMaintenance;
    this.btnAdminOrders = btnAdminOrders;
    this.btnAdminPageContent = btnAdminPageContent;
    this.btnAdminPayments = btnAdminPayments;
    this.btnAdminPreview = btnAdminPreview;
    this.btnAdminProducts = btnAdminProducts;
    this.btnAdminPromos = btnAdminPromos;
    this.btnAdminReturns = btnAdminReturns;
    this.btnAdminRoutePlan = btnAdminRoutePlan;
    this.btnAdminSettings = btnAdminSettings;
    this.btnAdminSupport = btnAdminSupport;
    this.btnAdminTargets = btnAdminTargets;
    this.btnAdminTeam = btnAdminTeam;
    this.btnAdminTestimonials = btnAdminTestimonials;
    this.btnAdminThemeColor = btnAdminThemeColor;
    this.btnAdminTour = btnAdminTour;
    this.btnAdminVehicles = btnAdminVehicles;
    this.btnAdminWaterReports = btnAdminWaterReports;
    this.btnAdminZones = btnAdminZones;
    this.btnAnalytics = btnAnalytics;
    this.btnCreateSeller = btnCreateSeller;
    this.btnManageSellers = btnManageSellers;
    this.btnManageUsers = btnManageUsers;
    this.btnOpenAdminPortal = btnOpenAdminPortal;
    this.chipDispatch = chipDispatch;
    this.chipOrders = chipOrders;
    this.chipPayments = chipPayments;
    this.chipSupport = chipSupport;
    this.gridOps = gridOps;
    this.kpiRow1 = kpiRow1;
    this.kpiRow2 = kpiRow2;
    this.layoutPerformanceChart = layoutPerformanceChart;
    this.swipeRefresh = swipeRefresh;
    this.tvAdminGreeting = tvAdminGreeting;
    this.tvCustomers = tvCustomers;
    this.tvOpenTickets = tvOpenTickets;
    this.tvPerformanceTrend = tvPerformanceTrend;
    this.tvTotalOrders = tvTotalOrders;
    this.tvTotalRevenue = tvTotalRevenue;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to SwipeRefreshLayout, so callers can use
   * refresh methods on the root without a cast.
   */
  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. The returned root has no parent, so the caller
   * must add it to a container or return it from a fragment.
   */
  @NonNull
  public static FragmentAdminDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates and binds in one step. Passing a parent lets LayoutInflater build layout params for
   * the root from that parent, even when attachToParent is false.
   */
  @NonNull
  public static FragmentAdminDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so LayoutInflater returns the inflated root itself rather than the
    // parent, and the attach decision is left to the check below.
    View root = inflater.inflate(R.layout.fragment_admin_dashboard, parent, false);
    // When attachToParent is true, parent must be non-null, or calling addView on it throws
    // NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, so a missing view throws even after the root
    // has already been added to the parent.
    return bind(root);
  }

  /**
   * Expects rootView to be the root of fragment_admin_dashboard, a SwipeRefreshLayout that
   * contains every required id. Pass an inflated root from elsewhere only if it has the same ids
   * and view classes.
   */
  @NonNull
  public static FragmentAdminDashboardBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's id for the error message.
    int id;
    // The labeled block works as a single exit for failure. The only ways out are the return at
    // its end or a break, and every break falls through to the exception code after the block.
    missingId: {
      // id is set before each lookup, never after, so when a break fires id still names the view
      // that was not found.
      id = R.id.bar1;
      // ViewBindings.findChildViewById searches the descendants of rootView for the id and returns
      // null when none has it. That null is what triggers the break.
      View bar1 = ViewBindings.findChildViewById(rootView, id);
      if (bar1 == null) {
        break missingId;
      }

      id = R.id.bar2;
      View bar2 = ViewBindings.findChildViewById(rootView, id);
      if (bar2 == null) {
        break missingId;
      }

      id = R.id.bar3;
      View bar3 = ViewBindings.findChildViewById(rootView, id);
      if (bar3 == null) {
        break missingId;
      }

      id = R.id.bar4;
      View bar4 = ViewBindings.findChildViewById(rootView, id);
      if (bar4 == null) {
        break missingId;
      }

      id = R.id.bar5;
      View bar5 = ViewBindings.findChildViewById(rootView, id);
      if (bar5 == null) {
        break missingId;
      }

      id = R.id.bar6;
      View bar6 = ViewBindings.findChildViewById(rootView, id);
      if (bar6 == null) {
        break missingId;
      }

      id = R.id.bar7;
      View bar7 = ViewBindings.findChildViewById(rootView, id);
      if (bar7 == null) {
        break missingId;
      }

      // From here on, the nested binding is built right after its view is found and before the
      // next lookup. If a later id is missing, the nested bindings already made are discarded
      // along with everything else.
      id = R.id.btnAdminAudit;
      View btnAdminAudit = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminAudit == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminAudit = IncludeAdminModuleBinding.bind(btnAdminAudit);

      id = R.id.btnAdminBanners;
      View btnAdminBanners = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminBanners == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminBanners = IncludeAdminModuleBinding.bind(btnAdminBanners);

      id = R.id.btnAdminBroadcast;
      View btnAdminBroadcast = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminBroadcast == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminBroadcast = IncludeAdminModuleBinding.bind(btnAdminBroadcast);

      id = R.id.btnAdminCarts;
      View btnAdminCarts = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminCarts == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminCarts = IncludeAdminModuleBinding.bind(btnAdminCarts);

      id = R.id.btnAdminCategories;
      View btnAdminCategories = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminCategories == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminCategories = IncludeAdminModuleBinding.bind(btnAdminCategories);

      id = R.id.btnAdminDispatch;
      View btnAdminDispatch = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminDispatch == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminDispatch = IncludeAdminModuleBinding.bind(btnAdminDispatch);

      id = R.id.btnAdminDrivers;
      View btnAdminDrivers = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminDrivers == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminDrivers = IncludeAdminModuleBinding.bind(btnAdminDrivers);

      id = R.id.btnAdminEmptyBottles;
      View btnAdminEmptyBottles = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminEmptyBottles == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminEmptyBottles = IncludeAdminModuleBinding.bind(btnAdminEmptyBottles);

      id = R.id.btnAdminExpenses;
      View btnAdminExpenses = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminExpenses == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminExpenses = IncludeAdminModuleBinding.bind(btnAdminExpenses);

      id = R.id.btnAdminFaqs;
      View btnAdminFaqs = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminFaqs == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminFaqs = IncludeAdminModuleBinding.bind(btnAdminFaqs);

      id = R.id.btnAdminFraud;
      View btnAdminFraud = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminFraud == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminFraud = IncludeAdminModuleBinding.bind(btnAdminFraud);

      id = R.id.btnAdminInventory;
      View btnAdminInventory = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminInventory == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminInventory = IncludeAdminModuleBinding.bind(btnAdminInventory);

      id = R.id.btnAdminMaintenance;
      View btnAdminMaintenance = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminMaintenance == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminMaintenance = IncludeAdminModuleBinding.bind(btnAdminMaintenance);

      id = R.id.btnAdminOrders;
      View btnAdminOrders = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminOrders == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminOrders = IncludeAdminModuleBinding.bind(btnAdminOrders);

      id = R.id.btnAdminPageContent;
      View btnAdminPageContent = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminPageContent == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminPageContent = IncludeAdminModuleBinding.bind(btnAdminPageContent);

      id = R.id.btnAdminPayments;
      View btnAdminPayments = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminPayments == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminPayments = IncludeAdminModuleBinding.bind(btnAdminPayments);

      // findChildViewById is generic, so assigning its result to MaterialCardView inserts a cast.
      // A view of an unrelated class under this id throws ClassCastException here rather than the
      // missing-view exception.
      id = R.id.btnAdminPreview;
      MaterialCardView btnAdminPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminPreview == null) {
        break missingId;
      }

      id = R.id.btnAdminProducts;
      View btnAdminProducts = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminProducts == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminProducts = IncludeAdminModuleBinding.bind(btnAdminProducts);

      id = R.id.btnAdminPromos;
      View btnAdminPromos = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminPromos == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminPromos = IncludeAdminModuleBinding.bind(btnAdminPromos);

      id = R.id.btnAdminReturns;
      View btnAdminReturns = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminReturns == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminReturns = IncludeAdminModuleBinding.bind(btnAdminReturns);

      id = R.id.btnAdminRoutePlan;
      View btnAdminRoutePlan = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminRoutePlan == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminRoutePlan = IncludeAdminModuleBinding.bind(btnAdminRoutePlan);

      id = R.id.btnAdminSettings;
      View btnAdminSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminSettings == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminSettings = IncludeAdminModuleBinding.bind(btnAdminSettings);

      id = R.id.btnAdminSupport;
      View btnAdminSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminSupport == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminSupport = IncludeAdminModuleBinding.bind(btnAdminSupport);

      id = R.id.btnAdminTargets;
      View btnAdminTargets = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminTargets == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminTargets = IncludeAdminModuleBinding.bind(btnAdminTargets);

      id = R.id.btnAdminTeam;
      View btnAdminTeam = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminTeam == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminTeam = IncludeAdminModuleBinding.bind(btnAdminTeam);

      id = R.id.btnAdminTestimonials;
      View btnAdminTestimonials = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminTestimonials == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminTestimonials = IncludeAdminModuleBinding.bind(btnAdminTestimonials);

      id = R.id.btnAdminThemeColor;
      View btnAdminThemeColor = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminThemeColor == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminThemeColor = IncludeAdminModuleBinding.bind(btnAdminThemeColor);

      // A plain TextView lookup. It gets no nested binding, unlike the module ids just before and
      // after it.
      id = R.id.btnAdminTour;
      TextView btnAdminTour = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminTour == null) {
        break missingId;
      }

      id = R.id.btnAdminVehicles;
      View btnAdminVehicles = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminVehicles == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminVehicles = IncludeAdminModuleBinding.bind(btnAdminVehicles);

      id = R.id.btnAdminWaterReports;
      View btnAdminWaterReports = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminWaterReports == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminWaterReports = IncludeAdminModuleBinding.bind(btnAdminWaterReports);

      id = R.id.btnAdminZones;
      View btnAdminZones = ViewBindings.findChildViewById(rootView, id);
      if (btnAdminZones == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAdminZones = IncludeAdminModuleBinding.bind(btnAdminZones);

      id = R.id.btnAnalytics;
      View btnAnalytics = ViewBindings.findChildViewById(rootView, id);
      if (btnAnalytics == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnAnalytics = IncludeAdminModuleBinding.bind(btnAnalytics);

      id = R.id.btnCreateSeller;
      View btnCreateSeller = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateSeller == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnCreateSeller = IncludeAdminModuleBinding.bind(btnCreateSeller);

      // Lookups run in the same alphabetical order as the fields. With several ids missing, only
      // the first in this order appears in the exception message.
      id = R.id.btnManageSellers;
      View btnManageSellers = ViewBindings.findChildViewById(rootView, id);
      if (btnManageSellers == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnManageSellers = IncludeAdminModuleBinding.bind(btnManageSellers);

      id = R.id.btnManageUsers;
      View btnManageUsers = ViewBindings.findChildViewById(rootView, id);
      if (btnManageUsers == null) {
        break missingId;
      }
      IncludeAdminModuleBinding binding_btnManageUsers = IncludeAdminModuleBinding.bind(btnManageUsers);

      // Typed as MaterialButton. A plain Button or other class under this id fails with
      // ClassCastException at this assignment.
      id = R.id.btnOpenAdminPortal;
      MaterialButton btnOpenAdminPortal = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenAdminPortal == null) {
        break missingId;
      }

      // The chip lookups expect each view to be a TextView or a subclass of it, because of the
      // implicit cast from the generic return.
      id = R.id.chipDispatch;
      TextView chipDispatch = ViewBindings.findChildViewById(rootView, id);
      if (chipDispatch == null) {
        break missingId;
      }

      id = R.id.chipOrders;
      TextView chipOrders = ViewBindings.findChildViewById(rootView, id);
      if (chipOrders == null) {
        break missingId;
      }

      id = R.id.chipPayments;
      TextView chipPayments = ViewBindings.findChildViewById(rootView, id);
      if (chipPayments == null) {
        break missingId;
      }

      id = R.id.chipSupport;
      TextView chipSupport = ViewBindings.findChildViewById(rootView, id);
      if (chipSupport == null) {
        break missingId;
      }

      // A GridLayout lookup. A view of another class under this id fails the implicit cast here.
      id = R.id.gridOps;
      GridLayout gridOps = ViewBindings.findChildViewById(rootView, id);
      if (gridOps == null) {
        break missingId;
      }

      // The two kpi rows and the chart container below are LinearLayouts, each checked for null in
      // turn before the next lookup runs.
      id = R.id.kpiRow1;
      LinearLayout kpiRow1 = ViewBindings.findChildViewById(rootView, id);
      if (kpiRow1 == null) {
        break missingId;
      }

      id = R.id.kpiRow2;
      LinearLayout kpiRow2 = ViewBindings.findChildViewById(rootView, id);
      if (kpiRow2 == null) {
        break missingId;
      }

      id = R.id.layoutPerformanceChart;
      LinearLayout layoutPerformanceChart = ViewBindings.findChildViewById(rootView, id);
      if (layoutPerformanceChart == null) {
        break missingId;
      }

      // Cast instead of searched because the root is the view itself, not one of its descendants.
      // If the root is not a SwipeRefreshLayout, ClassCastException escapes bind, but only after
      // every earlier lookup has succeeded.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      // The TextView lookups that remain follow the same pattern: set id, search, break on null.
      id = R.id.tvAdminGreeting;
      TextView tvAdminGreeting = ViewBindings.findChildViewById(rootView, id);
      if (tvAdminGreeting == null) {
        break missingId;
      }

      id = R.id.tvCustomers;
      TextView tvCustomers = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomers == null) {
        break missingId;
      }

      id = R.id.tvOpenTickets;
      TextView tvOpenTickets = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenTickets == null) {
        break missingId;
      }

      id = R.id.tvPerformanceTrend;
      TextView tvPerformanceTrend = ViewBindings.findChildViewById(rootView, id);
      if (tvPerformanceTrend == null) {
        break missingId;
      }

      id = R.id.tvTotalOrders;
      TextView tvTotalOrders = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalOrders == null) {
        break missingId;
      }

      // The last lookup. If it succeeds, control reaches the return and the exception code after
      // the block is skipped.
      id = R.id.tvTotalRevenue;
      TextView tvTotalRevenue = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalRevenue == null) {
        break missingId;
      }

      // Reached only when every lookup above returned non-null, so every argument is a real view
      // or nested binding. The root is cast again here and also passed as swipeRefresh, so both
      // refer to the same object.
      return new FragmentAdminDashboardBinding((SwipeRefreshLayout) rootView, bar1, bar2, bar3, bar4,
          bar5, bar6, bar7, binding_btnAdminAudit, binding_btnAdminBanners,
          binding_btnAdminBroadcast, binding_btnAdminCarts, binding_btnAdminCategories,
          binding_btnAdminDispatch, binding_btnAdminDrivers, binding_btnAdminEmptyBottles,
          binding_btnAdminExpenses, binding_btnAdminFaqs, binding_btnAdminFraud,
          binding_btnAdminInventory, binding_btnAdminMaintenance, binding_btnAdminOrders,
          binding_btnAdminPageContent, binding_btnAdminPayments, btnAdminPreview,
          binding_btnAdminProducts, binding_btnAdminPromos, binding_btnAdminReturns,
          binding_btnAdminRoutePlan, binding_btnAdminSettings, binding_btnAdminSupport,
          binding_btnAdminTargets, binding_btnAdminTeam, binding_btnAdminTestimonials,
          binding_btnAdminThemeColor, btnAdminTour, binding_btnAdminVehicles,
          binding_btnAdminWaterReports, binding_btnAdminZones, binding_btnAnalytics,
          binding_btnCreateSeller, binding_btnManageSellers, binding_btnManageUsers,
          btnOpenAdminPortal, chipDispatch, chipOrders, chipPayments, chipSupport, gridOps,
          kpiRow1, kpiRow2, layoutPerformanceChart, swipeRefresh, tvAdminGreeting, tvCustomers,
          tvOpenTickets, tvPerformanceTrend, tvTotalOrders, tvTotalRevenue);
    }
    // Runs only after a break, when id holds the first missing id. getResourceName returns the
    // full package:type/entry name. For example, if everything up to tvOpenTickets is found but
    // tvCustomers is not, id is R.id.tvCustomers and the text ends in id/tvCustomers.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException with the resource name in its message, not
    // as a checked or custom exception. Callers that want to handle it must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
