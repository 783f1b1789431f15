/*
 * Gives typed access to the five views of the admin water reports layout. inflate builds
 * R.layout.activity_admin_water_reports, optionally adds the root to a parent, then calls bind.
 * bind finds each child by id and throws on the first absence with its resource name. Otherwise it
 * casts the root to LinearLayout and returns a binding whose fields never hold null.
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
 * Fields and lookup order match the vehicles and zones bindings. Each bind searches only the root
 * it is given, so the same ids in other layouts never interfere.
 */
public final class ActivityAdminWaterReportsBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final MaterialButton btnAdd;

    @androidx.annotation.NonNull
    public final TextView emptyState;

    /**
     * Typed as RecyclerView, so a view of any other class with this id makes bind fail with
     * ClassCastException at the assignment.
     */
    @androidx.annotation.NonNull
    public final RecyclerView rvItems;

    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @androidx.annotation.NonNull
    public final Toolbar toolbar;

    private ActivityAdminWaterReportsBinding(@androidx.annotation.NonNull LinearLayout rootView,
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
    public static ActivityAdminWaterReportsBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // Passing null and false inflates a detached root for a caller that attaches it later.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminWaterReportsBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot stays false so that the returned view is the layout's own root. parent is
        // still supplied so that its layout params shape the root.
        View root = inflater.inflate(R.layout.activity_admin_water_reports, parent, false);
        // The root is added before bind runs, so if a required child is missing it is already in
        // parent when the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminWaterReportsBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        missingId: {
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
            // If swipeRefresh and toolbar are both missing, only swipeRefresh is reported, because
            // the block is left before toolbar is looked up.
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ActivityAdminWaterReportsBinding((LinearLayout) rootView, btnAdd, emptyState, rvItems,
                    swipeRefresh, toolbar);
        }
        // id is the value assigned just before the failing lookup; getResourceName converts it to
        // a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
