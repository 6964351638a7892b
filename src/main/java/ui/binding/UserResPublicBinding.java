/*
 * Binds the views of the public user-resource layout. inflate builds the tree from
 * fragment_user_res_public and hands it to bind, which finds each required child by id and wraps
 * them in final fields. The root is cast to ConstraintLayout and kept as both rootView and
 * rootLayout. bind stops at the first missing id in its lookup order and throws a
 * NullPointerException naming that resource.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.elrirel.R;
import com.elrirel.utils.CircularHead;

import androidx.viewbinding.ViewBinding;
import app.view.ViewFinder;

import layout.common.SafeImageView;

/**
 * Some fields differ in name from their ids, for example viewPager comes from pager and userPic
 * from unlogin_userPic, so search by id when tracing a layout change.
 */
public final class UserResPublicBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SafeImageView backButton9;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * bind sets this from the root itself, so it is the same object as rootView.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ImageView imageView39;

  @NonNull
  public final ViewPager viewPager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView textView226;

  @NonNull
  public final TextView textView227;

  @NonNull
  public final TextView textView228;

  @NonNull
  public final TextView textView229;

  @NonNull
  public final TextView textView230;

  @NonNull
  public final TextView textView231;

  @NonNull
  public final TextView textView234;

  @NonNull
  public final CircularHead userPic;

  /**
   * Only assigns. bind supplies the root for both rootView and rootLayout, while a direct caller
   * could pass two different layouts and nothing here would check.
   */
  public UserResPublicBinding(@NonNull ConstraintLayout rootView, @NonNull SafeImageView backButton9,
      @NonNull FrameLayout bannerContainer, @NonNull ConstraintLayout rootLayout,
      @NonNull ImageView imageView39, @NonNull ViewPager viewPager, @NonNull TabLayout tabLayout,
      @NonNull TextView textView226, @NonNull TextView textView227, @NonNull TextView textView228,
      @NonNull TextView textView229, @NonNull TextView textView230, @NonNull TextView textView231,
      @NonNull TextView textView234, @NonNull CircularHead userPic) {
    this.rootView = rootView;
    this.backButton9 = backButton9;
    this.bannerContainer = bannerContainer;
    this.rootLayout = rootLayout;
    this.imageView39 = imageView39;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
    this.textView226 = textView226;
    this.textView227 = textView227;
    this.textView228 = textView228;
    this.textView229 = textView229;
    this.textView230 = textView230;
    this.textView231 = textView231;
    this.textView234 = textView234;
    this.userPic = userPic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserResPublicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached but with parent given, so the inflater can derive layout params from
    // parent; attaching is done below only on request.
    View root = inflater.inflate(R.layout.fragment_user_res_public, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserResPublicBinding bind(@NonNull View rootView) {
    // Each id is stored before its lookup so a missing view can be reported by resource name.
    int id;
    // Any null lookup breaks out with id left at that view's id, and only a full set of lookups
    // reaches the return. Example: if pager is missing, the first two lookups and the root cast
    // succeed, id becomes R.id.pager, and the message names that entry.
    missingId: {
      id = R.id.back_bt9;
      SafeImageView backButton9 = ViewFinder.findViewRecursive(rootView, id);
      if (backButton9 == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewFinder.findViewRecursive(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // The cast comes after the first two lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException here only when back_bt9 and bannerContainer were both found.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.imageView39;
      ImageView imageView39 = ViewFinder.findViewRecursive(rootView, id);
      if (imageView39 == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager viewPager = ViewFinder.findViewRecursive(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewFinder.findViewRecursive(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textView226;
      TextView textView226 = ViewFinder.findViewRecursive(rootView, id);
      if (textView226 == null) {
        break missingId;
      }

      id = R.id.textView227;
      TextView textView227 = ViewFinder.findViewRecursive(rootView, id);
      if (textView227 == null) {
        break missingId;
      }

      id = R.id.textView228;
      TextView textView228 = ViewFinder.findViewRecursive(rootView, id);
      if (textView228 == null) {
        break missingId;
      }

      id = R.id.textView229;
      TextView textView229 = ViewFinder.findViewRecursive(rootView, id);
      if (textView229 == null) {
        break missingId;
      }

      id = R.id.textView230;
      TextView textView230 = ViewFinder.findViewRecursive(rootView, id);
      if (textView230 == null) {
        break missingId;
      }

      id = R.id.textView231;
      TextView textView231 = ViewFinder.findViewRecursive(rootView, id);
      if (textView231 == null) {
        break missingId;
      }

      id = R.id.textView234;
      TextView textView234 = ViewFinder.findViewRecursive(rootView, id);
      if (textView234 == null) {
        break missingId;
      }

      id = R.id.unlogin_userPic;
      CircularHead userPic = ViewFinder.findViewRecursive(rootView, id);
      if (userPic == null) {
        break missingId;
      }

      // rootLayout fills both the rootView and rootLayout parameters.
      return new UserResPublicBinding(rootLayout, backButton9, bannerContainer,
          rootLayout, imageView39, viewPager, tabLayout, textView226, textView227, textView228,
          textView229, textView230, textView231, textView234, userPic);
    }
    // Turns the stored id into its full resource name so the message names the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
