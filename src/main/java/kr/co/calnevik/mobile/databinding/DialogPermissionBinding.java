/*
 * Binds the permission dialog layout to typed fields. `inflate` builds the view tree and passes
 * its root to `bind`, which looks up the allow button, the deny button and the message text by id.
 * It returns an instance holding all three, or throws naming the first one it cannot find.
 */
package kr.co.calnevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.calnevik.mobile.R;

public final class DialogPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAllow;

  @NonNull
  public final Button btnDenied;

  @NonNull
  public final TextView message;

  /**
   * Private, so `bind` is the only way to create an instance, and it passes only views it has
   * found.
   */
  private DialogPermissionBinding(@NonNull LinearLayout rootView, @NonNull Button btnAllow,
      @NonNull Button btnDenied, @NonNull TextView message) {
    this.rootView = rootView;
    this.btnAllow = btnAllow;
    this.btnDenied = btnDenied;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so it returns the layout's own root rather than the
    // parent. With `attachToParent` true, a null parent makes `addView` throw
    // `NullPointerException`.
    View root = inflater.inflate(R.layout.dialog_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // Lookups run in field order. A miss leaves `id` holding that view's id and jumps past the
    // return to the exception below.
    missingId: {
      id = R.id.btn_allow;
      Button btnAllow = ViewBindings.findChildViewById(rootView, id);
      if (btnAllow == null) {
        break missingId;
      }

      id = R.id.btn_denied;
      Button btnDenied = ViewBindings.findChildViewById(rootView, id);
      if (btnDenied == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast requires the layout root to be a `LinearLayout`; any other root type throws
      // `ClassCastException`.
      return new DialogPermissionBinding((LinearLayout) rootView, btnAllow, btnDenied, message);
    }
    // `getResourceName` gives the full "package:id/name" form, so the message names the missing
    // view exactly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
