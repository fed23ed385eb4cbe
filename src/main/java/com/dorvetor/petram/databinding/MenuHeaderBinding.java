/*
 * Holds typed references to the account header layout: a background image, the current
 * BezelImageView and the SmallFirst, SmallSecond and SmallThird ones, name and email texts, a
 * text-switcher image and a status-bar guideline. inflate builds the tree from the layout and
 * passes it to bind. bind treats the root itself as the header container, then looks up the other
 * nine children in order and stops at the first absent one with an exception naming its id. The
 * root is stored twice, as the private rootView behind getRoot and as the public
 * materialDrawerAccountHeader, so both give the same ConstraintLayout.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvetor.petram.R;
import com.mikepenz.materialdrawer.view.BezelImageView;

public final class MenuHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, so changes through either reach the one root view.
   */
  @NonNull
  public final ConstraintLayout materialDrawerAccountHeader;

  @NonNull
  public final AppCompatImageView materialDrawerAccountHeaderBackground;

  @NonNull
  public final BezelImageView materialDrawerAccountHeaderCurrent;

  @NonNull
  public final AppCompatTextView materialDrawerAccountHeaderEmail;

  @NonNull
  public final AppCompatTextView materialDrawerAccountHeaderName;

  @NonNull
  public final BezelImageView materialDrawerAccountHeaderSmallFirst;

  @NonNull
  public final BezelImageView materialDrawerAccountHeaderSmallSecond;

  @NonNull
  public final BezelImageView materialDrawerAccountHeaderSmallThird;

  @NonNull
  public final AppCompatImageView materialDrawerAccountHeaderTextSwitcher;

  /**
   * A ConstraintLayout helper view; bind requires it like any other child, so a layout without it
   * fails to bind.
   */
  @NonNull
  public final Guideline materialDrawerStatusbarGuideline;

  /**
   * bind passes the same root reference for rootView and materialDrawerAccountHeader.
   */
  private MenuHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout materialDrawerAccountHeader,
      @NonNull AppCompatImageView materialDrawerAccountHeaderBackground,
      @NonNull BezelImageView materialDrawerAccountHeaderCurrent,
      @NonNull AppCompatTextView materialDrawerAccountHeaderEmail,
      @NonNull AppCompatTextView materialDrawerAccountHeaderName,
      @NonNull BezelImageView materialDrawerAccountHeaderSmallFirst,
      @NonNull BezelImageView materialDrawerAccountHeaderSmallSecond,
      @NonNull BezelImageView materialDrawerAccountHeaderSmallThird,
      @NonNull AppCompatImageView materialDrawerAccountHeaderTextSwitcher,
      @NonNull Guideline materialDrawerStatusbarGuideline) {
    this.rootView = rootView;
    this.materialDrawerAccountHeader = materialDrawerAccountHeader;
    this.materialDrawerAccountHeaderBackground = materialDrawerAccountHeaderBackground;
    this.materialDrawerAccountHeaderCurrent = materialDrawerAccountHeaderCurrent;
    this.materialDrawerAccountHeaderEmail = materialDrawerAccountHeaderEmail;
    this.materialDrawerAccountHeaderName = materialDrawerAccountHeaderName;
    this.materialDrawerAccountHeaderSmallFirst = materialDrawerAccountHeaderSmallFirst;
    this.materialDrawerAccountHeaderSmallSecond = materialDrawerAccountHeaderSmallSecond;
    this.materialDrawerAccountHeaderSmallThird = materialDrawerAccountHeaderSmallThird;
    this.materialDrawerAccountHeaderTextSwitcher = materialDrawerAccountHeaderTextSwitcher;
    this.materialDrawerStatusbarGuideline = materialDrawerStatusbarGuideline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent-based layout params and no attachment; the caller places the root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching is done below so it happens once.
    View root = inflater.inflate(R.layout.menu_header, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Java accepts the read of id after this block because every break follows an assignment to
    // it.
    missingId: {
      // The cast happens before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view exception.
      ConstraintLayout materialDrawerAccountHeader = (ConstraintLayout) rootView;

      // Lookups run in this order; with email and guideline both absent, the error names
      // material_drawer_account_header_email.
      id = R.id.material_drawer_account_header_background;
      AppCompatImageView materialDrawerAccountHeaderBackground = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderBackground == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_current;
      BezelImageView materialDrawerAccountHeaderCurrent = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderCurrent == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_email;
      AppCompatTextView materialDrawerAccountHeaderEmail = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderEmail == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_name;
      AppCompatTextView materialDrawerAccountHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderName == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_small_first;
      BezelImageView materialDrawerAccountHeaderSmallFirst = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderSmallFirst == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_small_second;
      BezelImageView materialDrawerAccountHeaderSmallSecond = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderSmallSecond == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_small_third;
      BezelImageView materialDrawerAccountHeaderSmallThird = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderSmallThird == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_text_switcher;
      AppCompatImageView materialDrawerAccountHeaderTextSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerAccountHeaderTextSwitcher == null) {
        break missingId;
      }

      id = R.id.material_drawer_statusbar_guideline;
      // The last check; if it passes, all nine children exist and the holder is built.
      Guideline materialDrawerStatusbarGuideline = ViewBindings.findChildViewById(rootView, id);
      if (materialDrawerStatusbarGuideline == null) {
        break missingId;
      }

      // This cast repeats the one already done for the header field, so it cannot fail here.
      return new MenuHeaderBinding((ConstraintLayout) rootView, materialDrawerAccountHeader,
          materialDrawerAccountHeaderBackground, materialDrawerAccountHeaderCurrent,
          materialDrawerAccountHeaderEmail, materialDrawerAccountHeaderName,
          materialDrawerAccountHeaderSmallFirst, materialDrawerAccountHeaderSmallSecond,
          materialDrawerAccountHeaderSmallThird, materialDrawerAccountHeaderTextSwitcher,
          materialDrawerStatusbarGuideline);
    }
    // id still holds the lookup that failed, which getResourceName expands into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
