/*
 * Gives typed access to the item_assignment_detail layout. Its LinearLayout root contains a
 * MaterialCardView, three RelativeLayout areas, three FrameLayouts, three IconicsImageViews, five
 * TextViews and a MarkyMarkView. Both inflate overloads create the tree and pass it to bind, which
 * can also be used on a tree built elsewhere. bind resolves sixteen children by id and uses the
 * root itself as llContainer. A binding is returned only when every view is found; otherwise a
 * NullPointerException names the first id it failed to find.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorvetor.petram.R;
import com.m2mobi.markymarkandroid.MarkyMarkView;
import com.mikepenz.iconics.view.IconicsImageView;

public final class ItemAssignmentDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView assignmentCard;

  @NonNull
  public final RelativeLayout descriptionArea;

  @NonNull
  public final IconicsImageView icon;

  @NonNull
  public final IconicsImageView icon2;

  @NonNull
  public final IconicsImageView icon3;

  @NonNull
  public final FrameLayout iconFrame;

  @NonNull
  public final FrameLayout iconFrame2;

  /**
   * Same object as rootView: bind takes it from the root by a cast, not from an id lookup.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final MarkyMarkView markdownDescription;

  @NonNull
  public final RelativeLayout requiredArea;

  @NonNull
  public final FrameLayout requiredIconFrame;

  @NonNull
  public final RelativeLayout titleArea;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvNumber2;

  @NonNull
  public final TextView tvNumber3;

  @NonNull
  public final TextView tvRequired;

  @NonNull
  public final TextView tvTitle;

  private ItemAssignmentDetailBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView assignmentCard, @NonNull RelativeLayout descriptionArea,
      @NonNull IconicsImageView icon, @NonNull IconicsImageView icon2,
      @NonNull IconicsImageView icon3, @NonNull FrameLayout iconFrame,
      @NonNull FrameLayout iconFrame2, @NonNull LinearLayout llContainer,
      @NonNull MarkyMarkView markdownDescription, @NonNull RelativeLayout requiredArea,
      @NonNull FrameLayout requiredIconFrame, @NonNull RelativeLayout titleArea,
      @NonNull TextView tvNumber, @NonNull TextView tvNumber2, @NonNull TextView tvNumber3,
      @NonNull TextView tvRequired, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.assignmentCard = assignmentCard;
    this.descriptionArea = descriptionArea;
    this.icon = icon;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.iconFrame = iconFrame;
    this.iconFrame2 = iconFrame2;
    this.llContainer = llContainer;
    this.markdownDescription = markdownDescription;
    this.requiredArea = requiredArea;
    this.requiredIconFrame = requiredIconFrame;
    this.titleArea = titleArea;
    this.tvNumber = tvNumber;
    this.tvNumber2 = tvNumber2;
    this.tvNumber3 = tvNumber3;
    this.tvRequired = tvRequired;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssignmentDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attachment, so the root is returned alone, without layout params from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssignmentDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, the returned view is this layout's root; it is attached by
    // hand below. That step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_assignment_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssignmentDetailBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of field name, and id is updated before each. For example,
    // if icon3 and tvRequired are both absent, the block exits at icon3, so the exception names
    // icon3 and tvRequired is never checked.
    missingId: {
      id = R.id.assignmentCard;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // another class throws ClassCastException, not the exception built below.
      MaterialCardView assignmentCard = ViewBindings.findChildViewById(rootView, id);
      if (assignmentCard == null) {
        break missingId;
      }

      id = R.id.descriptionArea;
      RelativeLayout descriptionArea = ViewBindings.findChildViewById(rootView, id);
      if (descriptionArea == null) {
        break missingId;
      }

      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon2;
      IconicsImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      IconicsImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.iconFrame;
      FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
      if (iconFrame == null) {
        break missingId;
      }

      id = R.id.iconFrame2;
      FrameLayout iconFrame2 = ViewBindings.findChildViewById(rootView, id);
      if (iconFrame2 == null) {
        break missingId;
      }

      // This cast comes partway through the lookups, so a root that is not a LinearLayout throws
      // ClassCastException here, even when later views are missing.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.markdownDescription;
      MarkyMarkView markdownDescription = ViewBindings.findChildViewById(rootView, id);
      if (markdownDescription == null) {
        break missingId;
      }

      id = R.id.requiredArea;
      RelativeLayout requiredArea = ViewBindings.findChildViewById(rootView, id);
      if (requiredArea == null) {
        break missingId;
      }

      id = R.id.requiredIconFrame;
      FrameLayout requiredIconFrame = ViewBindings.findChildViewById(rootView, id);
      if (requiredIconFrame == null) {
        break missingId;
      }

      id = R.id.titleArea;
      RelativeLayout titleArea = ViewBindings.findChildViewById(rootView, id);
      if (titleArea == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tvNumber2;
      TextView tvNumber2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber2 == null) {
        break missingId;
      }

      id = R.id.tvNumber3;
      TextView tvNumber3 = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber3 == null) {
        break missingId;
      }

      id = R.id.tvRequired;
      TextView tvRequired = ViewBindings.findChildViewById(rootView, id);
      if (tvRequired == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Every argument is non-null at this point, and both the first argument and llContainer are
      // the root.
      return new ItemAssignmentDetailBinding((LinearLayout) rootView, assignmentCard,
          descriptionArea, icon, icon2, icon3, iconFrame, iconFrame2, llContainer,
          markdownDescription, requiredArea, requiredIconFrame, titleArea, tvNumber, tvNumber2,
          tvNumber3, tvRequired, tvTitle);
    }
    // The resource name has the form package:type/entry, so a missing tvNumber2 gives a message
    // ending in ":id/tvNumber2".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
