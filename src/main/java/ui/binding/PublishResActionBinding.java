/*
 * Binds the dialog_publish_res_action layout: a ConstraintLayout root and fourteen TextView
 * children. inflate builds the tree and passes its root to bind. bind looks up each child by id in
 * a fixed order, then calls the constructor, which stores every reference in a public final field.
 * If any id is absent, bind throws a NullPointerException naming the first one it missed.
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

public final class PublishResActionBinding implements ViewBinding {

  /**
   * The inflated root. bind casts it to ConstraintLayout, so the layout's top-level element must
   * be that class.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Every child field is a TextView, so the lookups in bind differ only in their id.
   */
  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView createdTime;

  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView edit;

  @NonNull
  public final TextView editAndUpload;

  @NonNull
  public final TextView editGoodsInfo;

  @NonNull
  public final TextView liston;

  @NonNull
  public final TextView liston2;

  @NonNull
  public final TextView reject;

  /**
   * Filled from R.id.rejectreason.
   */
  @NonNull
  public final TextView rejectReason;

  @NonNull
  public final TextView share;

  /**
   * Filled from R.id.tradedetail.
   */
  @NonNull
  public final TextView tradeDetail;

  @NonNull
  public final TextView upload;

  @NonNull
  public final TextView use;

  /**
   * Stores the fourteen views without checks. Callers that skip bind are responsible for passing
   * non-null views.
   */
  public PublishResActionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView cancel,
      @NonNull TextView createdTime, @NonNull TextView delete, @NonNull TextView edit,
      @NonNull TextView editAndUpload, @NonNull TextView editGoodsInfo, @NonNull TextView liston,
      @NonNull TextView liston2, @NonNull TextView reject, @NonNull TextView rejectReason,
      @NonNull TextView share, @NonNull TextView tradeDetail, @NonNull TextView upload,
      @NonNull TextView use) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.createdTime = createdTime;
    this.delete = delete;
    this.edit = edit;
    this.editAndUpload = editAndUpload;
    this.editGoodsInfo = editGoodsInfo;
    this.liston = liston;
    this.liston2 = liston2;
    this.reject = reject;
    this.rejectReason = rejectReason;
    this.share = share;
    this.tradeDetail = tradeDetail;
    this.upload = upload;
    this.use = use;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PublishResActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root, not parent, so bind gets the right view.
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_publish_res_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PublishResActionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The lookups follow this order. If cancel and use are both missing, id still names
      // R.id.cancel when the block exits, so the message reports cancel only.
      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.created_time;
      TextView createdTime = ViewBindings.findChildViewById(rootView, id);
      if (createdTime == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.edit_and_upload;
      TextView editAndUpload = ViewBindings.findChildViewById(rootView, id);
      if (editAndUpload == null) {
        break missingId;
      }

      id = R.id.edit_goods_info;
      TextView editGoodsInfo = ViewBindings.findChildViewById(rootView, id);
      if (editGoodsInfo == null) {
        break missingId;
      }

      id = R.id.liston;
      TextView liston = ViewBindings.findChildViewById(rootView, id);
      if (liston == null) {
        break missingId;
      }

      id = R.id.liston2;
      TextView liston2 = ViewBindings.findChildViewById(rootView, id);
      if (liston2 == null) {
        break missingId;
      }

      id = R.id.reject;
      TextView reject = ViewBindings.findChildViewById(rootView, id);
      if (reject == null) {
        break missingId;
      }

      id = R.id.rejectreason;
      TextView rejectReason = ViewBindings.findChildViewById(rootView, id);
      if (rejectReason == null) {
        break missingId;
      }

      id = R.id.share;
      TextView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.tradedetail;
      TextView tradeDetail = ViewBindings.findChildViewById(rootView, id);
      if (tradeDetail == null) {
        break missingId;
      }

      id = R.id.upload;
      TextView upload = ViewBindings.findChildViewById(rootView, id);
      if (upload == null) {
        break missingId;
      }

      id = R.id.use;
      TextView use = ViewBindings.findChildViewById(rootView, id);
      if (use == null) {
        break missingId;
      }

      // Runs only after all fourteen lookups have succeeded. A non-ConstraintLayout root throws
      // ClassCastException here.
      return new PublishResActionBinding((ConstraintLayout) rootView, cancel, createdTime, delete,
          edit, editAndUpload, editGoodsInfo, liston, liston2, reject, rejectReason, share,
          tradeDetail, upload, use);
    }
    // id holds whichever lookup failed last before the break. getResourceName turns it into the
    // full resource name shown in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
