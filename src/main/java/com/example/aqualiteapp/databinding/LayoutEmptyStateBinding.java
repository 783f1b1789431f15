/*
 * Wraps the inflated empty-state layout in typed references to its action button, icon and two
 * text views, so callers reach them without repeated lookups. Both inflate overloads end in bind,
 * which looks up each child by ID and fails fast with a NullPointerException naming the missing
 * resource. The root LinearLayout is exposed twice, through getRoot and as emptyStateLayout, and
 * every field is fixed at construction.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;

/**
 * ViewBinding class for empty state layout.
 * Generated from @layout/layout_empty_state
 */
public final class LayoutEmptyStateBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final MaterialButton btnEmptyAction;
    
    @NonNull
    public final LinearLayout emptyStateLayout;
    
    @NonNull
    public final ImageView ivEmptyIcon;
    
    @NonNull
    public final TextView tvEmptySubtitle;
    
    @NonNull
    public final TextView tvEmptyTitle;
    
    /**
     * Private, so instances only come from bind, which has already checked that every argument is
     * non-null before calling it.
     */
    private LayoutEmptyStateBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnEmptyAction,
            @NonNull LinearLayout emptyStateLayout,
            @NonNull ImageView ivEmptyIcon,
            @NonNull TextView tvEmptySubtitle,
            @NonNull TextView tvEmptyTitle) {
        this.rootView = rootView;
        this.btnEmptyAction = btnEmptyAction;
        this.emptyStateLayout = emptyStateLayout;
        this.ivEmptyIcon = ivEmptyIcon;
        this.tvEmptySubtitle = tvEmptySubtitle;
        this.tvEmptyTitle = tvEmptyTitle;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    @NonNull
    public static LayoutEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached with no parent, so no parent layout params apply and the caller must
        // add the returned root to a hierarchy itself.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static LayoutEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false while still supplying parent lets the inflater build layout params from
        // the parent without attaching; attaching is done explicitly below. parent must be
        // non-null when attachToParent is true, or addView throws.
        View root = inflater.inflate(R.layout.layout_empty_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static LayoutEmptyStateBinding bind(@NonNull View rootView) {
        int id;
        
        id = R.id.btnEmptyAction;
        // findChildViewById searches the root's descendants; a missing ID surfaces as the
        // exception below, and a view of another class as a ClassCastException from this cast.
        MaterialButton btnEmptyAction = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
        if (btnEmptyAction == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        
        // The root view itself is the empty state layout
        LinearLayout emptyStateLayout = (LinearLayout) rootView;
        
        id = R.id.ivEmptyIcon;
        ImageView ivEmptyIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (ivEmptyIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        
        id = R.id.tvEmptySubtitle;
        TextView tvEmptySubtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvEmptySubtitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        
        id = R.id.tvEmptyTitle;
        TextView tvEmptyTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvEmptyTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        
        // rootView is cast again here and also passed as emptyStateLayout, so both fields refer to
        // the same object; a root that is not a LinearLayout throws ClassCastException.
        return new LayoutEmptyStateBinding((LinearLayout) rootView, btnEmptyAction,
                emptyStateLayout, ivEmptyIcon, tvEmptySubtitle, tvEmptyTitle);
    }
}
