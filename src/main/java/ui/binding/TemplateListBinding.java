/*
 * Binds the fragment_a_e_template_lits layout. inflate builds the tree and passes its root to
 * bind, which finds four children by id and stores them with the root. The root is stored twice,
 * once as rootView and once as rootContainer. If a looked-up id is absent, bind throws a
 * NullPointerException naming it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrirel.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

public final class TemplateListBinding implements ViewBinding {

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A separate child found by R.id.container, not the root.
   */
  @NonNull
  public final ConstraintLayout container;

  // Same view as rootView.
  @NonNull
  public final ConstraintLayout rootContainer;

  /**
   * A PullLoadMoreRecyclerView from the pull-load-more library, filled from R.id.itemlist.
   */
  @NonNull
  public final PullLoadMoreRecyclerView itemList;

  @NonNull
  public final TextView textView264;

  @NonNull
  public final TextView textView265;

  public TemplateListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ConstraintLayout rootContainer,
      @NonNull PullLoadMoreRecyclerView itemList, @NonNull TextView textView264,
      @NonNull TextView textView265) {
    this.rootView = rootView;
    this.container = container;
    this.rootContainer = rootContainer;
    this.itemList = itemList;
    this.textView264 = textView264;
    this.textView265 = textView265;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root rather than parent, which bind needs.
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_a_e_template_lits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // Taken from rootView by cast instead of by lookup, so it can never trigger the missing-id
      // path. The root must be a ConstraintLayout.
      ConstraintLayout rootContainer = (ConstraintLayout) rootView;

      id = R.id.itemlist;
      PullLoadMoreRecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.textView264;
      TextView textView264 = ViewBindings.findChildViewById(rootView, id);
      if (textView264 == null) {
        break missingId;
      }

      id = R.id.textView265;
      TextView textView265 = ViewBindings.findChildViewById(rootView, id);
      if (textView265 == null) {
        break missingId;
      }

      // Both rootView and rootContainer receive the same object here.
      return new TemplateListBinding((ConstraintLayout) rootView, container, rootContainer,
          itemList, textView264, textView265);
    }
    // Only the four looked-up ids can reach this point. The first one absent, in lookup order, is
    // the one named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
