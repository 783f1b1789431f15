/*
 * Holds typed references to the views of the activity_order_detail layout: twelve buttons, a card
 * and a linear layout, a progress bar, a scroll view, a toolbar and twelve text views under a
 * RelativeLayout root. inflate creates the view tree and bind resolves every one of these views by
 * id, so no binding is ever built with part of its views. Because all twenty-nine views are
 * required, removing or renaming any of these ids in the layout makes bind throw at runtime
 * instead of returning. The constructor only copies references; it does no lookup or checking of
 * its own.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;

public final class ActivityOrderDetailBinding implements ViewBinding {
  /**
   * Outer RelativeLayout that contains every other bound view. getRoot returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The twelve Button fields run from here to btnTrackOrder. Each is non-null after bind, so
   * callers can set listeners or visibility without null checks.
   */
  @NonNull
  public final Button btnCancelOrder;

  @NonNull
  public final Button btnChat;

  @NonNull
  public final Button btnDeliveryProof;

  @NonNull
  public final Button btnInvoice;

  @NonNull
  public final Button btnManageOrder;

  @NonNull
  public final Button btnNavigate;

  @NonNull
  public final Button btnPayOrder;

  @NonNull
  public final Button btnRateOrder;

  @NonNull
  public final Button btnReorder;

  @NonNull
  public final Button btnReturnOrder;

  @NonNull
  public final Button btnSubmitSurvey;

  @NonNull
  public final Button btnTrackOrder;

  /**
   * Typed as CardView; if the view with this id is of another class, the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final CardView cardPaymentTimeline;

  /**
   * A LinearLayout, so callers can add child views to it at runtime as well as reading the child
   * views the layout already defines.
   */
  @NonNull
  public final LinearLayout layoutPaymentEvents;

  /**
   * Required like the other views, so the layout must contain a view with this id even when it
   * stays hidden.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * A ScrollView nested inside the RelativeLayout root. It is a separate view from rootView, so
   * code that hides or scrolls the content should use this field, not getRoot.
   */
  @NonNull
  public final ScrollView scrollDetail;

  /**
   * The androidx appcompat Toolbar, not the platform one. The view in the layout must be that
   * class or a subclass, or the assignment in bind fails.
   */
  @NonNull
  public final Toolbar toolbar;

  /**
   * The twelve TextView fields run from here to tvTotalAmount, in alphabetical order like the
   * buttons and the constructor parameters.
   */
  @NonNull
  public final TextView tvDeliveryAddress;

  @NonNull
  public final TextView tvOrderDate;

  @NonNull
  public final TextView tvOrderNotes;

  @NonNull
  public final TextView tvOrderNum;

  @NonNull
  public final TextView tvPaymentStatus;

  @NonNull
  public final TextView tvPreferredTime;

  @NonNull
  public final TextView tvProductDesc;

  @NonNull
  public final TextView tvProductPrice;

  @NonNull
  public final TextView tvRecipientName;

  @NonNull
  public final TextView tvRecipientPhone;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTotalAmount;

  /**
   * Parameters are positional and many share a type: twelve Buttons and twelve TextViews. If two
   * same-typed arguments were swapped, the code would still compile but the fields would point at
   * the wrong views, so the order here must match the call at the end of bind.
   */
  private ActivityOrderDetailBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnCancelOrder, @NonNull Button btnChat, @NonNull Button btnDeliveryProof,
      @NonNull Button btnInvoice, @NonNull Button btnManageOrder, @NonNull Button btnNavigate,
      @NonNull Button btnPayOrder, @NonNull Button btnRateOrder, @NonNull Button btnReorder,
      @NonNull Button btnReturnOrder, @NonNull Button btnSubmitSurvey,
      @NonNull Button btnTrackOrder, @NonNull CardView cardPaymentTimeline,
      @NonNull LinearLayout layoutPaymentEvents, @NonNull ProgressBar progressBar,
      @NonNull ScrollView scrollDetail, @NonNull Toolbar toolbar,
      @NonNull TextView tvDeliveryAddress, @NonNull TextView tvOrderDate,
      @NonNull TextView tvOrderNotes, @NonNull TextView tvOrderNum,
      @NonNull TextView tvPaymentStatus, @NonNull TextView tvPreferredTime,
      @NonNull TextView tvProductDesc, @NonNull TextView tvProductPrice,
      @NonNull TextView tvRecipientName, @NonNull TextView tvRecipientPhone,
      @NonNull TextView tvStatus, @NonNull TextView tvTotalAmount) {
    // Only assigns references. Non-null checks happen in bind, which is the sole caller of this
    // private constructor.
    this.rootView = rootView;
    this.btnCancelOrder = btnCancelOrder;
    this.btnChat = btnChat;
    this.btnDeliveryProof = btnDeliveryProof;
    this.btnInvoice = btnInvoice;
    this.btnManageOrder = btnManageOrder;
    this.btnNavigate = btnNavigate;
    this.btnPayOrder = btnPayOrder;
    this.btnRateOrder = btnRateOrder;
    this.btnReorder = btnReorder;
    this.btnReturnOrder = btnReturnOrder;
    this.btnSubmitSurvey = btnSubmitSurvey;
    this.btnTrackOrder = btnTrackOrder;
    this.cardPaymentTimeline = cardPaymentTimeline;
    this.layoutPaymentEvents = layoutPaymentEvents;
    this.progressBar = progressBar;
    this.scrollDetail = scrollDetail;
    this.toolbar = toolbar;
    this.tvDeliveryAddress = tvDeliveryAddress;
    this.tvOrderDate = tvOrderDate;
    this.tvOrderNotes = tvOrderNotes;
    this.tvOrderNum = tvOrderNum;
    this.tvPaymentStatus = tvPaymentStatus;
    this.tvPreferredTime = tvPreferredTime;
    this.tvProductDesc = tvProductDesc;
    this.tvProductPrice = tvProductPrice;
    this.tvRecipientName = tvRecipientName;
    this.tvRecipientPhone = tvRecipientPhone;
    this.tvStatus = tvStatus;
    this.tvTotalAmount = tvTotalAmount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the caller must attach getRoot itself, for example with
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still gives the root layout params from parent when
    // parent is non-null. When attachToParent is true, parent must be non-null or the addView call
    // throws.
    View root = inflater.inflate(R.layout.activity_order_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOrderDetailBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block stands in for twenty-nine nested null checks. Each failed lookup breaks
    // out with id still set to the id that failed, and the code after the block reports it.
    missingId: {
      // Lookups run in the same order as the fields. For example, if btnCancelOrder through
      // btnInvoice are found but btnManageOrder is missing, the loop stops there and the message
      // names btnManageOrder, even if later views are also missing.
      id = R.id.btnCancelOrder;
      Button btnCancelOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelOrder == null) {
        break missingId;
      }

      id = R.id.btnChat;
      Button btnChat = ViewBindings.findChildViewById(rootView, id);
      if (btnChat == null) {
        break missingId;
      }

      id = R.id.btnDeliveryProof;
      Button btnDeliveryProof = ViewBindings.findChildViewById(rootView, id);
      if (btnDeliveryProof == null) {
        break missingId;
      }

      id = R.id.btnInvoice;
      Button btnInvoice = ViewBindings.findChildViewById(rootView, id);
      if (btnInvoice == null) {
        break missingId;
      }

      id = R.id.btnManageOrder;
      Button btnManageOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnManageOrder == null) {
        break missingId;
      }

      id = R.id.btnNavigate;
      Button btnNavigate = ViewBindings.findChildViewById(rootView, id);
      if (btnNavigate == null) {
        break missingId;
      }

      id = R.id.btnPayOrder;
      Button btnPayOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnPayOrder == null) {
        break missingId;
      }

      id = R.id.btnRateOrder;
      Button btnRateOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnRateOrder == null) {
        break missingId;
      }

      id = R.id.btnReorder;
      Button btnReorder = ViewBindings.findChildViewById(rootView, id);
      if (btnReorder == null) {
        break missingId;
      }

      id = R.id.btnReturnOrder;
      Button btnReturnOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnReturnOrder == null) {
        break missingId;
      }

      id = R.id.btnSubmitSurvey;
      Button btnSubmitSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmitSurvey == null) {
        break missingId;
      }

      id = R.id.btnTrackOrder;
      Button btnTrackOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnTrackOrder == null) {
        break missingId;
      }

      // The generic lookup takes its target type from the variable, so a CardView id bound to a
      // different view class fails at this assignment, not later.
      id = R.id.cardPaymentTimeline;
      CardView cardPaymentTimeline = ViewBindings.findChildViewById(rootView, id);
      if (cardPaymentTimeline == null) {
        break missingId;
      }

      id = R.id.layoutPaymentEvents;
      LinearLayout layoutPaymentEvents = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaymentEvents == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.scrollDetail;
      ScrollView scrollDetail = ViewBindings.findChildViewById(rootView, id);
      if (scrollDetail == null) {
        break missingId;
      }

      // As with every lookup here, a missing toolbar is treated the same as a missing text view:
      // the whole bind fails rather than leaving one field null.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDeliveryAddress;
      TextView tvDeliveryAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDeliveryAddress == null) {
        break missingId;
      }

      id = R.id.tvOrderDate;
      TextView tvOrderDate = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderDate == null) {
        break missingId;
      }

      id = R.id.tvOrderNotes;
      TextView tvOrderNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNotes == null) {
        break missingId;
      }

      id = R.id.tvOrderNum;
      TextView tvOrderNum = ViewBindings.findChildViewById(rootView, id);
      if (tvOrderNum == null) {
        break missingId;
      }

      id = R.id.tvPaymentStatus;
      TextView tvPaymentStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentStatus == null) {
        break missingId;
      }

      id = R.id.tvPreferredTime;
      TextView tvPreferredTime = ViewBindings.findChildViewById(rootView, id);
      if (tvPreferredTime == null) {
        break missingId;
      }

      id = R.id.tvProductDesc;
      TextView tvProductDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvProductDesc == null) {
        break missingId;
      }

      id = R.id.tvProductPrice;
      TextView tvProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = R.id.tvRecipientName;
      TextView tvRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientName == null) {
        break missingId;
      }

      id = R.id.tvRecipientPhone;
      TextView tvRecipientPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvRecipientPhone == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvTotalAmount;
      TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalAmount == null) {
        break missingId;
      }

      // Runs only when all twenty-nine lookups succeeded. The cast requires rootView to be a
      // RelativeLayout, and the argument order matches the constructor parameter order.
      return new ActivityOrderDetailBinding((RelativeLayout) rootView, btnCancelOrder, btnChat,
          btnDeliveryProof, btnInvoice, btnManageOrder, btnNavigate, btnPayOrder, btnRateOrder,
          btnReorder, btnReturnOrder, btnSubmitSurvey, btnTrackOrder, cardPaymentTimeline,
          layoutPaymentEvents, progressBar, scrollDetail, toolbar, tvDeliveryAddress, tvOrderDate,
          tvOrderNotes, tvOrderNum, tvPaymentStatus, tvPreferredTime, tvProductDesc, tvProductPrice,
          tvRecipientName, tvRecipientPhone, tvStatus, tvTotalAmount);
    }
    // Converts the failing int id into its package:id/name resource name so the
    // NullPointerException message points at the exact view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
