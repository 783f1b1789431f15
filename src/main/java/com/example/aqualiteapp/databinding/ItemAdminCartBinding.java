/*
 * Binds the item_admin_cart row, a MaterialCardView with two MaterialButtons and three text views,
 * to typed fields. inflate builds the tree and passes it to bind. bind looks up each required
 * child in order and throws, naming the first one absent; otherwise it creates the instance
 * through the private constructor. getRoot hands back the card so it can serve as the row view.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * ItemAdminCartBinding.java
 *
 * ViewBinding class for {@code item_admin_cart.xml}. Each cart row exposes
 * two actions (btnConvert, btnRecovery) and three text fields (customer
 * name, cart meta, cart value).
 */
public final class ItemAdminCartBinding implements ViewBinding {
    /**
     * bind casts the supplied view to MaterialCardView, so this field always holds a card.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final MaterialButton btnConvert;

    @NonNull
    public final MaterialButton btnRecovery;

    @NonNull
    public final TextView tvCartMeta;

    @NonNull
    public final TextView tvCartValue;

    @NonNull
    public final TextView tvCustomerName;

    /**
     * Private. Only bind calls it, after every lookup has returned non-null.
     */
    private ItemAdminCartBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton btnConvert,
            @NonNull MaterialButton btnRecovery, @NonNull TextView tvCartMeta, @NonNull TextView tvCartValue,
            @NonNull TextView tvCustomerName) {
        this.rootView = rootView;
        this.btnConvert = btnConvert;
        this.btnRecovery = btnRecovery;
        this.tvCartMeta = tvCartMeta;
        this.tvCartValue = tvCartValue;
        this.tvCustomerName = tvCustomerName;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    /**
     * Null parent and no attaching, so the root gets no layout params from a container.
     */
    @NonNull
    public static ItemAdminCartBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is required when attachToParent is true, because addView is called on it directly.
     * When attachToParent is false, parent may be null.
     */
    @NonNull
    public static ItemAdminCartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false makes inflate return the card root itself, which bind requires.
        // Attaching, when wanted, is done by addView just after.
        View root = inflater.inflate(R.layout.item_admin_cart, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAdminCartBinding bind(@NonNull View rootView) {
        // Holds the id being searched so the throw below can name it. Lookups go in the order
        // convert, recovery, cart meta, cart value, customer name.
        int id;
        missingId: {
            id = R.id.btnConvert;
            MaterialButton btnConvert = ViewBindings.findChildViewById(rootView, id);
            if (btnConvert == null) {
                break missingId;
            }

            id = R.id.btnRecovery;
            MaterialButton btnRecovery = ViewBindings.findChildViewById(rootView, id);
            if (btnRecovery == null) {
                break missingId;
            }

            id = R.id.tvCartMeta;
            TextView tvCartMeta = ViewBindings.findChildViewById(rootView, id);
            if (tvCartMeta == null) {
                break missingId;
            }

            id = R.id.tvCartValue;
            TextView tvCartValue = ViewBindings.findChildViewById(rootView, id);
            if (tvCartValue == null) {
                break missingId;
            }

            id = R.id.tvCustomerName;
            TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomerName == null) {
                break missingId;
            }

            return new ItemAdminCartBinding((MaterialCardView) rootView, btnConvert, btnRecovery, tvCartMeta,
                    tvCartValue, tvCustomerName);
        }

        // Reached only through a break. If both buttons were missing, only btnConvert is reported,
        // as com.example.aqualiteapp:id/btnConvert.
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
