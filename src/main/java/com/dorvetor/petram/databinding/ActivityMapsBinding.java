/*
 * Wraps the inflated activity_maps root as a ViewBinding that exposes no child views. Each inflate
 * overload builds the view and passes it to bind, which rejects null and keeps it for getRoot.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvetor.petram.R;

public final class ActivityMapsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ActivityMapsBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches nothing at this point even when attachToParent is true, so the root is added by
    // hand below. The parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.activity_maps, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapsBinding bind(@NonNull View rootView) {
    // The root is the <fragment> with id "map"; view binding gives fragments no field.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityMapsBinding(rootView);
  }
}
