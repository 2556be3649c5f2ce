/*
 * Holds typed references to a screen made of a progress bar, a `WebView` and a pull-to-refresh
 * frame, all found under one `LinearLayout` root. `inflate` builds the layout and delegates to
 * `bind`. `bind` resolves the three children in a fixed order and fails on the first that is
 * absent.
 */
package kr.co.calnevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import kr.co.calnevik.mobile.R;

public final class EventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar eventPro;

  @NonNull
  public final WebView eventView;

  /**
   * Pull-to-refresh container from the ptr library; it is found by id under the root like the
   * other two views.
   */
  @NonNull
  public final PtrClassicFrameLayout eventWebViewFrame;

  /**
   * Only `bind` calls this, so each public field is set once and is non-null for the binding's
   * lifetime.
   */
  private EventBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar eventPro,
      @NonNull WebView eventView, @NonNull PtrClassicFrameLayout eventWebViewFrame) {
    this.rootView = rootView;
    this.eventPro = eventPro;
    this.eventView = eventView;
    this.eventWebViewFrame = eventWebViewFrame;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's `layout_` attributes cannot be resolved against one and
    // are not applied until the caller adds the view somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // `false` is passed here in every case so that `root` is the layout itself. Attaching by hand
    // afterwards keeps `bind` working on the right view.
    View root = inflater.inflate(R.layout.event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // Each failed lookup breaks out with `id` already set to the view it was seeking. For example,
    // a missing `eventView` reports `R.id.eventView`, not a later id.
    missingId: {
      id = R.id.event_pro;
      ProgressBar eventPro = ViewBindings.findChildViewById(rootView, id);
      if (eventPro == null) {
        break missingId;
      }

      id = R.id.eventView;
      WebView eventView = ViewBindings.findChildViewById(rootView, id);
      if (eventView == null) {
        break missingId;
      }

      id = R.id.event_web_view_frame;
      PtrClassicFrameLayout eventWebViewFrame = ViewBindings.findChildViewById(rootView, id);
      if (eventWebViewFrame == null) {
        break missingId;
      }

      // The cast assumes the `event` layout's root is a `LinearLayout`; a different root throws
      // `ClassCastException`.
      return new EventBinding((LinearLayout) rootView, eventPro, eventView, eventWebViewFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
