/*
 * Gives typed access to the views of the component_video layout, whose ConstraintLayout root also
 * serves as the splash field. Both inflate overloads build the view tree and pass it to bind,
 * which can also be called directly on a tree that already exists. bind looks up each child by id,
 * so a returned binding has every field set; if any view is absent it throws instead.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.dorvetor.petram.R;

public final class ComponentVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ProgressBar progressIndicator;

  /**
   * Same object as rootView: bind fills both from the root, using a cast rather than an id lookup.
   */
  @NonNull
  public final ConstraintLayout splash;

  @NonNull
  public final WebView webView;

  private ComponentVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull ProgressBar progressIndicator,
      @NonNull ConstraintLayout splash, @NonNull WebView webView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.progressIndicator = progressIndicator;
    this.splash = splash;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params, and it returns the
    // inflated root, which is added by hand below. parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.component_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentVideoBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so leaving this block keeps the first missing one,
    // checked in the order cardView, progressIndicator, webView.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, not the missing-view
      // exception.
      ConstraintLayout splash = (ConstraintLayout) rootView;

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ComponentVideoBinding((ConstraintLayout) rootView, cardView, progressIndicator,
          splash, webView);
    }
    // getResourceName returns package:type/entry, so a layout without webView produces a message
    // ending in ":id/webView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
