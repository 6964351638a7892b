/*
 * Binds the views of the single-category resource list layout. inflate builds the tree from
 * fragment_single_cata_a_e_res_list and passes it to bind, which looks up each required child by
 * id in a fixed order and wraps them in one holder of final references. The root must be a
 * ConstraintLayout and is stored twice, as rootView for getRoot and as rootLayout. A missing child
 * stops bind at the first absent id and throws a NullPointerException naming that resource, so
 * bind never returns a binding with a null view.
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

import androidx.viewbinding.ViewBinding;
import app.view.ViewFinder;

import com.elrirel.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import layout.common.SafeImageView;

/**
 * Unlike the send-resource binding, two fields here refer to the root, and one child,
 * findSimilarFrame, is held only as a plain View.
 */
public final class SingleCataResListBinding implements ViewBinding {
  /**
   * When bind builds the binding, this is the same object as rootLayout; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Both list fields, this one and itemList, are typed as PullLoadMoreRecyclerView rather than
   * RecyclerView, so code using them goes through that library type's API.
   */
  @NonNull
  public final PullLoadMoreRecyclerView audioItemList;

  @NonNull
  public final ConstraintLayout audioeffect;

  @NonNull
  public final SafeImageView backButton7;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ConstraintLayout font;

  /**
   * Filled from the root itself rather than from a child lookup, so after bind it is always the
   * same object as rootView.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout greenscreen;

  @NonNull
  public final ImageView imageView52;

  @NonNull
  public final ImageView imageView53;

  @NonNull
  public final ImageView imageView56;

  @NonNull
  public final ImageView imageView57;

  @NonNull
  public final ImageView imageView58;

  @NonNull
  public final PullLoadMoreRecyclerView itemList;

  @NonNull
  public final ConstraintLayout searchContainer;

  @NonNull
  public final SearchView searchView2;

  @NonNull
  public final ConstraintLayout sticker;

  @NonNull
  public final TextView textView133;

  @NonNull
  public final TextView textView135;

  @NonNull
  public final TextView textView138;

  @NonNull
  public final TextView textView139;

  @NonNull
  public final TextView textView140;

  @NonNull
  public final TextView textView81;

  @NonNull
  public final HorizontalScrollView types;

  @NonNull
  public final ImageView searchIcon;

  /**
   * Declared as View, so any view type with this id satisfies bind; callers must cast it to use
   * type-specific methods.
   */
  @NonNull
  public final View findSimilarFrame;

