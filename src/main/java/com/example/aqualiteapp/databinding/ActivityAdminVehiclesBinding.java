/*
 * Binds the admin vehicles layout. inflate builds R.layout.activity_admin_vehicles and passes its
 * root to bind, which fetches five children by id in field order and throws naming the first one
 * not found. Otherwise bind casts the root to LinearLayout and wraps the five views in a binding
 * whose final fields are all non-null.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * Has the same five field names and types as the water reports and zones bindings; only the
 * inflated layout and the returned class differ.
 */
public final class ActivityAdminVehiclesBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final MaterialButton btnAdd;

    @androidx.annotation.NonNull
    public final TextView emptyState;

    @androidx.annotation.NonNull
    public final RecyclerView rvItems;

    /**
     * Looked up on its own from rootView. bind does not check that rvItems sits inside it, only
     * that both ids exist somewhere under the root.
     */
    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @androidx.annotation.NonNull
    public final Toolbar toolbar;

    private ActivityAdminVehiclesBinding(@androidx.annotation.NonNull LinearLayout rootView,
            @androidx.annotation.NonNull MaterialButton btnAdd, @androidx.annotation.NonNull TextView emptyState,
            @androidx.annotation.NonNull RecyclerView rvItems,
            @androidx.annotation.NonNull SwipeRefreshLayout swipeRefresh, @androidx.annotation.NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.btnAdd = btnAdd;
        this.emptyState = emptyState;
        this.rvItems = rvItems;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityAdminVehiclesBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminVehiclesBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater never attaches here: with attachToRoot true it would return parent, and
        // bind would then look for children and cast from the wrong view.
        View root = inflater.inflate(R.layout.activity_admin_vehicles, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws NullPointerException here, before any
            // lookup.
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminVehiclesBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
            // Checks run btnAdd, emptyState, rvItems, swipeRefresh, toolbar. If rvItems and
            // toolbar are both absent, the message names rvItems.
            id = R.id.btnAdd;
            MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
            if (btnAdd == null) {
                break missingId;
            }

            id = R.id.emptyState;
            TextView emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.rvItems;
            RecyclerView rvItems = ViewBindings.findChildViewById(rootView, id);
            if (rvItems == null) {
                break missingId;
            }

            id = R.id.swipeRefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // A root that is not a LinearLayout fails this cast with ClassCastException, not with
            // the missing-view error.
            return new ActivityAdminVehiclesBinding((LinearLayout) rootView, btnAdd, emptyState, rvItems,
                    swipeRefresh, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
