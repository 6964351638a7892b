/*
 * Binds the fragment_product_share_record layout to final fields: a back image, a banner frame, a
 * PullLoadMoreRecyclerView list, a title text and a plain View. inflate creates the tree and
 * passes its root to bind. bind looks up five children by id in order and throws a
 * NullPointerException naming the first one it cannot find. The root itself is kept twice, as
 * rootView and rootLayout.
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

public final class ProductShareRecordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Bound to R.id.back.
   */
  @NonNull
  public final ImageView backButton;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final PullLoadMoreRecyclerView itemList;

  /**
   * Bound to R.id.textView96.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Typed only as View, so any view class at R.id.goto_share_square passes the lookup; callers
   * that need a subtype must cast it themselves.
   */
  @NonNull
  public final View gotoShareSquareButton;

  /**
   * Stores the references without run-time null checks; bind supplies only views it found.
   */
  public ProductShareRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull FrameLayout bannerContainer,
      @NonNull ConstraintLayout rootLayout, @NonNull PullLoadMoreRecyclerView itemList,
      @NonNull TextView titleText, @NonNull View gotoShareSquareButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bannerContainer = bannerContainer;
    this.rootLayout = rootLayout;
    this.itemList = itemList;
    this.titleText = titleText;
    this.gotoShareSquareButton = gotoShareSquareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same object as rootLayout.
    return rootView;
  }

  @NonNull
  public static ProductShareRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflater's return value as the layout root, while a non-null
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_product_share_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A missing view throws after the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ProductShareRecordBinding bind(@NonNull View rootView) {
    int id;
    // Leaving this block early keeps the id of the first view that was not found.
    missingId: {
      id = R.id.back;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      // The root cast comes after two lookups, so a missing back or bannerContainer is reported
      // before a root of the wrong class throws ClassCastException.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.itemlist;
      PullLoadMoreRecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.textView96;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.goto_share_square;
      // Any view found under this id is accepted, since the field's type is View.
      View gotoShareSquareButton = ViewBindings.findChildViewById(rootView, id);
      if (gotoShareSquareButton == null) {
        break missingId;
      }

      // Reached only when all five lookups returned views.
      return new ProductShareRecordBinding((ConstraintLayout) rootView, backButton, bannerContainer,
          rootLayout, itemList, titleText, gotoShareSquareButton);
    }
    // Only the first absent view of the lookup order is named, as in "com.elrirel:id/back".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
