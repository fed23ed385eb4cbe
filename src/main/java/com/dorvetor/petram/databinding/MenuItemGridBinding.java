/*
 * Binds the grid menu item layout's five required children: a LinearLayout, a MaterialCardView, an
 * IconicsImageView, a FrameLayout and a TextView. inflate creates the views from the layout
 * resource and hands the root to bind. bind looks the children up by id in a fixed order and casts
 * the root to ConstraintLayout only after all are found. The first absent child ends binding with
 * an exception naming its id.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorvetor.petram.R;
import com.mikepenz.iconics.view.IconicsImageView;

public final class MenuItemGridBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout cardLayout;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final IconicsImageView icon;

  /**
   * Found by id as a child, unlike the row layout, where mainLayout is the root itself.
   */
  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final TextView title;

  private MenuItemGridBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout cardLayout, @NonNull MaterialCardView cardView,
      @NonNull IconicsImageView icon, @NonNull FrameLayout mainLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.cardLayout = cardLayout;
    this.cardView = cardView;
    this.icon = icon;
    this.mainLayout = mainLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachment is the explicit addView below.
    View root = inflater.inflate(R.layout.menu_item_grid, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemGridBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // With card_layout and title both absent, card_layout is reported because it is checked
      // first.
      id = R.id.card_layout;
      LinearLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardLayout == null) {
        break missingId;
      }

      // The same R.id.cardView also appears in the RSS item binding; each lookup searches only
      // under its own root, so the two layouts do not interfere.
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.main_layout;
      FrameLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // A root of another type throws ClassCastException here, after all lookups have passed.
      return new MenuItemGridBinding((ConstraintLayout) rootView, cardLayout, cardView, icon,
          mainLayout, title);
    }
    // Expands the failing id to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
