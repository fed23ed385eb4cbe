/*
 * Binds a section layout whose LinearLayout root has no child views looked up by id, so the
 * binding holds only the root.
 */
package com.dorvetor.petram.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorvetor.petram.R;

public final class ComponentSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ComponentSectionBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView does when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.component_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentSectionBinding bind(@NonNull View rootView) {
    // With no lookups to dereference rootView, this check is what stops a null root from yielding
    // a binding whose getRoot() returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ComponentSectionBinding((LinearLayout) rootView);
  }
}
