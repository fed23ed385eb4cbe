/*
 * Gives typed access to the views of the onboarding component layout: a LinearLayout root with a
 * card and two buttons, loginButton and onboardButton. The root is exposed both through getRoot
 * and as mainLayout. inflate hands its root to bind, which looks up each child by id and throws
 * with the first absent view's name.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dorvetor.petram.R;

public final class ComponentOnboardingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final MaterialButton loginButton;

  /**
   * Unlike the other public fields, this is the root itself, not a child found by id.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final MaterialButton onboardButton;

  private ComponentOnboardingBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardView, @NonNull MaterialButton loginButton,
      @NonNull LinearLayout mainLayout, @NonNull MaterialButton onboardButton) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.loginButton = loginButton;
    this.mainLayout = mainLayout;
    this.onboardButton = onboardButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentOnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params during inflation; attaching is left to addView, which
    // requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.component_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentOnboardingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id first, so the error names the view that was not found; lookups
    // stop at the first failure.
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // Cast of the root, with no id set; it throws ClassCastException if the root is not a
      // LinearLayout.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.onboardButton;
      MaterialButton onboardButton = ViewBindings.findChildViewById(rootView, id);
      if (onboardButton == null) {
        break missingId;
      }

      return new ComponentOnboardingBinding((LinearLayout) rootView, cardView, loginButton,
          mainLayout, onboardButton);
    }
    // The resource name of the failing id makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
