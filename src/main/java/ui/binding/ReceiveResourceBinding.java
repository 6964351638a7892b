/*
 * Binds the fragment_receive_resource layout to typed final fields for its banner, cancel button,
 * texts, containers, guideline and RecyclerView. inflate creates the tree from the layout and
 * passes its root to bind. bind looks up fifteen children by id in a fixed order. It either builds
 * the binding or throws a NullPointerException naming the first id it did not find. rootView and
 * rootLayout both refer to the root ConstraintLayout, and the class has no static state shared
 * between instances.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrirel.R;

public final class ReceiveResourceBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  /**
   * Bound to R.id.btn_cancel; the typed assignment in bind requires an ImageButton there.
   */
  @NonNull
  public final ImageButton cancelButton;

  /**
   * Bound to R.id.copyip, a separate view from serverIpText at R.id.serverip.
   */
  @NonNull
  public final TextView copyIpText;

  /**
   * Bound to R.id.desccontainer.
   */
  @NonNull
  public final ConstraintLayout descContainer;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Bound to R.id.frameLayout17.
   */
  @NonNull
  public final FrameLayout statusContainer;

  /**
   * Bound to R.id.guideline16; a Guideline is still a view in the tree, so bind requires it like
   * any other child.
   */
  @NonNull
  public final Guideline guideline;

  /**
   * A plain RecyclerView at R.id.itemlist, while the other bindings here expect a
   * PullLoadMoreRecyclerView under that id name; each layout decides the class, and a mismatch
   * throws ClassCastException in bind.
   */
  @NonNull
  public final RecyclerView itemList;

  /**
   * Bound to R.id.name.
   */
  @NonNull
  public final TextView nameText;

  @NonNull
  public final TextView serverIpText;

  /**
   * stateText, timeText, versionText, sizeText and priceText take R.id.textView107, 108, 109, 110
   * and 116 in that order.
   */
  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView versionText;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final TextView priceText;

  /**
   * Bound to R.id.total_status.
   */
  @NonNull
  public final TextView totalStatusText;

  public ReceiveResourceBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout bannerContainer, @NonNull ImageButton cancelButton,
      @NonNull TextView copyIpText, @NonNull ConstraintLayout descContainer,
      @NonNull ConstraintLayout rootLayout, @NonNull FrameLayout statusContainer,
      @NonNull Guideline guideline, @NonNull RecyclerView itemList, @NonNull TextView nameText,
      @NonNull TextView serverIpText, @NonNull TextView stateText, @NonNull TextView timeText,
      @NonNull TextView versionText, @NonNull TextView sizeText, @NonNull TextView priceText,
      @NonNull TextView totalStatusText) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.cancelButton = cancelButton;
    this.copyIpText = copyIpText;
    this.descContainer = descContainer;
    this.rootLayout = rootLayout;
    this.statusContainer = statusContainer;
    this.guideline = guideline;
    this.itemList = itemList;
    this.nameText = nameText;
    this.serverIpText = serverIpText;
    this.stateText = stateText;
    this.timeText = timeText;
    this.versionText = versionText;
    this.sizeText = sizeText;
    this.priceText = priceText;
    this.totalStatusText = totalStatusText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same object as rootLayout.
    return rootView;
  }

  @NonNull
  public static ReceiveResourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root itself, which bind casts, while
    // a non-null parent still provides its layout params.
    View root = inflater.inflate(R.layout.fragment_receive_resource, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // A failed lookup in bind throws after the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static ReceiveResourceBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and assigned before each lookup, so the failure path
    // reads the id that returned null.
    int id;
    // Leaving this block early keeps the id of the first view that was not found.
    missingId: {
      id = R.id.bannerContainer;
      // Looks through the views under rootView for the id and yields null if none has it.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.copyip;
      TextView copyIpText = ViewBindings.findChildViewById(rootView, id);
      if (copyIpText == null) {
        break missingId;
      }

      id = R.id.desccontainer;
      ConstraintLayout descContainer = ViewBindings.findChildViewById(rootView, id);
      if (descContainer == null) {
        break missingId;
      }

      // This cast comes after four lookups. A missing bannerContainer, btn_cancel, copyip or
      // desccontainer is reported first; otherwise a root of another class throws
      // ClassCastException here.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.frameLayout17;
      FrameLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.guideline16;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.itemlist;
      // A view of another class at this id passes the null check but fails the assignment to
      // RecyclerView.
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.serverip;
      TextView serverIpText = ViewBindings.findChildViewById(rootView, id);
      if (serverIpText == null) {
        break missingId;
      }

      id = R.id.textView107;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.textView108;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.textView109;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.textView110;
      TextView sizeText = ViewBindings.findChildViewById(rootView, id);
      if (sizeText == null) {
        break missingId;
      }

      id = R.id.textView116;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.total_status;
      TextView totalStatusText = ViewBindings.findChildViewById(rootView, id);
      if (totalStatusText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned views; the root is cast again, so rootView
      // and rootLayout hold one object.
      return new ReceiveResourceBinding((ConstraintLayout) rootView, bannerContainer, cancelButton,
          copyIpText, descContainer, rootLayout, statusContainer, guideline, itemList, nameText,
          serverIpText, stateText, timeText, versionText, sizeText, priceText, totalStatusText);
    }
    // Only the first missing id in lookup order is reported, as a name like
    // "com.elrirel:id/serverip".
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is a NullPointerException carrying the resource name, not an exception specific
    // to layouts.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
