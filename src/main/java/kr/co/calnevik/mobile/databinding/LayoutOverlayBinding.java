/*
 * Maps the overlay layout onto twenty-one typed fields under a `ConstraintLayout` root. `inflate`
 * expands the layout, optionally adds it to a parent, and hands the root to `bind`. `bind` looks
 * up twenty children by id in a fixed order and takes the root itself as `overlay`. The instance
 * is built only once every lookup succeeds; otherwise `bind` throws with the resource name of the
 * first missing id.
 */
package kr.co.calnevik.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import kr.co.calnevik.mobile.R;

public final class LayoutOverlayBinding implements ViewBinding {
  /**
   * Returned by `getRoot`; it is the same object as `overlay`.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain `View`, so only `View` methods are available without a cast; the same holds for
   * `line`, `line1` and `view3`.
   */
  @NonNull
  public final View boxWhiteBg;

  @NonNull
  public final RelativeLayout first;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final View line;

  @NonNull
  public final View line1;

  /**
   * Not looked up by id: `bind` assigns the root view itself, so this field and `getRoot()` always
   * return the same instance.
   */
  @NonNull
  public final ConstraintLayout overlay;

  @NonNull
  public final RelativeLayout second;

  @NonNull
  public final RelativeLayout title;

  @NonNull
  public final TextView tvAi;

  @NonNull
  public final TextView tvAiTitle;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCategory2;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvCountTitle;

  @NonNull
  public final TextView tvLatest;

  @NonNull
  public final TextView tvLatestTitle;

  @NonNull
  public final TextView tvMemo;

  @NonNull
  public final TextView tvMemoTitle;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvName2;

  @NonNull
  public final View view3;

  /**
   * Private and reached only from `bind`, which passes every argument after a non-null check or,
   * for `overlay`, the root itself. The argument order must stay in step with the call in `bind`.
   */
  private LayoutOverlayBinding(@NonNull ConstraintLayout rootView, @NonNull View boxWhiteBg,
      @NonNull RelativeLayout first, @NonNull ImageView ivVip, @NonNull View line,
      @NonNull View line1, @NonNull ConstraintLayout overlay, @NonNull RelativeLayout second,
      @NonNull RelativeLayout title, @NonNull TextView tvAi, @NonNull TextView tvAiTitle,
      @NonNull TextView tvCategory, @NonNull TextView tvCategory2, @NonNull TextView tvCount,
      @NonNull TextView tvCountTitle, @NonNull TextView tvLatest,
      @NonNull TextView tvLatestTitle, @NonNull TextView tvMemo, @NonNull TextView tvMemoTitle,
      @NonNull TextView tvName, @NonNull TextView tvName2, @NonNull View view3) {
    this.rootView = rootView;
    this.boxWhiteBg = boxWhiteBg;
    this.first = first;
    this.ivVip = ivVip;
    this.line = line;
    this.line1 = line1;
    this.overlay = overlay;
    this.second = second;
    this.title = title;
    this.tvAi = tvAi;
    this.tvAiTitle = tvAiTitle;
    this.tvCategory = tvCategory;
    this.tvCategory2 = tvCategory2;
    this.tvCount = tvCount;
    this.tvCountTitle = tvCountTitle;
    this.tvLatest = tvLatest;
    this.tvLatestTitle = tvLatestTitle;
    this.tvMemo = tvMemo;
    this.tvMemoTitle = tvMemoTitle;
    this.tvName = tvName;
    this.tvName2 = tvName2;
    this.view3 = view3;
  }

  /**
   * Satisfies `ViewBinding`, letting generic code add or show the overlay without knowing its
   * fields.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout parameters are not applied; callers needing them
    // should use the three-argument form with a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, because that would make it return the parent
    // instead of the overlay root. `bind` must receive the overlay root itself.
    View root = inflater.inflate(R.layout.layout_overlay, parent, false);
    // With `attachToParent` true, `parent` must be non-null or `addView` throws
    // `NullPointerException`.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOverlayBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported in the exception.
    int id;
    // The lookup order sets which id is reported when several are absent. If both `tv_ai` and
    // `tv_memo` are missing, only `tv_ai` is named, because the block exits at the first miss.
    missingId: {
      id = R.id.box_white_bg;
      View boxWhiteBg = ViewBindings.findChildViewById(rootView, id);
      if (boxWhiteBg == null) {
        break missingId;
      }

      id = R.id.first;
      RelativeLayout first = ViewBindings.findChildViewById(rootView, id);
      if (first == null) {
        break missingId;
      }

      id = R.id.iv_vip;
      ImageView ivVip = ViewBindings.findChildViewById(rootView, id);
      if (ivVip == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      // Taken from the root instead of searched for, so it can never be missing. The cast throws
      // `ClassCastException` if the layout root is not a `ConstraintLayout`.
      ConstraintLayout overlay = (ConstraintLayout) rootView;

      id = R.id.second;
      RelativeLayout second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = R.id.title;
      RelativeLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_ai;
      TextView tvAi = ViewBindings.findChildViewById(rootView, id);
      if (tvAi == null) {
        break missingId;
      }

      id = R.id.tv_ai_title;
      TextView tvAiTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvAiTitle == null) {
        break missingId;
      }

      id = R.id.tv_category;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_category2;
      TextView tvCategory2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory2 == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_count_title;
      TextView tvCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCountTitle == null) {
        break missingId;
      }

      id = R.id.tv_latest;
      TextView tvLatest = ViewBindings.findChildViewById(rootView, id);
      if (tvLatest == null) {
        break missingId;
      }

      id = R.id.tv_latest_title;
      TextView tvLatestTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLatestTitle == null) {
        break missingId;
      }

      id = R.id.tv_memo;
      TextView tvMemo = ViewBindings.findChildViewById(rootView, id);
      if (tvMemo == null) {
        break missingId;
      }

      id = R.id.tv_memo_title;
      TextView tvMemoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMemoTitle == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_name2;
      TextView tvName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvName2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null. The arguments follow the
      // constructor's parameter order exactly.
      return new LayoutOverlayBinding((ConstraintLayout) rootView, boxWhiteBg, first, ivVip, line,
          line1, overlay, second, title, tvAi, tvAiTitle, tvCategory, tvCategory2, tvCount,
          tvCountTitle, tvLatest, tvLatestTitle, tvMemo, tvMemoTitle, tvName, tvName2, view3);
    }
    // `id` still holds the id of the view that broke out of the block. It is turned into its
    // "package:id/name" text for the `NullPointerException` message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
