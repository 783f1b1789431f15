/*
 * Gives typed access to the view_empty_state layout's action button, icon, title and subtitle,
 * each found once in bind and kept in a final field. Each inflate overload ends in bind, which
 * checks the children in a fixed order and throws a NullPointerException naming the first missing
 * ID. The root LinearLayout is returned by getRoot and also stored as emptyStateLayout, so the two
 * refer to the same view.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;

/**
 * ViewBinding class for view_empty_state layout.
 * Generated from @layout/view_empty_state
 */
public final class ViewEmptyStateBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final Button btnEmptyAction;
    
    @NonNull
    public final LinearLayout emptyStateLayout;
    
    @NonNull
    public final ImageView ivEmptyIcon;
    
    @NonNull
    public final TextView tvEmptySubtitle;
    
    @NonNull
    public final TextView tvEmptyTitle;
    
    /**
     * Reachable only through bind, after every view has been located and checked.
     */
    private ViewEmptyStateBinding(@NonNull LinearLayout rootView,
            @NonNull Button btnEmptyAction,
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
    public static ViewEmptyStateBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attaching; the caller adds the returned root to a
        // hierarchy.
        return inflate(inflater, null, false);
    }
    
    @NonNull
    public static ViewEmptyStateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Supplying parent with false applies its layout params without attaching; the explicit
        // addView below does the attaching, and it throws if parent is null while attachToParent
        // is true.
        View root = inflater.inflate(R.layout.view_empty_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
    
    @NonNull
    public static ViewEmptyStateBinding bind(@NonNull View rootView) {
        int id;
        
        id = R.id.btnEmptyAction;
        // The action button is typed as a plain Button here; a Button subclass in the layout casts
        // fine, while any other view class throws ClassCastException.
        Button btnEmptyAction = (Button) ViewBindings.findChildViewById(rootView, id);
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
        
        // The root is cast a second time and passed again as emptyStateLayout, so a root that is
        // not a LinearLayout fails here with ClassCastException.
        return new ViewEmptyStateBinding((LinearLayout) rootView, btnEmptyAction,
                emptyStateLayout, ivEmptyIcon, tvEmptySubtitle, tvEmptyTitle);
    }
}
