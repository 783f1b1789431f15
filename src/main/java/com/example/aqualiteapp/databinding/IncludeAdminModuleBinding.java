/*
 * Wraps the include_admin_module layout, a LinearLayout holding an icon and a title/subtitle pair,
 * in typed fields. inflate creates the view tree and hands it to bind. bind finds the three
 * children by id and throws, naming the first one missing. bind can also wrap a copy of the layout
 * that is already part of another view tree, and getRoot returns the LinearLayout.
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

/**
 * IncludeAdminModuleBinding.java
 *
 * ViewBinding class for {@code include_admin_module.xml}.
 */
public final class IncludeAdminModuleBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivModuleIcon;

    @NonNull
    public final TextView tvModuleSubtitle;

    @NonNull
    public final TextView tvModuleTitle;

    /**
     * Only bind calls this, after confirming that all three views exist.
     */
    private IncludeAdminModuleBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivModuleIcon,
            @NonNull TextView tvModuleSubtitle, @NonNull TextView tvModuleTitle) {
        this.rootView = rootView;
        this.ivModuleIcon = ivModuleIcon;
        this.tvModuleSubtitle = tvModuleSubtitle;
        this.tvModuleTitle = tvModuleTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludeAdminModuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null. The inflater receives parent only for
     * layout params and never attaches, so the returned root is always the LinearLayout.
     */
    @NonNull
    public static IncludeAdminModuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.include_admin_module, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludeAdminModuleBinding bind(@NonNull View rootView) {
        // Keeps the id being searched so the throw below names the one that was missing. Lookups
        // go in the order icon, subtitle, title.
        int id;
        missingId: {
            id = R.id.ivModuleIcon;
            ImageView ivModuleIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivModuleIcon == null) {
                break missingId;
            }
            id = R.id.tvModuleSubtitle;
            TextView tvModuleSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvModuleSubtitle == null) {
                break missingId;
            }
            id = R.id.tvModuleTitle;
            TextView tvModuleTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvModuleTitle == null) {
                break missingId;
            }
            return new IncludeAdminModuleBinding((LinearLayout) rootView, ivModuleIcon, tvModuleSubtitle, tvModuleTitle);
        }

        // Reached only through a break. For example, a missing title yields Missing required view
        // with ID: com.example.aqualiteapp:id/tvModuleTitle.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
