/*
 * Binds the item_admin_banner row, whose top view is a MaterialCardView, to typed fields. inflate
 * builds the tree from R.layout.item_admin_banner and passes it to bind. bind resolves the five
 * required children in a fixed order and throws on the first missing one; otherwise it calls the
 * private constructor. getRoot then returns the card for use as the row view.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * ItemAdminBannerBinding.java
 *
 * ViewBinding class for {@code item_admin_banner.xml}. Each row exposes a
 * thumbnail (ivBannerThumb), a title/subtitle pair (tvBannerTitle,
 * tvBannerSubtitle), a drag handle (ivDragHandle) and a delete button
 * (btnDelete).
 */
public final class ItemAdminBannerBinding implements ViewBinding {
    /**
     * The cast happens in bind, so a layout whose root is not a MaterialCardView fails there with
     * a ClassCastException.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final ImageButton btnDelete;

    /**
     * Typed as the Material ShapeableImageView, so its shape appearance methods are available in
     * addition to the ImageView ones.
     */
    @NonNull
    public final ShapeableImageView ivBannerThumb;

    @NonNull
    public final ImageView ivDragHandle;

    @NonNull
    public final TextView tvBannerSubtitle;

    @NonNull
    public final TextView tvBannerTitle;

    /**
     * Private. Reached only from bind, once every lookup has returned non-null.
     */
    private ItemAdminBannerBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnDelete,
            @NonNull ShapeableImageView ivBannerThumb, @NonNull ImageView ivDragHandle,
            @NonNull TextView tvBannerSubtitle, @NonNull TextView tvBannerTitle) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.ivBannerThumb = ivBannerThumb;
        this.ivDragHandle = ivDragHandle;
        this.tvBannerSubtitle = tvBannerSubtitle;
        this.tvBannerTitle = tvBannerTitle;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Uses a null parent and no attaching, so the root gets no layout params generated from a
     * container.
     */
    @NonNull
    public static ItemAdminBannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true requires a non-null parent. The inflater itself is never asked to
     * attach, so the result is always this layout's root.
     */
    @NonNull
    public static ItemAdminBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_admin_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAdminBannerBinding bind(@NonNull View rootView) {
        // Holds the id under lookup. The order is delete button, thumbnail, drag handle, subtitle,
        // title, and the first null decides which name is reported.
        int id;
        missingId: {
            id = R.id.btnDelete;
            ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.ivBannerThumb;
            ShapeableImageView ivBannerThumb = ViewBindings.findChildViewById(rootView, id);
            if (ivBannerThumb == null) {
                break missingId;
            }

            id = R.id.ivDragHandle;
            ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
            if (ivDragHandle == null) {
                break missingId;
            }

            id = R.id.tvBannerSubtitle;
            TextView tvBannerSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvBannerSubtitle == null) {
                break missingId;
            }

            id = R.id.tvBannerTitle;
            TextView tvBannerTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvBannerTitle == null) {
                break missingId;
            }

            return new ItemAdminBannerBinding((MaterialCardView) rootView, btnDelete, ivBannerThumb, ivDragHandle,
                    tvBannerSubtitle, tvBannerTitle);
        }

        // Reached only via break. For example, a missing drag handle reports
        // com.example.aqualiteapp:id/ivDragHandle in the message.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
