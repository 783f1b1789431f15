/*
 * Binds the item_address row, a CardView with a label text, an address text, a layoutActions
 * container and two image buttons, to typed fields. inflate creates the tree and passes it to
 * bind. bind looks up the five children in order and throws, naming the first one missing. Each
 * inflate call produces a separate row with its own references, so several rows can exist at once
 * without sharing views.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;

/**
 * ItemAddressBinding.java
 *
 * ViewBinding class for {@code item_address.xml}. Each saved-address row exposes
 * an edit and a delete ImageButton ({@code btnEdit}, {@code btnDelete}).
 */
public final class ItemAddressBinding implements ViewBinding {
    /**
     * Top of the row. bind casts the given view to CardView, so the layout root has to be one.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageButton btnDelete;

    @NonNull
    public final ImageButton btnEdit;

    @NonNull
    public final LinearLayout layoutActions;

    @NonNull
    public final TextView tvAddress;

    @NonNull
    public final TextView tvLabel;

    /**
     * Private. Only bind creates instances, and it passes views it has just checked for null.
     */
    private ItemAddressBinding(@NonNull CardView rootView, @NonNull ImageButton btnDelete,
            @NonNull ImageButton btnEdit, @NonNull LinearLayout layoutActions, @NonNull TextView tvAddress,
            @NonNull TextView tvLabel) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.btnEdit = btnEdit;
        this.layoutActions = layoutActions;
        this.tvAddress = tvAddress;
        this.tvLabel = tvLabel;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAddressBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing the list or container as parent with attachToParent false gives correct layout
     * params without adding the row. Passing true requires a non-null parent and adds the row
     * immediately.
     */
    @NonNull
    public static ItemAddressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here so that bind receives the CardView root rather than
        // the parent.
        View root = inflater.inflate(R.layout.item_address, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAddressBinding bind(@NonNull View rootView) {
        // Set before each lookup, so a break leaves it holding the id that was not found.
        int id;
        missingId: {
            id = R.id.btnDelete;
            ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.btnEdit;
            ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
            if (btnEdit == null) {
                break missingId;
            }

            id = R.id.layoutActions;
            LinearLayout layoutActions = ViewBindings.findChildViewById(rootView, id);
            if (layoutActions == null) {
                break missingId;
            }

            id = R.id.tvAddress;
            TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvAddress == null) {
                break missingId;
            }

            id = R.id.tvLabel;
            TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvLabel == null) {
                break missingId;
            }

            return new ItemAddressBinding((CardView) rootView, btnDelete, btnEdit, layoutActions, tvAddress, tvLabel);
        }

        // Reached only through a break. For example, a missing btnEdit gives Missing required view
        // with ID: com.example.aqualiteapp:id/btnEdit.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
