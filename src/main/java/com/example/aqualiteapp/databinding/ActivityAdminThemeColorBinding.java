/*
 * Holds typed references to the views of the admin theme colour layout, so callers can reach every
 * button, chip, text field, seek bar and label without repeated id lookups. An instance comes from
 * inflate, which inflates R.layout.activity_admin_theme_color and hands the new root to bind, or
 * from calling bind on a view tree that already exists. bind looks up twenty-eight child views by
 * id in a fixed order, stops at the first lookup that returns null and throws with that id's
 * resource name, so a returned binding never holds a null field. The root view is cast to
 * CoordinatorLayout, so the layout's top element must be one.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Every field is final and assigned once in the private constructor, and bind is the only path to
 * that constructor, so the view references never change after construction.
 */
public final class ActivityAdminThemeColorBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot, which returns it typed as CoordinatorLayout rather
     * than as plain View.
     */
    @androidx.annotation.NonNull
    private final CoordinatorLayout rootView;

    @androidx.annotation.NonNull
    public final MaterialButton btnPreviewAction;

    @androidx.annotation.NonNull
    public final MaterialButton btnSaveTheme;

    @androidx.annotation.NonNull
    public final MaterialCardView cardPreview;

    /**
     * Each palette chip is fetched directly from rootView by its own id, not through
     * chipGroupPalettes, so the layout must give every chip a distinct id that findChildViewById
     * can reach from the root.
     */
    @androidx.annotation.NonNull
    public final Chip chipAqualiteBlue;

    @androidx.annotation.NonNull
    public final ChipGroup chipGroupPalettes;

    @androidx.annotation.NonNull
    public final Chip chipMidnightCoral;

    @androidx.annotation.NonNull
    public final Chip chipOceanEmerald;

    @androidx.annotation.NonNull
    public final Chip chipPreviewBadge;

    @androidx.annotation.NonNull
    public final Chip chipRoyalIndigo;

    @androidx.annotation.NonNull
    public final Chip chipSunsetOrange;

    /**
     * The field type must match the class of the view carrying this id. findChildViewById returns
     * a generic type, so a view of an unrelated class with the same id fails with
     * ClassCastException at the assignment in bind, not with the missing-view message.
     */
    @androidx.annotation.NonNull
    public final TextInputEditText etAccentColor;

    @androidx.annotation.NonNull
    public final TextInputEditText etPrimaryColor;

    /**
     * There are six seek bars: three with the Accent prefix and three with the Primary prefix,
     * each ending in R, G or B. Every one is required, so removing any of them from the layout
     * makes bind throw.
     */
    @androidx.annotation.NonNull
    public final SeekBar sbAccentB;

    @androidx.annotation.NonNull
    public final SeekBar sbAccentG;

    @androidx.annotation.NonNull
    public final SeekBar sbAccentR;

    @androidx.annotation.NonNull
    public final SeekBar sbPrimaryB;

    @androidx.annotation.NonNull
    public final SeekBar sbPrimaryG;

    @androidx.annotation.NonNull
    public final SeekBar sbPrimaryR;

    @androidx.annotation.NonNull
    public final MaterialToolbar toolbar;

    /**
     * These labels pair by suffix with the seek bars above. bind only checks that each one exists
     * and sets no text on them.
     */
    @androidx.annotation.NonNull
    public final TextView tvAccentB;

    @androidx.annotation.NonNull
    public final TextView tvAccentG;

    @androidx.annotation.NonNull
    public final TextView tvAccentR;

    @androidx.annotation.NonNull
    public final TextView tvPreviewSubtitle;

    @androidx.annotation.NonNull
    public final TextView tvPreviewTitle;

    @androidx.annotation.NonNull
    public final TextView tvPrimaryB;

    @androidx.annotation.NonNull
    public final TextView tvPrimaryG;

    @androidx.annotation.NonNull
    public final TextView tvPrimaryR;

    /**
     * Typed as plain View, so bind accepts whatever view class carries this id, as long as it is
     * present.
     */
    @androidx.annotation.NonNull
    public final View viewPreviewIndicator;

    /**
     * Private so that instances come only from bind, which calls it after every lookup has
     * returned non-null; that is what keeps the NonNull annotations on the fields true.
     */
    private ActivityAdminThemeColorBinding(@androidx.annotation.NonNull CoordinatorLayout rootView,
            @androidx.annotation.NonNull MaterialButton btnPreviewAction,
            @androidx.annotation.NonNull MaterialButton btnSaveTheme,
            @androidx.annotation.NonNull MaterialCardView cardPreview,
            @androidx.annotation.NonNull Chip chipAqualiteBlue,
            @androidx.annotation.NonNull ChipGroup chipGroupPalettes,
            @androidx.annotation.NonNull Chip chipMidnightCoral,
            @androidx.annotation.NonNull Chip chipOceanEmerald,
            @androidx.annotation.NonNull Chip chipPreviewBadge,
            @androidx.annotation.NonNull Chip chipRoyalIndigo,
            @androidx.annotation.NonNull Chip chipSunsetOrange,
            @androidx.annotation.NonNull TextInputEditText etAccentColor,
            @androidx.annotation.NonNull TextInputEditText etPrimaryColor,
            @androidx.annotation.NonNull SeekBar sbAccentB,
            @androidx.annotation.NonNull SeekBar sbAccentG,
            @androidx.annotation.NonNull SeekBar sbAccentR,
            @androidx.annotation.NonNull SeekBar sbPrimaryB,
            @androidx.annotation.NonNull SeekBar sbPrimaryG,
            @androidx.annotation.NonNull SeekBar sbPrimaryR,
            @androidx.annotation.NonNull MaterialToolbar toolbar,
            @androidx.annotation.NonNull TextView tvAccentB,
            @androidx.annotation.NonNull TextView tvAccentG,
            @androidx.annotation.NonNull TextView tvAccentR,
            @androidx.annotation.NonNull TextView tvPreviewSubtitle,
            @androidx.annotation.NonNull TextView tvPreviewTitle,
            @androidx.annotation.NonNull TextView tvPrimaryB,
            @androidx.annotation.NonNull TextView tvPrimaryG,
            @androidx.annotation.NonNull TextView tvPrimaryR,
            @androidx.annotation.NonNull View viewPreviewIndicator) {
        this.rootView = rootView;
        this.btnPreviewAction = btnPreviewAction;
        this.btnSaveTheme = btnSaveTheme;
        this.cardPreview = cardPreview;
        this.chipAqualiteBlue = chipAqualiteBlue;
        this.chipGroupPalettes = chipGroupPalettes;
        this.chipMidnightCoral = chipMidnightCoral;
        this.chipOceanEmerald = chipOceanEmerald;
        this.chipPreviewBadge = chipPreviewBadge;
        this.chipRoyalIndigo = chipRoyalIndigo;
        this.chipSunsetOrange = chipSunsetOrange;
        this.etAccentColor = etAccentColor;
        this.etPrimaryColor = etPrimaryColor;
        this.sbAccentB = sbAccentB;
        this.sbAccentG = sbAccentG;
        this.sbAccentR = sbAccentR;
        this.sbPrimaryB = sbPrimaryB;
        this.sbPrimaryG = sbPrimaryG;
        this.sbPrimaryR = sbPrimaryR;
        this.toolbar = toolbar;
        this.tvAccentB = tvAccentB;
        this.tvAccentG = tvAccentG;
        this.tvAccentR = tvAccentR;
        this.tvPreviewSubtitle = tvPreviewSubtitle;
        this.tvPreviewTitle = tvPreviewTitle;
        this.tvPrimaryB = tvPrimaryB;
        this.tvPrimaryG = tvPrimaryG;
        this.tvPrimaryR = tvPrimaryR;
        this.viewPreviewIndicator = viewPreviewIndicator;
    }

    @Override
    @androidx.annotation.NonNull
    public CoordinatorLayout getRoot() {
        // Returns the same view object that was passed to bind, so showing it shows exactly the
        // views these fields point to.
        return rootView;
    }

    @androidx.annotation.NonNull
    public static ActivityAdminThemeColorBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater) {
        // Inflates without a parent. The layout's root gets no parent-derived layout params and is
        // left detached, for a caller that attaches it itself.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static ActivityAdminThemeColorBinding inflate(
            @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true. With true,
        // LayoutInflater would return parent instead of the inflated layout, and bind would then
        // search and cast the wrong view. Passing parent still lets its layout params apply to the
        // new root.
        View root = inflater.inflate(R.layout.activity_admin_theme_color, parent, false);
        // With attachToParent true and a null parent, addView fails with NullPointerException. The
        // view is attached before bind runs, so if a child is missing the root is already in
        // parent when bind throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any view whose descendants carry the required ids, such as a layout inflated
     * elsewhere; it does not inflate anything itself.
     */
    @androidx.annotation.NonNull
    public static ActivityAdminThemeColorBinding bind(@androidx.annotation.NonNull View rootView) {
        // Leaves the block with id set to the first view that is missing.
        int id;
        // The labelled block lets each failed check jump past the return to the throw below. The
        // only normal exit from the block is that return, so reaching the code after it always
        // means a lookup failed.
        missingId: {
            // Lookups run in the fields' order, so when several views are missing the message
            // names the earliest. For example, with both btnSaveTheme and toolbar absent, the
            // exception reports btnSaveTheme and toolbar is never looked up.
            id = R.id.btnPreviewAction;
            MaterialButton btnPreviewAction = ViewBindings.findChildViewById(rootView, id);
            if (btnPreviewAction == null) {
                break missingId;
            }

            id = R.id.btnSaveTheme;
            MaterialButton btnSaveTheme = ViewBindings.findChildViewById(rootView, id);
            if (btnSaveTheme == null) {
                break missingId;
            }

            id = R.id.cardPreview;
            MaterialCardView cardPreview = ViewBindings.findChildViewById(rootView, id);
            if (cardPreview == null) {
                break missingId;
            }

            id = R.id.chipAqualiteBlue;
            Chip chipAqualiteBlue = ViewBindings.findChildViewById(rootView, id);
            if (chipAqualiteBlue == null) {
                break missingId;
            }

            id = R.id.chipGroupPalettes;
            ChipGroup chipGroupPalettes = ViewBindings.findChildViewById(rootView, id);
            if (chipGroupPalettes == null) {
                break missingId;
            }

            id = R.id.chipMidnightCoral;
            Chip chipMidnightCoral = ViewBindings.findChildViewById(rootView, id);
            if (chipMidnightCoral == null) {
                break missingId;
            }

            id = R.id.chipOceanEmerald;
            Chip chipOceanEmerald = ViewBindings.findChildViewById(rootView, id);
            if (chipOceanEmerald == null) {
                break missingId;
            }

            id = R.id.chipPreviewBadge;
            Chip chipPreviewBadge = ViewBindings.findChildViewById(rootView, id);
            if (chipPreviewBadge == null) {
                break missingId;
            }

            id = R.id.chipRoyalIndigo;
            Chip chipRoyalIndigo = ViewBindings.findChildViewById(rootView, id);
            if (chipRoyalIndigo == null) {
                break missingId;
            }

            id = R.id.chipSunsetOrange;
            Chip chipSunsetOrange = ViewBindings.findChildViewById(rootView, id);
            if (chipSunsetOrange == null) {
                break missingId;
            }

            id = R.id.etAccentColor;
            TextInputEditText etAccentColor = ViewBindings.findChildViewById(rootView, id);
            if (etAccentColor == null) {
                break missingId;
            }

            id = R.id.etPrimaryColor;
            TextInputEditText etPrimaryColor = ViewBindings.findChildViewById(rootView, id);
            if (etPrimaryColor == null) {
                break missingId;
            }

            id = R.id.sbAccentB;
            SeekBar sbAccentB = ViewBindings.findChildViewById(rootView, id);
            if (sbAccentB == null) {
                break missingId;
            }

            id = R.id.sbAccentG;
            SeekBar sbAccentG = ViewBindings.findChildViewById(rootView, id);
            if (sbAccentG == null) {
                break missingId;
            }

            id = R.id.sbAccentR;
            SeekBar sbAccentR = ViewBindings.findChildViewById(rootView, id);
            if (sbAccentR == null) {
                break missingId;
            }

            id = R.id.sbPrimaryB;
            SeekBar sbPrimaryB = ViewBindings.findChildViewById(rootView, id);
            if (sbPrimaryB == null) {
                break missingId;
            }

            id = R.id.sbPrimaryG;
            SeekBar sbPrimaryG = ViewBindings.findChildViewById(rootView, id);
            if (sbPrimaryG == null) {
                break missingId;
            }

            id = R.id.sbPrimaryR;
            SeekBar sbPrimaryR = ViewBindings.findChildViewById(rootView, id);
            if (sbPrimaryR == null) {
                break missingId;
            }

            // R.id.toolbar is also looked up by the vehicles, water reports and zones bindings,
            // but the search is confined to rootView's subtree, so only this layout's toolbar can
            // match.
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.tvAccentB;
            TextView tvAccentB = ViewBindings.findChildViewById(rootView, id);
            if (tvAccentB == null) {
                break missingId;
            }

            id = R.id.tvAccentG;
            TextView tvAccentG = ViewBindings.findChildViewById(rootView, id);
            if (tvAccentG == null) {
                break missingId;
            }

            id = R.id.tvAccentR;
            TextView tvAccentR = ViewBindings.findChildViewById(rootView, id);
            if (tvAccentR == null) {
                break missingId;
            }

            id = R.id.tvPreviewSubtitle;
            TextView tvPreviewSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPreviewSubtitle == null) {
                break missingId;
            }

            id = R.id.tvPreviewTitle;
            TextView tvPreviewTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvPreviewTitle == null) {
                break missingId;
            }

            id = R.id.tvPrimaryB;
            TextView tvPrimaryB = ViewBindings.findChildViewById(rootView, id);
            if (tvPrimaryB == null) {
                break missingId;
            }

            id = R.id.tvPrimaryG;
            TextView tvPrimaryG = ViewBindings.findChildViewById(rootView, id);
            if (tvPrimaryG == null) {
                break missingId;
            }

            id = R.id.tvPrimaryR;
            TextView tvPrimaryR = ViewBindings.findChildViewById(rootView, id);
            if (tvPrimaryR == null) {
                break missingId;
            }

            id = R.id.viewPreviewIndicator;
            View viewPreviewIndicator = ViewBindings.findChildViewById(rootView, id);
            if (viewPreviewIndicator == null) {
                break missingId;
            }

            // The cast happens only after all twenty-eight lookups succeed. If the inflated root
            // is not a CoordinatorLayout, this throws ClassCastException instead of the
            // missing-view message.
            return new ActivityAdminThemeColorBinding((CoordinatorLayout) rootView, btnPreviewAction, btnSaveTheme,
                    cardPreview, chipAqualiteBlue, chipGroupPalettes, chipMidnightCoral, chipOceanEmerald,
                    chipPreviewBadge, chipRoyalIndigo, chipSunsetOrange, etAccentColor, etPrimaryColor, sbAccentB,
                    sbAccentG, sbAccentR, sbPrimaryB, sbPrimaryG, sbPrimaryR, toolbar, tvAccentB, tvAccentG, tvAccentR,
                    tvPreviewSubtitle, tvPreviewTitle, tvPrimaryB, tvPrimaryG, tvPrimaryR, viewPreviewIndicator);
        }
        // id still holds the value assigned just before the failed lookup. getResourceName turns
        // it into the package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null means a caller never receives a binding with some
        // fields unset.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
