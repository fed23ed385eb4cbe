/*
 * Gives typed access to the item_assignment layout. Its LinearLayout root contains a
 * MaterialCardView, four IconicsImageView or RelativeLayout areas, three TextViews and a
 * MarkyMarkView for Markdown text. Both inflate overloads create the tree and hand it to bind.
 * bind resolves thirteen children by id and takes the root itself as llContainer. It returns a
 * binding only when all are present; otherwise it throws, naming the first id it failed to find.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class ItemAssignmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView assignmentCard;

  @NonNull
  public final IconicsImageView dueDateIcon;

  @NonNull
  public final RelativeLayout expirationArea;

  @NonNull
  public final IconicsImageView icon;

  /**
   * Refers to the same LinearLayout as rootView; bind fills both from the root, llContainer
   * through a cast rather than a lookup.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final MarkyMarkView markdownDescription;

  @NonNull
  public final RelativeLayout spacer;

  /**
   * Typed as plain View, so any view class carrying the spacerView id satisfies bind.
   */
  @NonNull
  public final View spacerView;

  @NonNull
  public final IconicsImageView taskDetailIcon;

  @NonNull
  public final RelativeLayout tasksDetailArea;

  @NonNull
  public final RelativeLayout titleArea;

  @NonNull
  public final TextView tvDueDate;

  @NonNull
  public final TextView tvTaskDescription;

  @NonNull
  public final TextView tvTitle;

  private ItemAssignmentBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView assignmentCard, @NonNull IconicsImageView dueDateIcon,
      @NonNull RelativeLayout expirationArea, @NonNull IconicsImageView icon,
      @NonNull LinearLayout llContainer, @NonNull MarkyMarkView markdownDescription,
      @NonNull RelativeLayout spacer, @NonNull View spacerView,
      @NonNull IconicsImageView taskDetailIcon, @NonNull RelativeLayout tasksDetailArea,
      @NonNull RelativeLayout titleArea, @NonNull TextView tvDueDate,
      @NonNull TextView tvTaskDescription, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.assignmentCard = assignmentCard;
    this.dueDateIcon = dueDateIcon;
    this.expirationArea = expirationArea;
    this.icon = icon;
    this.llContainer = llContainer;
    this.markdownDescription = markdownDescription;
    this.spacer = spacer;
    this.spacerView = spacerView;
    this.taskDetailIcon = taskDetailIcon;
    this.tasksDetailArea = tasksDetailArea;
    this.titleArea = titleArea;
    this.tvDueDate = tvDueDate;
    this.tvTaskDescription = tvTaskDescription;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssignmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssignmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false applies parent's layout params but still returns
    // this layout's root. The root is then attached with addView, which needs parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_assignment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssignmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in alphabetical order of field name, and id is set before each one. For example,
    // if both dueDateIcon and tvTitle are absent, the block exits at dueDateIcon and the exception
    // names it.
    missingId: {
      id = R.id.assignmentCard;
      // The generic result is cast to the declared type on assignment, so a view with the right id
      // but the wrong class throws ClassCastException here rather than the missing-view exception.
      MaterialCardView assignmentCard = ViewBindings.findChildViewById(rootView, id);
      if (assignmentCard == null) {
        break missingId;
      }

      id = R.id.dueDateIcon;
      IconicsImageView dueDateIcon = ViewBindings.findChildViewById(rootView, id);
      if (dueDateIcon == null) {
        break missingId;
      }

      id = R.id.expirationArea;
      RelativeLayout expirationArea = ViewBindings.findChildViewById(rootView, id);
      if (expirationArea == null) {
        break missingId;
      }

      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root's own id is not looked up; the root is used directly, and this cast throws
      // ClassCastException if it is not a LinearLayout.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.markdownDescription;
      MarkyMarkView markdownDescription = ViewBindings.findChildViewById(rootView, id);
      if (markdownDescription == null) {
        break missingId;
      }

      id = R.id.spacer;
      RelativeLayout spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.spacerView;
      // Because the target type is View, this check only confirms that some view with the
      // spacerView id exists.
      View spacerView = ViewBindings.findChildViewById(rootView, id);
      if (spacerView == null) {
        break missingId;
      }

      id = R.id.taskDetailIcon;
      IconicsImageView taskDetailIcon = ViewBindings.findChildViewById(rootView, id);
      if (taskDetailIcon == null) {
        break missingId;
      }

      id = R.id.tasksDetailArea;
      RelativeLayout tasksDetailArea = ViewBindings.findChildViewById(rootView, id);
      if (tasksDetailArea == null) {
        break missingId;
      }

      id = R.id.titleArea;
      RelativeLayout titleArea = ViewBindings.findChildViewById(rootView, id);
      if (titleArea == null) {
        break missingId;
      }

      id = R.id.tvDueDate;
      TextView tvDueDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDueDate == null) {
        break missingId;
      }

      id = R.id.tvTaskDescription;
      TextView tvTaskDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDescription == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView and llContainer receive the same object, cast twice from the same root.
      return new ItemAssignmentBinding((LinearLayout) rootView, assignmentCard, dueDateIcon,
          expirationArea, icon, llContainer, markdownDescription, spacer, spacerView, taskDetailIcon,
          tasksDetailArea, titleArea, tvDueDate, tvTaskDescription, tvTitle);
    }
    // getResourceName returns package:type/entry, so a missing tvTitle gives a message ending in
    // ":id/tvTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
