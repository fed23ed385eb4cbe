/*
 * Gives typed access to the fragment_remote_page layout, a LinearLayout root holding an
 * IconicsImageView and a ProgressBar. The inflate overloads create the tree and call bind. bind
 * resolves both children by id and throws if either is absent, so every field of a returned
 * binding is non-null.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorvetor.petram.R;
import com.mikepenz.iconics.view.IconicsImageView;

public final class FragmentRemotePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IconicsImageView icon;

  @NonNull
  public final ProgressBar progressIndicator;

  private FragmentRemotePageBinding(@NonNull LinearLayout rootView,
      @NonNull IconicsImageView icon, @NonNull ProgressBar progressIndicator) {
    this.rootView = rootView;
    this.icon = icon;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemotePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemotePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so this method returns the layout's own root; attaching is done
    // afterwards with addView. That call needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_remote_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemotePageBinding bind(@NonNull View rootView) {
    int id;
    // icon is looked up before progressIndicator, so when both are missing the exception names
    // icon.
    missingId: {
      id = R.id.icon;
      IconicsImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.progressIndicator;
      ProgressBar progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // The root cast happens last; a root of any other type throws ClassCastException instead of
      // the missing-view exception.
      return new FragmentRemotePageBinding((LinearLayout) rootView, icon, progressIndicator);
    }
    // getResourceName gives a package:type/entry string, so the message ends in ":id/icon" or
    // ":id/progressIndicator".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
