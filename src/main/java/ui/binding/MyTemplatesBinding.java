/*
 * Gives callers typed fields for the views of the fragment_my_templates layout, so they do not
 * repeat id lookups. inflate builds the view tree and passes its root to bind, and bind also
 * accepts a root that was inflated elsewhere. bind looks up 22 children by id in a fixed order and
 * passes them, with the root, to the constructor. The finished object only keeps final fields, and
 * rootView and rootLayout hold the same ConstraintLayout. A missing child stops binding with a
 * NullPointerException, and a root of another class fails the ConstraintLayout cast.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.elrirel.R;

import layout.common.SafeImageView;

/**
 * Each field is final and set once by the constructor, so a binding stays tied to the one view
 * tree it was built from; a new tree needs a new inflate or bind call.
 */
public final class MyTemplatesBinding implements ViewBinding {
  /**
   * The root of the tree; getRoot returns it, and bind stores the same object again as rootLayout.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout audioEffect;

  /**
   * Bound to R.id.back_bt2 and typed as SafeImageView, so bind needs the layout to declare that
   * class at that id.
   */
  @NonNull
  public final SafeImageView backButton;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ConstraintLayout font;

  /**
   * The same ConstraintLayout as rootView, taken by casting the root rather than by an id lookup,
   * so no missing-view check guards it.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout greenScreen;

  /**
   * firstIcon through fifthIcon take R.id.imageView52, 53, 55, 57 and 58 in that order, so the
   * field order, not the number suffix, ties each icon to its view.
   */
  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  @NonNull
  public final ImageView thirdIcon;

  @NonNull
  public final ImageView fourthIcon;

  @NonNull
  public final ImageView fifthIcon;

  @NonNull
  public final ConstraintLayout searchContainer;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final ConstraintLayout sticker;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * titleText through statusText take R.id.textView133, 135, 138, 139, 81 and 92 in that order;
   * the ids are not ascending, so match them by position.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView statusText;

  /**
   * Bound to R.id.types.
   */
  @NonNull
  public final HorizontalScrollView typeScroll;

  @NonNull
  public final ViewPager viewPager;

  public MyTemplatesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout audioEffect, @NonNull SafeImageView backButton,
      @NonNull FrameLayout bannerContainer, @NonNull ConstraintLayout font,
      @NonNull ConstraintLayout rootLayout, @NonNull ConstraintLayout greenScreen,
      @NonNull ImageView firstIcon, @NonNull ImageView secondIcon, @NonNull ImageView thirdIcon,
      @NonNull ImageView fourthIcon, @NonNull ImageView fifthIcon,
      @NonNull ConstraintLayout searchContainer, @NonNull SearchView searchView,
      @NonNull ConstraintLayout sticker, @NonNull TabLayout tabLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView descriptionText, @NonNull TextView countText,
      @NonNull TextView nameText, @NonNull TextView statusText,
      @NonNull HorizontalScrollView typeScroll, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.audioEffect = audioEffect;
    this.backButton = backButton;
    this.bannerContainer = bannerContainer;
    this.font = font;
    this.rootLayout = rootLayout;
    this.greenScreen = greenScreen;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.thirdIcon = thirdIcon;
    this.fourthIcon = fourthIcon;
    this.fifthIcon = fifthIcon;
    this.searchContainer = searchContainer;
    this.searchView = searchView;
    this.sticker = sticker;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.descriptionText = descriptionText;
    this.countText = countText;
    this.nameText = nameText;
    this.statusText = statusText;
    this.typeScroll = typeScroll;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same object as rootLayout: the root that inflate created or that was passed to bind.
    return rootView;
  }

  @NonNull
  public static MyTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, a non-null parent still supplies the root's layout params, but the
    // inflater returns the layout's own root rather than the parent, which is what bind must
    // receive.
    View root = inflater.inflate(R.layout.fragment_my_templates, parent, false);
    if (attachToParent) {
      // Attaches the root as the last child of parent; with attachToParent false the caller must
      // add it somewhere itself.
      parent.addView(root);
    }
    // Binding runs after the attach, so if a required view is missing the exception leaves root
    // already added to parent.
    return bind(root);
  }

  @NonNull
  public static MyTemplatesBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the code after the block can still read it; every
    // break follows an assignment, so it always holds the id whose lookup failed.
    int id;
    // Leaving this block early keeps the id of the first view that was not found.
    missingId: {
      id = R.id.audioeffect;
      // Searches the views under rootView for the id and returns null when none matches; assigning
      // the result to a concrete type casts it, so a view of another class throws
      // ClassCastException rather than a missing-view error.
      ConstraintLayout audioEffect = ViewBindings.findChildViewById(rootView, id);
      if (audioEffect == null) {
        break missingId;
      }

      id = R.id.back_bt2;
      SafeImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.font;
      ConstraintLayout font = ViewBindings.findChildViewById(rootView, id);
      if (font == null) {
        break missingId;
      }

      // This cast runs after four lookups. If audioeffect, back_bt2, bannerContainer or font is
      // missing, that is reported first; otherwise a root of another class throws
      // ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.greenscreen;
      ConstraintLayout greenScreen = ViewBindings.findChildViewById(rootView, id);
      if (greenScreen == null) {
        break missingId;
      }

      id = R.id.imageView52;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = R.id.imageView53;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = R.id.imageView55;
      ImageView thirdIcon = ViewBindings.findChildViewById(rootView, id);
      if (thirdIcon == null) {
        break missingId;
      }

      id = R.id.imageView57;
      ImageView fourthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fourthIcon == null) {
        break missingId;
      }

      id = R.id.imageView58;
      ImageView fifthIcon = ViewBindings.findChildViewById(rootView, id);
      if (fifthIcon == null) {
        break missingId;
      }

      id = R.id.search_container;
      ConstraintLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.searchView2;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.sticker;
      ConstraintLayout sticker = ViewBindings.findChildViewById(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textView133;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.textView135;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.textView138;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.textView139;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.textView81;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.textView92;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.types;
      HorizontalScrollView typeScroll = ViewBindings.findChildViewById(rootView, id);
      if (typeScroll == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all 22 lookups returned a view; the root is cast again with the same
      // cast as rootLayout, so both fields hold one object.
      return new MyTemplatesBinding((ConstraintLayout) rootView, audioEffect, backButton,
          bannerContainer, font, rootLayout, greenScreen, firstIcon, secondIcon, thirdIcon,
          fourthIcon, fifthIcon, searchContainer, searchView, sticker, tabLayout, titleText,
          subtitleText, descriptionText, countText, nameText, statusText, typeScroll, viewPager);
    }
    // Only the first missing id reaches this point, so a layout missing several views shows one at
    // a time in lookup order. The name has the form package:id/entry, such as
    // "com.elrirel:id/font".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException even though the cause is a missing view, so
    // code that catches binding failures must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