  /**
   * Only stores references. bind passes the root in both the rootView and rootLayout slots, but
   * nothing here checks that a direct caller does the same.
   */
  public SingleCataResListBinding(@NonNull ConstraintLayout rootView,
      @NonNull PullLoadMoreRecyclerView audioItemList, @NonNull ConstraintLayout audioeffect,
      @NonNull SafeImageView backButton7, @NonNull FrameLayout bannerContainer,
      @NonNull ConstraintLayout font, @NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout greenscreen,
      @NonNull ImageView imageView52, @NonNull ImageView imageView53, @NonNull ImageView imageView56,
      @NonNull ImageView imageView57, @NonNull ImageView imageView58,
      @NonNull PullLoadMoreRecyclerView itemList, @NonNull ConstraintLayout searchContainer,
      @NonNull SearchView searchView2, @NonNull ConstraintLayout sticker,
      @NonNull TextView textView133, @NonNull TextView textView135, @NonNull TextView textView138,
      @NonNull TextView textView139, @NonNull TextView textView140, @NonNull TextView textView81,
      @NonNull HorizontalScrollView types, @NonNull ImageView searchIcon,
      @NonNull View findSimilarFrame) {
    this.rootView = rootView;
    this.audioItemList = audioItemList;
    this.audioeffect = audioeffect;
    this.backButton7 = backButton7;
    this.bannerContainer = bannerContainer;
    this.font = font;
    this.rootLayout = rootLayout;
    this.greenscreen = greenscreen;
    this.imageView52 = imageView52;
    this.imageView53 = imageView53;
    this.imageView56 = imageView56;
    this.imageView57 = imageView57;
    this.imageView58 = imageView58;
    this.itemList = itemList;
    this.searchContainer = searchContainer;
    this.searchView2 = searchView2;
    this.sticker = sticker;
    this.textView133 = textView133;
    this.textView135 = textView135;
    this.textView138 = textView138;
    this.textView139 = textView139;
    this.textView140 = textView140;
    this.textView81 = textView81;
    this.types = types;
    this.searchIcon = searchIcon;
    this.findSimilarFrame = findSimilarFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleCataResListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates fragment_single_cata_a_e_res_list without attaching it, while parent still lets the
    // inflater derive layout params; attaching happens below only on request.
    View root = inflater.inflate(R.layout.fragment_single_cata_a_e_res_list, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows the attach, so on a missing view the root stays added to parent when the
    // exception is thrown.
    return bind(root);
  }

  /**
   * Accepts any view tree that contains these ids; the root must be a ConstraintLayout once the
   * first five lookups succeed.
   */
  @NonNull
  public static SingleCataResListBinding bind(@NonNull View rootView) {
    // Each id is stored before its lookup so a missing view can be reported by resource name.
    int id;
    // On a null lookup the break leaves id holding the missing view's id, and the return inside
    // the block is the only way past it without throwing. Only the first absent id in lookup order
    // is reported, and later ids are not checked.
    missingId: {
      id = R.id.audio_itemlist;
      PullLoadMoreRecyclerView audioItemList = ViewFinder.findViewRecursive(rootView, id);
      if (audioItemList == null) {
        break missingId;
      }

      id = R.id.audioeffect;
      ConstraintLayout audioeffect = ViewFinder.findViewRecursive(rootView, id);
      if (audioeffect == null) {
        break missingId;
      }

      id = R.id.back_bt7;
      SafeImageView backButton7 = ViewFinder.findViewRecursive(rootView, id);
      if (backButton7 == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewFinder.findViewRecursive(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.font;
      ConstraintLayout font = ViewFinder.findViewRecursive(rootView, id);
      if (font == null) {
        break missingId;
      }

      // The cast sits mid-sequence. If the first five children are present, a root that is not a
      // ConstraintLayout throws ClassCastException here before greenscreen is looked up. If one of
      // those five is missing, the missing-view exception is thrown instead.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.greenscreen;
      ConstraintLayout greenscreen = ViewFinder.findViewRecursive(rootView, id);
      if (greenscreen == null) {
        break missingId;
      }

      id = R.id.imageView52;
      ImageView imageView52 = ViewFinder.findViewRecursive(rootView, id);
      if (imageView52 == null) {
        break missingId;
      }

      id = R.id.imageView53;
      ImageView imageView53 = ViewFinder.findViewRecursive(rootView, id);
      if (imageView53 == null) {
        break missingId;
      }

      id = R.id.imageView56;
      ImageView imageView56 = ViewFinder.findViewRecursive(rootView, id);
      if (imageView56 == null) {
        break missingId;
      }

      id = R.id.imageView57;
      ImageView imageView57 = ViewFinder.findViewRecursive(rootView, id);
      if (imageView57 == null) {
        break missingId;
      }

      id = R.id.imageView58;
      ImageView imageView58 = ViewFinder.findViewRecursive(rootView, id);
      if (imageView58 == null) {
        break missingId;
      }

      id = R.id.itemlist;
      PullLoadMoreRecyclerView itemList = ViewFinder.findViewRecursive(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.search_container;
      ConstraintLayout searchContainer = ViewFinder.findViewRecursive(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.searchView2;
      SearchView searchView2 = ViewFinder.findViewRecursive(rootView, id);
      if (searchView2 == null) {
        break missingId;
      }

      id = R.id.sticker;
      ConstraintLayout sticker = ViewFinder.findViewRecursive(rootView, id);
      if (sticker == null) {
        break missingId;
      }

      id = R.id.textView133;
      TextView textView133 = ViewFinder.findViewRecursive(rootView, id);
      if (textView133 == null) {
        break missingId;
      }

      id = R.id.textView135;
      TextView textView135 = ViewFinder.findViewRecursive(rootView, id);
      if (textView135 == null) {
        break missingId;
      }

      id = R.id.textView138;
      TextView textView138 = ViewFinder.findViewRecursive(rootView, id);
      if (textView138 == null) {
        break missingId;
      }

      id = R.id.textView139;
      TextView textView139 = ViewFinder.findViewRecursive(rootView, id);
      if (textView139 == null) {
        break missingId;
      }

      id = R.id.textView140;
      TextView textView140 = ViewFinder.findViewRecursive(rootView, id);
      if (textView140 == null) {
        break missingId;
      }

      id = R.id.textView81;
      TextView textView81 = ViewFinder.findViewRecursive(rootView, id);
      if (textView81 == null) {
        break missingId;
      }

      id = R.id.types;
      HorizontalScrollView types = ViewFinder.findViewRecursive(rootView, id);
      if (types == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = ViewFinder.findViewRecursive(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      // Example: if only find_similar_frame is absent, all twenty-three earlier lookups succeed,
      // id ends as R.id.find_similar_frame, and the message names that entry.
      id = R.id.find_similar_frame;
      View findSimilarFrame = ViewFinder.findViewRecursive(rootView, id);
      if (findSimilarFrame == null) {
        break missingId;
      }

      // rootLayout is passed twice, so the rootView and rootLayout fields get the same root.
      return new SingleCataResListBinding(rootLayout, audioItemList, audioeffect, backButton7,
          bannerContainer, font, rootLayout, greenscreen, imageView52, imageView53, imageView56,
          imageView57, imageView58, itemList, searchContainer, searchView2, sticker, textView133,
          textView135, textView138, textView139, textView140, textView81, types, searchIcon,
          findSimilarFrame);
    }
    // getResourceName turns the stored id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so it reaches callers of bind or inflate without a declared
    // throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
