/*
 * Gives typed access to the views of the chat screen: nineteen required children plus a
 * ConstraintLayout root. The inflate overloads build the tree from R.layout.activity_chat and pass
 * the root to bind, which finds each child by id, in the order the fields are declared, and throws
 * naming the first id it cannot find. The private constructor runs only after all nineteen lookups
 * succeed, so each public field is set once and is never null. Callers read the fields directly;
 * nothing here sets listeners, adapters or text.
 */
package com.example.aqualiteapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.aqualiteapp.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityChatBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnAttach;

  @NonNull
  public final MaterialButton btnBlock;

  @NonNull
  public final MaterialButton btnCall;

  @NonNull
  public final ImageButton btnCancelReply;

  @NonNull
  public final MaterialButton btnOnline;

  @NonNull
  public final MaterialButton btnRead;

  @NonNull
  public final MaterialButton btnSearch;

  @NonNull
  public final MaterialButton btnSend;

  @NonNull
  public final MaterialButton btnVideo;

  @NonNull
  public final TextInputEditText etMessage;

  @NonNull
  public final FloatingActionButton fabVoice;

  @NonNull
  public final MaterialCardView inputBar;

  @NonNull
  public final MaterialCardView replyChip;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextInputLayout tilMessage;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialCardView topActionsCard;

  @NonNull
  public final TextView tvReplyPreview;

  @NonNull
  public final TextView tvTyping;

  /**
   * Reached only from bind after every lookup succeeded; argument order must match the field
   * order, since several parameters share a type and a swap would still compile.
   */
  private ActivityChatBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton btnAttach,
      @NonNull MaterialButton btnBlock, @NonNull MaterialButton btnCall,
      @NonNull ImageButton btnCancelReply, @NonNull MaterialButton btnOnline,
      @NonNull MaterialButton btnRead, @NonNull MaterialButton btnSearch,
      @NonNull MaterialButton btnSend, @NonNull MaterialButton btnVideo,
      @NonNull TextInputEditText etMessage, @NonNull FloatingActionButton fabVoice,
      @NonNull MaterialCardView inputBar, @NonNull MaterialCardView replyChip,
      @NonNull RecyclerView rv, @NonNull TextInputLayout tilMessage,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialCardView topActionsCard,
      @NonNull TextView tvReplyPreview, @NonNull TextView tvTyping) {
    this.rootView = rootView;
    this.btnAttach = btnAttach;
    this.btnBlock = btnBlock;
    this.btnCall = btnCall;
    this.btnCancelReply = btnCancelReply;
    this.btnOnline = btnOnline;
    this.btnRead = btnRead;
    this.btnSearch = btnSearch;
    this.btnSend = btnSend;
    this.btnVideo = btnVideo;
    this.etMessage = etMessage;
    this.fabVoice = fabVoice;
    this.inputBar = inputBar;
    this.replyChip = replyChip;
    this.rv = rv;
    this.tilMessage = tilMessage;
    this.toolbar = toolbar;
    this.topActionsCard = topActionsCard;
    this.tvReplyPreview = tvReplyPreview;
    this.tvTyping = tvTyping;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root with no parent and leaves it detached; the caller attaches it, for example
    // through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; parent, if given, only lends layout params. When attachToParent is
    // true, parent must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws with the root already in parent.
    return bind(root);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run top to bottom and stop at the first null. If both btnCall and rv were absent,
    // the break after the third lookup leaves id equal to R.id.btnCall, so only btnCall is
    // reported and rv is never searched.
    missingId: {
      id = R.id.btnAttach;
      MaterialButton btnAttach = ViewBindings.findChildViewById(rootView, id);
      if (btnAttach == null) {
        break missingId;
      }

      id = R.id.btnBlock;
      MaterialButton btnBlock = ViewBindings.findChildViewById(rootView, id);
      if (btnBlock == null) {
        break missingId;
      }

      id = R.id.btnCall;
      MaterialButton btnCall = ViewBindings.findChildViewById(rootView, id);
      if (btnCall == null) {
        break missingId;
      }

      id = R.id.btnCancelReply;
      // The only button expected as a plain ImageButton; the view with this id must be an
      // ImageButton or a subclass, or the assignment throws ClassCastException rather than taking
      // the missing-view path.
      ImageButton btnCancelReply = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelReply == null) {
        break missingId;
      }

      id = R.id.btnOnline;
      MaterialButton btnOnline = ViewBindings.findChildViewById(rootView, id);
      if (btnOnline == null) {
        break missingId;
      }

      id = R.id.btnRead;
      MaterialButton btnRead = ViewBindings.findChildViewById(rootView, id);
      if (btnRead == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      MaterialButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btnSend;
      MaterialButton btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.btnVideo;
      MaterialButton btnVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnVideo == null) {
        break missingId;
      }

      id = R.id.etMessage;
      TextInputEditText etMessage = ViewBindings.findChildViewById(rootView, id);
      if (etMessage == null) {
        break missingId;
      }

      id = R.id.fabVoice;
      // Must be a FloatingActionButton, unlike the MaterialButton entries above it.
      FloatingActionButton fabVoice = ViewBindings.findChildViewById(rootView, id);
      if (fabVoice == null) {
        break missingId;
      }

      id = R.id.inputBar;
      MaterialCardView inputBar = ViewBindings.findChildViewById(rootView, id);
      if (inputBar == null) {
        break missingId;
      }

      id = R.id.replyChip;
      MaterialCardView replyChip = ViewBindings.findChildViewById(rootView, id);
      if (replyChip == null) {
        break missingId;
      }

      id = R.id.rv;
      // Only located here; no adapter or layout manager is set, so the caller must configure rv
      // before it shows items.
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tilMessage;
      TextInputLayout tilMessage = ViewBindings.findChildViewById(rootView, id);
      if (tilMessage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topActionsCard;
      MaterialCardView topActionsCard = ViewBindings.findChildViewById(rootView, id);
      if (topActionsCard == null) {
        break missingId;
      }

      id = R.id.tvReplyPreview;
      // Required like every other view in this layout, so the layout must contain it even when the
      // screen keeps it hidden.
      TextView tvReplyPreview = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyPreview == null) {
        break missingId;
      }

      id = R.id.tvTyping;
      TextView tvTyping = ViewBindings.findChildViewById(rootView, id);
      if (tvTyping == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityChatBinding((ConstraintLayout) rootView, btnAttach, btnBlock, btnCall,
          btnCancelReply, btnOnline, btnRead, btnSearch, btnSend, btnVideo, etMessage, fabVoice,
          inputBar, replyChip, rv, tilMessage, toolbar, topActionsCard, tvReplyPreview, tvTyping);
    }
    // id still holds the lookup that failed, so getResourceName names that view, and the
    // NullPointerException message reports it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
