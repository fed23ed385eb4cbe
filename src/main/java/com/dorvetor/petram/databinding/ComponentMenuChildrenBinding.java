/*
 * Gives typed access to the views of the menu-children component layout: a LinearLayout root
 * holding a card and two RecyclerViews, gridView and listView. bind requires both RecyclerViews to
 * be present. A layout with only one of them fails with an exception naming the absent id.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorvetor.petram.R;

public final class ComponentMenuChildrenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final RecyclerView gridView;

  @NonNull
  public final RecyclerView listView;

  /**
   * Same object as the root; it is not looked up by id.
   */
  @NonNull
  public final LinearLayout llContainer;

  private ComponentMenuChildrenBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull RecyclerView gridView,
      @NonNull RecyclerView listView, @NonNull LinearLayout llContainer) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.gridView = gridView;
    this.listView = listView;
    this.llContainer = llContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentMenuChildrenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentMenuChildrenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so parent contributes only layout params; addView does the attaching and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.component_menu_children, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentMenuChildrenBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id being searched, so a break reports the first absent view in this
    // order.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.gridView;
      // Assignment casts the found view to RecyclerView; a view of another class with this id
      // throws ClassCastException.
      RecyclerView gridView = ViewBindings.findChildViewById(rootView, id);
      if (gridView == null) {
        break missingId;
      }

      id = R.id.listView;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // Taken from the root directly after all lookups, so it cannot trigger the missing-view
      // path.
      LinearLayout llContainer = (LinearLayout) rootView;

      return new ComponentMenuChildrenBinding((LinearLayout) rootView, cardView, gridView, listView,
          llContainer);
    }
    // Turns the id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
