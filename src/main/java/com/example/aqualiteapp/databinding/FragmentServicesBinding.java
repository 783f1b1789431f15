/*
 * Inflates or wraps the services layout and keeps typed references to fifteen views: the browse
 * button, the deliver-to row, six cards, six numbered text views and the delivery-area text.
 * inflate builds the tree from R.layout.fragment_services and passes it to bind. bind checks each
 * required id in turn and builds the object only when all fifteen are found; otherwise it throws,
 * naming the first absent one. getRoot returns the NestedScrollView at the top, which a fragment
 * hands back as its view.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * FragmentServicesBinding.java
 *
 * ViewBinding class for fragment_services.xml.
 */
public final class FragmentServicesBinding implements ViewBinding {

    /**
     * Top of the tree, typed as the AndroidX NestedScrollView. bind casts the given view to this
     * type, so the layout root must be one.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final MaterialButton btnBrowseAll;

    /**
     * Typed as a LinearLayout even though its id begins with btn, so only View and LinearLayout
     * methods, such as setOnClickListener, are available on it.
     */
    @NonNull
    public final LinearLayout btnDeliverTo;

    @NonNull
    public final MaterialCardView cardAccessories;

    @NonNull
    public final MaterialCardView cardHome;

    @NonNull
    public final MaterialCardView cardOffice;

    @NonNull
    public final MaterialCardView cardOfficePkg;

    @NonNull
    public final MaterialCardView cardPersonal;

    @NonNull
    public final MaterialCardView cardSubscriptions;

    /**
     * t1 through t6 are plain TextViews found by id. Nothing here links them to particular cards,
     * so what each one shows is decided by the layout file and its callers.
     */
    @NonNull
    public final TextView t1;

    @NonNull
    public final TextView t2;

    @NonNull
    public final TextView t3;

    @NonNull
    public final TextView t4;

    @NonNull
    public final TextView t5;

    @NonNull
    public final TextView t6;

    @NonNull
    public final TextView tvDeliverArea;

    /**
     * Private. bind is the only caller, and it passes a non-null view for every parameter.
     */
    private FragmentServicesBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton btnBrowseAll,
            @NonNull LinearLayout btnDeliverTo, @NonNull MaterialCardView cardAccessories,
            @NonNull MaterialCardView cardHome, @NonNull MaterialCardView cardOffice,
            @NonNull MaterialCardView cardOfficePkg, @NonNull MaterialCardView cardPersonal,
            @NonNull MaterialCardView cardSubscriptions, @NonNull TextView t1, @NonNull TextView t2,
            @NonNull TextView t3, @NonNull TextView t4, @NonNull TextView t5, @NonNull TextView t6,
            @NonNull TextView tvDeliverArea) {
        this.rootView = rootView;
        this.btnBrowseAll = btnBrowseAll;
        this.btnDeliverTo = btnDeliverTo;
        this.cardAccessories = cardAccessories;
        this.cardHome = cardHome;
        this.cardOffice = cardOffice;
        this.cardOfficePkg = cardOfficePkg;
        this.cardPersonal = cardPersonal;
        this.cardSubscriptions = cardSubscriptions;
        this.t1 = t1;
        this.t2 = t2;
        this.t3 = t3;
        this.t4 = t4;
        this.t5 = t5;
        this.t6 = t6;
        this.tvDeliverArea = tvDeliverArea;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Shorthand with a null parent and no attaching. The root then has no layout params derived
     * from a container.
     */
    @NonNull
    public static FragmentServicesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. When it is true, parent is used
     * directly for addView.
     */
    @NonNull
    public static FragmentServicesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot always false makes the inflater return the layout root
        // itself, which bind needs. The parent, if given, only supplies layout params, and
        // attaching is done by hand.
        View root = inflater.inflate(R.layout.fragment_services, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view tree built from this layout, including one inflated elsewhere. It throws
     * instead of returning null when a required view is absent.
     */
    @NonNull
    public static FragmentServicesBinding bind(@NonNull View rootView) {
        // Updated before every lookup so the throw after the block can name the id that failed.
        int id;
        missingId: {
            id = R.id.btnBrowseAll;
            // Lookups run top to bottom. If both btnBrowseAll and tvDeliverArea were missing, only
            // btnBrowseAll would be reported, because the first null breaks out.
            MaterialButton btnBrowseAll = ViewBindings.findChildViewById(rootView, id);
            if (btnBrowseAll == null) {
                break missingId;
            }
            id = R.id.btnDeliverTo;
            LinearLayout btnDeliverTo = ViewBindings.findChildViewById(rootView, id);
            if (btnDeliverTo == null) {
                break missingId;
            }
            id = R.id.cardAccessories;
            MaterialCardView cardAccessories = ViewBindings.findChildViewById(rootView, id);
            if (cardAccessories == null) {
                break missingId;
            }
            id = R.id.cardHome;
            MaterialCardView cardHome = ViewBindings.findChildViewById(rootView, id);
            if (cardHome == null) {
                break missingId;
            }
            id = R.id.cardOffice;
            MaterialCardView cardOffice = ViewBindings.findChildViewById(rootView, id);
            if (cardOffice == null) {
                break missingId;
            }
            id = R.id.cardOfficePkg;
            MaterialCardView cardOfficePkg = ViewBindings.findChildViewById(rootView, id);
            if (cardOfficePkg == null) {
                break missingId;
            }
            id = R.id.cardPersonal;
            MaterialCardView cardPersonal = ViewBindings.findChildViewById(rootView, id);
            if (cardPersonal == null) {
                break missingId;
            }
            id = R.id.cardSubscriptions;
            MaterialCardView cardSubscriptions = ViewBindings.findChildViewById(rootView, id);
            if (cardSubscriptions == null) {
                break missingId;
            }
            id = R.id.t1;
            TextView t1 = ViewBindings.findChildViewById(rootView, id);
            if (t1 == null) {
                break missingId;
            }
            id = R.id.t2;
            TextView t2 = ViewBindings.findChildViewById(rootView, id);
            if (t2 == null) {
                break missingId;
            }
            id = R.id.t3;
            TextView t3 = ViewBindings.findChildViewById(rootView, id);
            if (t3 == null) {
                break missingId;
            }
            id = R.id.t4;
            TextView t4 = ViewBindings.findChildViewById(rootView, id);
            if (t4 == null) {
                break missingId;
            }
            id = R.id.t5;
            TextView t5 = ViewBindings.findChildViewById(rootView, id);
            if (t5 == null) {
                break missingId;
            }
            id = R.id.t6;
            TextView t6 = ViewBindings.findChildViewById(rootView, id);
            if (t6 == null) {
                break missingId;
            }
            id = R.id.tvDeliverArea;
            TextView tvDeliverArea = ViewBindings.findChildViewById(rootView, id);
            if (tvDeliverArea == null) {
                break missingId;
            }

            // Reached only after all fifteen lookups returned non-null. The NestedScrollView cast
            // assumes the root's type.
            return new FragmentServicesBinding((NestedScrollView) rootView, btnBrowseAll, btnDeliverTo, cardAccessories,
                    cardHome, cardOffice, cardOfficePkg, cardPersonal, cardSubscriptions, t1, t2, t3, t4, t5, t6,
                    tvDeliverArea);
        }

        // Reached only via break. concat appends the resource name, giving a message such as
        // Missing required view with ID: com.example.aqualiteapp:id/t4.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
