/*
 * Inflates or wraps the seller dashboard layout and holds direct references to its eleven buttons,
 * the target progress bar and the target status text. Callers can use inflate, which builds the
 * view tree from R.layout.fragment_seller_dashboard and passes it to bind. They can also call bind
 * on a tree they already have. bind looks up every required child by id and runs the private
 * constructor only after all of them are found. The finished object just carries the found views,
 * and getRoot returns the top ScrollView for the fragment to use as its view.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;

/**
 * FragmentSellerDashboardBinding.java
 *
 * ViewBinding class for fragment_seller_dashboard.xml.
 * Provides type-safe view references for the Seller Dashboard screen,
 * eliminating the need for findViewById() calls.
 */
public final class FragmentSellerDashboardBinding implements ViewBinding {
    /**
     * Top of the inflated tree. bind casts the view it was given to ScrollView, so a layout whose
     * root is some other type fails there with a ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button btnEarnings;

    @NonNull
    public final Button btnMyDispatch;

    @NonNull
    public final Button btnMyInventory;

    @NonNull
    public final Button btnMyOrders;

    @NonNull
    public final Button btnMyProducts;

    @NonNull
    public final Button btnMyPromos;

    @NonNull
    public final Button btnMyReviews;

    @NonNull
    public final Button btnMyVehicles;

    @NonNull
    public final Button btnOpenSellerPortal;

    @NonNull
    public final Button btnRoutePlan;

    @NonNull
    public final Button btnStoreSettings;

    /**
     * Stored as found. This class never sets its progress or max, so those come from the layout
     * file and the calling code.
     */
    @NonNull
    public final ProgressBar pbTarget;

    @NonNull
    public final TextView tvTargetStatus;

    /**
     * Private so that instances come only from bind, which has checked that every argument was
     * found and is non-null before it is stored.
     */
    private FragmentSellerDashboardBinding(@NonNull ScrollView rootView, @NonNull Button btnEarnings,
            @NonNull Button btnMyDispatch, @NonNull Button btnMyInventory, @NonNull Button btnMyOrders,
            @NonNull Button btnMyProducts, @NonNull Button btnMyPromos, @NonNull Button btnMyReviews,
            @NonNull Button btnMyVehicles, @NonNull Button btnOpenSellerPortal, @NonNull Button btnRoutePlan,
            @NonNull Button btnStoreSettings, @NonNull ProgressBar pbTarget, @NonNull TextView tvTargetStatus) {
        this.rootView = rootView;
        this.btnEarnings = btnEarnings;
        this.btnMyDispatch = btnMyDispatch;
        this.btnMyInventory = btnMyInventory;
        this.btnMyOrders = btnMyOrders;
        this.btnMyProducts = btnMyProducts;
        this.btnMyPromos = btnMyPromos;
        this.btnMyReviews = btnMyReviews;
        this.btnMyVehicles = btnMyVehicles;
        this.btnOpenSellerPortal = btnOpenSellerPortal;
        this.btnRoutePlan = btnRoutePlan;
        this.btnStoreSettings = btnStoreSettings;
        this.pbTarget = pbTarget;
        this.tvTargetStatus = tvTargetStatus;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Shorthand for when there is no container: it passes a null parent and false, so the root
     * gets no layout params from a container and is not attached anywhere.
     */
    @NonNull
    public static FragmentSellerDashboardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because it is dereferenced directly to
     * add the view.
     */
    @NonNull
    public static FragmentSellerDashboardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent goes to the inflater only so it can build layout params for the root.
        // Attaching is always false here and is done by addView afterwards if asked, so bind
        // always receives the layout's own root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_seller_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Resolves children in a fixed order and stops at the first one missing. The labeled block
     * lets every failure jump to the single throw below.
     */
    @NonNull
    public static FragmentSellerDashboardBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so after a break it still names the view that
        // was not found.
        int id;
        missingId: {
            // Assigning id before each lookup makes the error message point at the exact missing
            // view. Moving a lookup without its assignment would report the wrong name.
            id = R.id.btnEarnings;
            Button btnEarnings = ViewBindings.findChildViewById(rootView, id);
            if (btnEarnings == null) {
                break missingId;
            }

            id = R.id.btnMyDispatch;
            Button btnMyDispatch = ViewBindings.findChildViewById(rootView, id);
            if (btnMyDispatch == null) {
                break missingId;
            }

            id = R.id.btnMyInventory;
            Button btnMyInventory = ViewBindings.findChildViewById(rootView, id);
            if (btnMyInventory == null) {
                break missingId;
            }

            id = R.id.btnMyOrders;
            Button btnMyOrders = ViewBindings.findChildViewById(rootView, id);
            if (btnMyOrders == null) {
                break missingId;
            }

            id = R.id.btnMyProducts;
            Button btnMyProducts = ViewBindings.findChildViewById(rootView, id);
            if (btnMyProducts == null) {
                break missingId;
            }

            id = R.id.btnMyPromos;
            Button btnMyPromos = ViewBindings.findChildViewById(rootView, id);
            if (btnMyPromos == null) {
                break missingId;
            }

            id = R.id.btnMyReviews;
            Button btnMyReviews = ViewBindings.findChildViewById(rootView, id);
            if (btnMyReviews == null) {
                break missingId;
            }

            id = R.id.btnMyVehicles;
            Button btnMyVehicles = ViewBindings.findChildViewById(rootView, id);
            if (btnMyVehicles == null) {
                break missingId;
            }

            id = R.id.btnOpenSellerPortal;
            Button btnOpenSellerPortal = ViewBindings.findChildViewById(rootView, id);
            if (btnOpenSellerPortal == null) {
                break missingId;
            }

            id = R.id.btnRoutePlan;
            Button btnRoutePlan = ViewBindings.findChildViewById(rootView, id);
            if (btnRoutePlan == null) {
                break missingId;
            }

            id = R.id.btnStoreSettings;
            Button btnStoreSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnStoreSettings == null) {
                break missingId;
            }

            id = R.id.pbTarget;
            // findChildViewById is generic, so the variable's type sets the result type. A view
            // with this id that is not a ProgressBar fails with a ClassCastException at this
            // assignment.
            ProgressBar pbTarget = ViewBindings.findChildViewById(rootView, id);
            if (pbTarget == null) {
                break missingId;
            }

            id = R.id.tvTargetStatus;
            TextView tvTargetStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvTargetStatus == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeeded. The cast assumes the layout's root
            // is a ScrollView.
            return new FragmentSellerDashboardBinding((ScrollView) rootView, btnEarnings, btnMyDispatch, btnMyInventory,
                    btnMyOrders, btnMyProducts, btnMyPromos, btnMyReviews, btnMyVehicles, btnOpenSellerPortal,
                    btnRoutePlan, btnStoreSettings, pbTarget, tvTargetStatus);
        }

        // Reached only by a break. getResourceName turns the numeric id into a name of the form
        // package:id/entry, for example com.example.aqualiteapp:id/tvTargetStatus when only that
        // last view is absent.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
