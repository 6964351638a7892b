/*
 * Binds the fragment_product_share_item_detail layout to typed final fields. inflate creates the
 * tree through the inflater, optionally adds it to a parent and passes the root to bind. bind
 * looks up twelve children by id in a fixed order. It stops at the first one that is absent and
 * throws a NullPointerException naming it; otherwise it builds the binding. rootView and
 * rootLayout hold the same ConstraintLayout, and the fields keep pointing at that one tree.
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

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrirel.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public final class ProductShareItemDetailBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Bound to R.id.back4.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * headerContainer and contentContainer come from R.id.constraintLayout2 and
   * R.id.constraintLayout3 respectively.
   */
  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final ConstraintLayout contentContainer;

  /**
   * The root itself cast to ConstraintLayout, so no id lookup checks it.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Must be a PullLoadMoreRecyclerView at R.id.itemlist; the typed assignment in bind throws
   * ClassCastException if the layout holds another class there.
   */
  @NonNull
  public final PullLoadMoreRecyclerView itemList;

  @NonNull
  public final FrameLayout middleLine;

  /**
   * headerText, subtitleText, infoText, labelText and valueText take R.id.textView100, 101, 102,
   * 95 and 99 in that order.
   */
  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  /**
   * Bound to R.id.totaluser.
   */
  @NonNull
  public final TextView totalUserText;

  /**
   * Keeps the references as given, with no null checks at run time; bind supplies only views it
   * has found.
   */
  public ProductShareItemDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull FrameLayout bannerContainer,
      @NonNull ConstraintLayout headerContainer, @NonNull ConstraintLayout contentContainer,
      @NonNull ConstraintLayout rootLayout, @NonNull PullLoadMoreRecyclerView itemList,
      @NonNull FrameLayout middleLine, @NonNull TextView headerText,
      @NonNull TextView subtitleText, @NonNull TextView infoText, @NonNull TextView labelText,
      @NonNull TextView valueText, @NonNull TextView totalUserText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerContainer = bannerContainer;
    this.headerContainer = headerContainer;
    this.contentContainer = contentContainer;
    this.rootLayout = rootLayout;
    this.itemList = itemList;
    this.middleLine = middleLine;
    this.headerText = headerText;
    this.subtitleText = subtitleText;
    this.infoText = infoText;
    this.labelText = labelText;
    this.valueText = valueText;
    this.totalUserText = totalUserText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same object as rootLayout.
    return rootView;
  }

  @NonNull
  public static ProductShareItemDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets it shape the root's layout params while the
    // returned view stays the layout root that bind needs; attaching happens in the next step.
    View root = inflater.inflate(R.layout.fragment_product_share_item_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a failed lookup throws with root already inside parent.
    return bind(root);
  }

  @NonNull
  public static ProductShareItemDetailBinding bind(@NonNull View rootView) {
    // Visible after the labeled block and assigned before every lookup, so the failure path can
    // name the id whose lookup returned null.
    int id;
    // Leaving this block early keeps the id of the first view that was not found.
    missingId: {
      id = R.id.back4;
      // Searches the descendants of rootView for the id and yields null when it is absent.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      ConstraintLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.constraintLayout3;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // The cast comes after four lookups. A root of another class with back4, bannerContainer,
      // constraintLayout2 or constraintLayout3 absent reports the missing id; otherwise it throws
      // ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.itemlist;
      PullLoadMoreRecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.middleline;
      FrameLayout middleLine = ViewBindings.findChildViewById(rootView, id);
      if (middleLine == null) {
        break missingId;
      }

      id = R.id.textView100;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.textView101;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.textView102;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.textView95;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.textView99;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      id = R.id.totaluser;
      TextView totalUserText = ViewBindings.findChildViewById(rootView, id);
      if (totalUserText == null) {
        break missingId;
      }

      // Reached only once all twelve lookups have returned views.
      return new ProductShareItemDetailBinding((ConstraintLayout) rootView, backButton,
          bannerContainer, headerContainer, contentContainer, rootLayout, itemList, middleLine,
          headerText, subtitleText, infoText, labelText, valueText, totalUserText);
    }
    // Reports only the first view found missing, in lookup order, as a name like
    // "com.elrirel:id/itemlist".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure type is NullPointerException rather than one specific to layouts.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
