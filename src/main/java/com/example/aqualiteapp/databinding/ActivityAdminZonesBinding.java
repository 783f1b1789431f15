/*
 * Holds the admin zones layout's add button, text view, list, refresh container and toolbar as
 * typed fields. inflate produces R.layout.activity_admin_zones and passes the root to bind. bind
 * looks up each child by id below that root and throws a NullPointerException naming the first id
 * not found. It builds the binding only once all five are present, casting the root to
 * LinearLayout.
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
 * Immutable after bind returns: the root and the five view references are final and set once in
 * the private constructor.
 */
public final class ActivityAdminZonesBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout rootView;

    @androidx.annotation.NonNull
    public final MaterialButton btnAdd;

    @androidx.annotation.NonNull
    public final TextView emptyState;

    @androidx.annotation.NonNull
    public final RecyclerView rvItems;

    @androidx.annotation.NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @androidx.annotation.NonNull
    public final Toolbar toolbar;

    private ActivityAdminZonesBinding(@androidx.annotation.NonNull LinearLayout rootView,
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
        // Returns the LinearLayout that bind cast and stored, the same object that was passed into
        // bind.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityAdminZonesBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Delegates with no parent and no attaching, so the caller decides where the root goes.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminZonesBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_admin_zones, parent, false);
        // The root is attached by hand because inflating with attachToRoot true would hand parent,
        // not the layout root, to bind.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminZonesBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        // Every failed check breaks out of this block past the return, so the code after the block
        // runs only when a view is missing.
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
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // All five lookups have succeeded by this point; the root cast is the last step that
            // can still fail, with ClassCastException.
            return new ActivityAdminZonesBinding((LinearLayout) rootView, btnAdd, emptyState, rvItems, swipeRefresh,
                    toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Fails loudly on a layout that lacks a required id, instead of returning a binding with a
        // null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
