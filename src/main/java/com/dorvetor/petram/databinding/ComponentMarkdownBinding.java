/*
 * Gives typed access to the views of the markdown component layout: a LinearLayout root with a
 * card, a MarkyMarkView and a read-more button. Every instance is built through bind, which
 * inflate also uses. bind finds each child by id and throws with the name of the first one it
 * cannot find.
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
import com.m2mobi.markymarkandroid.MarkyMarkView;

public final class ComponentMarkdownBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnReadMore;

  @NonNull
  public final MaterialCardView cardView;

  /**
   * Refers to the root itself, the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final MarkyMarkView markdownView;

  private ComponentMarkdownBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnReadMore, @NonNull MaterialCardView cardView,
      @NonNull LinearLayout llContainer, @NonNull MarkyMarkView markdownView) {
    this.rootView = rootView;
    this.btnReadMore = btnReadMore;
    this.cardView = cardView;
    this.llContainer = llContainer;
    this.markdownView = markdownView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentMarkdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentMarkdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only shapes the root's layout params, and addView
    // attaches when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.component_markdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentMarkdownBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks run in this order and stop at the first absent view, leaving its id in id for the
    // error below.
    missingId: {
      id = R.id.btn_read_more;
      MaterialButton btnReadMore = ViewBindings.findChildViewById(rootView, id);
      if (btnReadMore == null) {
        break missingId;
      }

      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // No lookup: the root is cast directly, throwing ClassCastException if it is not a
      // LinearLayout.
      LinearLayout llContainer = (LinearLayout) rootView;

      id = R.id.markdownView;
      MarkyMarkView markdownView = ViewBindings.findChildViewById(rootView, id);
      if (markdownView == null) {
        break missingId;
      }

      // All three looked-up views were found, so every argument is non-null.
      return new ComponentMarkdownBinding((LinearLayout) rootView, btnReadMore, cardView,
          llContainer, markdownView);
    }
    // getResourceName turns the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
