/*
 * Wraps the views of the primary drawer item layout so callers reach each child through a typed
 * final field instead of repeated lookups. The inflate overloads build the view tree from the
 * layout resource and hand it to bind, which finds seven required children by id, casts the root
 * to ConstraintLayout and builds the holder. A missing child stops binding with an exception that
 * names its resource. Every field is final and set only by the private constructor, so a holder
 * never changes after bind returns it.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvetor.petram.R;

public final class MaterialDrawerItemPrimaryBinding implements ViewBinding {
  /**
   * Returned through getRoot; unlike the children it is not a public field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView materialDrawerArrow;

  @NonNull
  public final LinearLayout materialDrawerArrowContainer;

  @NonNull
  public final AppCompatTextView materialDrawerBadge;

  @NonNull
  public final LinearLayout materialDrawerBadgeContainer;

  @NonNull
  public final AppCompatTextView materialDrawerDescription;

  @NonNull
  public final AppCompatImageView materialDrawerIcon;

  @NonNull
  public final AppCompatTextView materialDrawerName;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private MaterialDrawerItemPrimaryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView materialDrawerArrow,
      @NonNull LinearLayout materialDrawerArrowContainer,
      @NonNull AppCompatTextView materialDrawerBadge,
      @NonNull LinearLayout materialDrawerBadgeContainer,
      @NonNull AppCompatTextView materialDrawerDescription,
      @NonNull AppCompatImageView materialDrawerIcon,
      @NonNull AppCompatTextView materialDrawerName) {
    this.rootView = rootView;
    this.materialDrawerArrow = materialDrawerArrow;
    this.materialDrawerArrowContainer = materialDrawerArrowContainer;
    this.materialDrawerBadge = materialDrawerBadge;
    this.materialDrawerBadgeContainer = materialDrawerBadgeContainer;
    this.materialDrawerDescription = materialDrawerDescription;
    this.materialDrawerIcon = materialDrawerIcon;
    this.materialDrawerName = materialDrawerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaterialDrawerItemPrimaryBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no parent-derived layout params and is not attached; the
    // caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaterialDrawerItemPrimaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params for the root;
    // attachToRoot stays false so the explicit addView below adds the root exactly once.
    View root = inflater.inflate(R.layout.material_drawer_item_primary, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Children are resolved on the same root whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static MaterialDrawerItemPrimaryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The checks run in this fixed order, so if several views are missing the first in sequence
      // is reported: with both badge and name absent, the error names material_drawer_badge.
      id = R.id.material_drawer_arrow;
      // The lookup searches the root's descendants and yields null when none has the id; the
      // result is cast to the declared type on assignment.
      AppCompatImageView materialDrawerArrow = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerArrow == null) {
        break missingId;
      }

      id = R.id.material_drawer_arrow_container;
      LinearLayout materialDrawerArrowContainer = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerArrowContainer == null) {
        break missingId;
      }

      id = R.id.material_drawer_badge;
      AppCompatTextView materialDrawerBadge = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerBadge == null) {
        break missingId;
      }

      id = R.id.material_drawer_badge_container;
      LinearLayout materialDrawerBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerBadgeContainer == null) {
        break missingId;
      }

      id = R.id.material_drawer_description;
      AppCompatTextView materialDrawerDescription = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerDescription == null) {
        break missingId;
      }

      id = R.id.material_drawer_icon;
      AppCompatImageView materialDrawerIcon = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerIcon == null) {
        break missingId;
      }

      id = R.id.material_drawer_name;
      AppCompatTextView materialDrawerName = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerName == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast throws ClassCastException if the
      // bound root is not a ConstraintLayout, for example a view from another layout.
      return new MaterialDrawerItemPrimaryBinding((ConstraintLayout) rootView, materialDrawerArrow,
          materialDrawerArrowContainer, materialDrawerBadge, materialDrawerBadgeContainer,
          materialDrawerDescription, materialDrawerIcon, materialDrawerName);
    }
    // Labels and variables have separate namespaces, so this String can share the label's name;
    // getResourceName turns the numeric id into its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
