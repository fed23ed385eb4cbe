/*
 * Gives typed access to the views of the inbox component layout, whose LinearLayout root holds a
 * card, two guidelines, two icons, four text views and several constraint areas. An instance comes
 * either from inflate, which builds the layout and hands its root to bind, or from bind on a root
 * the caller already has. bind resolves each required child by id before the private constructor
 * runs. If any child is absent it throws an exception naming the first one, so a returned binding
 * never holds a null field.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorvetor.petram.R;
import com.mikepenz.iconics.view.IconicsImageView;

/**
 * All fields are final and set once in the private constructor, so an instance is fixed after bind
 * returns.
 */
public final class ComponentInboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconicsImageView assignmentsIcon;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final Guideline horGuideline;

  @NonNull
  public final IconicsImageView inboxIcon;

  @NonNull
  public final ConstraintLayout leftArea;

  /**
   * Not found by id: bind stores the root itself here, so this field and getRoot() refer to the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ConstraintLayout rightArea;

  @NonNull
  public final TextView tvAssignments;

  @NonNull
  public final TextView tvAssignmentsBadge;

  @NonNull
  public final TextView tvInbox;

  @NonNull
  public final TextView tvInboxBadge;

  @NonNull
  public final Guideline verGuideline;

  /**
   * Does no checking of its own; it relies on bind having already rejected any absent view.
   */
  private ComponentInboxBinding(@NonNull LinearLayout rootView,
      @NonNull IconicsImageView assignmentsIcon, @NonNull MaterialCardView cardView,
      @NonNull Guideline horGuideline, @NonNull IconicsImageView inboxIcon,
      @NonNull ConstraintLayout leftArea, @NonNull LinearLayout llContainer,
      @NonNull ConstraintLayout mainLayout, @NonNull ConstraintLayout rightArea,
      @NonNull TextView tvAssignments, @NonNull TextView tvAssignmentsBadge,
      @NonNull TextView tvInbox, @NonNull TextView tvInboxBadge, @NonNull Guideline verGuideline) {
    this.rootView = rootView;
    this.assignmentsIcon = assignmentsIcon;
    this.cardView = cardView;
    this.horGuideline = horGuideline;
    this.inboxIcon = inboxIcon;
    this.leftArea = leftArea;
    this.llContainer = llContainer;
    this.mainLayout = mainLayout;
    this.rightArea = rightArea;
    this.tvAssignments = tvAssignments;
    this.tvAssignmentsBadge = tvAssignmentsBadge;
    this.tvInbox = tvInbox;
    this.tvInboxBadge = tvInboxBadge;
    this.verGuideline = verGuideline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentInboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentInboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false whatever attachToParent is, so the inflater uses parent only to create layout
    // params and addView below does the attaching; when attachToParent is true, parent must not be
    // null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.component_inbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentInboxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its id before searching, so a break out of this block leaves id naming the
    // view that was not found; if several views are absent, only the first in this order is
    // reported.
    missingId: {
      id = R.id.assignmentsIcon;
      // The generic result is cast to the declared type on assignment, so a view that has this id
      // but a different class throws ClassCastException instead of reaching the missing-view
      // error.
      IconicsImageView assignmentsIcon = ViewBindings.findChildViewById(rootView, id);
      if (assignmentsIcon == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.hor_guideline;
      Guideline horGuideline = ViewBindings.findChildViewById(rootView, id);
      if (horGuideline == null) {
        break missingId;
      }

      id = R.id.inboxIcon;
      IconicsImageView inboxIcon = ViewBindings.findChildViewById(rootView, id);
      if (inboxIcon == null) {
        break missingId;
      }

      id = R.id.left_area;
      ConstraintLayout leftArea = ViewBindings.findChildViewById(rootView, id);
      if (leftArea == null) {
        break missingId;
      }

      // The root is used directly, with no lookup and no change to id; the cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.main_layout;
      ConstraintLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.right_area;
      ConstraintLayout rightArea = ViewBindings.findChildViewById(rootView, id);
      if (rightArea == null) {
        break missingId;
      }

      id = R.id.tvAssignments;
      TextView tvAssignments = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignments == null) {
        break missingId;
      }

      id = R.id.tvAssignmentsBadge;
      TextView tvAssignmentsBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvAssignmentsBadge == null) {
        break missingId;
      }

      id = R.id.tvInbox;
      TextView tvInbox = ViewBindings.findChildViewById(rootView, id);
      if (tvInbox == null) {
        break missingId;
      }

      id = R.id.tvInboxBadge;
      TextView tvInboxBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvInboxBadge == null) {
        break missingId;
      }

      id = R.id.ver_guideline;
      Guideline verGuideline = ViewBindings.findChildViewById(rootView, id);
      if (verGuideline == null) {
        break missingId;
      }

      return new ComponentInboxBinding((LinearLayout) rootView, assignmentsIcon, cardView,
          horGuideline, inboxIcon, leftArea, llContainer, mainLayout, rightArea, tvAssignments,
          tvAssignmentsBadge, tvInbox, tvInboxBadge, verGuideline);
    }
    // Converts the numeric id to its resource name, in package:type/entry form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
