/*
 * Gives typed access to the dialog_change_password layout: a LinearLayout root and three pairs of
 * views, each a TextInputLayout with a matching TextInputEditText, for the old, new and
 * confirmation passwords. Either inflate overload builds the tree and passes it to bind. bind
 * resolves all six children by id and returns a binding only when every one is found. If any is
 * absent, it throws with that id's resource name. No input is read or checked here; the class only
 * holds the views.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorvetor.petram.R;

public final class DialogChangePasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputLayout inputConfirmPassword;

  @NonNull
  public final TextInputEditText inputConfirmPasswordEdit;

  @NonNull
  public final TextInputLayout inputNewPassword;

  @NonNull
  public final TextInputEditText inputNewPasswordEdit;

  @NonNull
  public final TextInputLayout inputOldPassword;

  @NonNull
  public final TextInputEditText inputOldPasswordEdit;

  private DialogChangePasswordBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout inputConfirmPassword,
      @NonNull TextInputEditText inputConfirmPasswordEdit,
      @NonNull TextInputLayout inputNewPassword, @NonNull TextInputEditText inputNewPasswordEdit,
      @NonNull TextInputLayout inputOldPassword,
      @NonNull TextInputEditText inputOldPasswordEdit) {
    this.rootView = rootView;
    this.inputConfirmPassword = inputConfirmPassword;
    this.inputConfirmPasswordEdit = inputConfirmPasswordEdit;
    this.inputNewPassword = inputNewPassword;
    this.inputNewPasswordEdit = inputNewPasswordEdit;
    this.inputOldPassword = inputOldPassword;
    this.inputOldPasswordEdit = inputOldPasswordEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is not attached to
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflated root itself is returned; it is
    // then added by hand. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangePasswordBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run confirm, new, old, with each layout before its edit text, and id is set before
    // each. If a layout lacks both input_new_password and input_old_password_edit, the exception
    // names input_new_password, the one checked first.
    missingId: {
      id = R.id.input_confirm_password;
      // The generic result is cast to the declared type on assignment, so a view with this id but
      // a different class throws ClassCastException, not the NullPointerException below.
      TextInputLayout inputConfirmPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputConfirmPassword == null) {
        break missingId;
      }

      id = R.id.input_confirm_password_edit;
      TextInputEditText inputConfirmPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputConfirmPasswordEdit == null) {
        break missingId;
      }

      id = R.id.input_new_password;
      TextInputLayout inputNewPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputNewPassword == null) {
        break missingId;
      }

      id = R.id.input_new_password_edit;
      TextInputEditText inputNewPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputNewPasswordEdit == null) {
        break missingId;
      }

      id = R.id.input_old_password;
      TextInputLayout inputOldPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputOldPassword == null) {
        break missingId;
      }

      id = R.id.input_old_password_edit;
      TextInputEditText inputOldPasswordEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputOldPasswordEdit == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a root that is not a LinearLayout
      // fails here with ClassCastException.
      return new DialogChangePasswordBinding((LinearLayout) rootView, inputConfirmPassword,
          inputConfirmPasswordEdit, inputNewPassword, inputNewPasswordEdit, inputOldPassword,
          inputOldPasswordEdit);
    }
    // The message ends with the entry's full resource name, such as ":id/input_old_password_edit"
    // when that view is the one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
