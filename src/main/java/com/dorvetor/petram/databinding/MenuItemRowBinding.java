/*
 * Binds the row menu item layout, whose RelativeLayout root also serves as mainLayout, plus an
 * icon and a title found by id. inflate builds the tree from the layout and passes the root to
 * bind, which resolves the two children in order and fails with the missing id's name on the first
 * absent one.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvetor.petram.R;
import com.mikepenz.iconics.view.IconicsImageView;

public final class MenuItemRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final IconicsImageView icon;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final TextView title;

  /**
   * bind passes the same RelativeLayout for rootView and mainLayout.
   */
  private MenuItemRowBinding(@NonNull RelativeLayout rootView, @NonNull IconicsImageView icon,
      @NonNull RelativeLayout mainLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.mainLayout = mainLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.menu_item_row, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // If icon and title are both missing, icon is the one reported.
      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // No lookup here, so id still holds R.id.icon, which no break reads before title reassigns
      // it. A root that is not a RelativeLayout throws ClassCastException before title is looked
      // up.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MenuItemRowBinding((RelativeLayout) rootView, icon, mainLayout, title);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
