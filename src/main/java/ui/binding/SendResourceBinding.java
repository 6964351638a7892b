/*
 * Binds the views of the send-resource layout. inflate builds the view tree and hands it to bind,
 * which looks up each required child by id in a fixed order and keeps them in one holder of final
 * view references. getRoot returns the root passed to bind, and that root must be a
 * ConstraintLayout. If a required child is absent, bind stops at the first one in its lookup order
 * and throws a NullPointerException that names that id's resource, so bind never returns a binding
 * with a null view.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import app.view.ViewFinder;

import com.elrirel.R;

/**
 * All fields are final, so the view references never change after construction.
 */
public final class SendResourceBinding implements ViewBinding {
  /**
   * Root of the bound layout; getRoot returns this same object.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Each following field is a descendant that bind finds under rootView by the id listed there,
   * and bind either fills every one or throws.
   */
  @NonNull
  public final HorizontalScrollView actionContainer;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final TextView clearAll;

  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final ConstraintLayout linearLayout;

  @NonNull
  public final TextView sendAllFonts;

  @NonNull
  public final TextView sendAllProjects;

  @NonNull
  public final TextView sendImageOrVideos;

  @NonNull
  public final TextView sendOneProject;

  @NonNull
  public final FrameLayout separator;

  @NonNull
  public final TextView textView111;

  @NonNull
  public final TextView textView112;

  @NonNull
  public final TextView textView113;

  @NonNull
  public final TextView textView114;

  @NonNull
  public final TextView textView115;

  @NonNull
  public final TextView textView117;

  @NonNull
  public final TextView textView118;

  @NonNull
  public final TextView totalStatus;

  /**
   * Only stores the references and checks nothing, so the non-null rule and the tie of all
   * arguments to one view tree hold only when the caller is bind.
   */
  public SendResourceBinding(@NonNull ConstraintLayout rootView,
      @NonNull HorizontalScrollView actionContainer, @NonNull FrameLayout bannerContainer,
      @NonNull ImageButton cancelButton, @NonNull TextView clearAll,
      @NonNull RecyclerView deviceList, @NonNull RecyclerView itemList,
      @NonNull ConstraintLayout linearLayout, @NonNull TextView sendAllFonts,
      @NonNull TextView sendAllProjects, @NonNull TextView sendImageOrVideos,
      @NonNull TextView sendOneProject, @NonNull FrameLayout separator,
      @NonNull TextView textView111, @NonNull TextView textView112, @NonNull TextView textView113,
      @NonNull TextView textView114, @NonNull TextView textView115, @NonNull TextView textView117,
      @NonNull TextView textView118, @NonNull TextView totalStatus) {
    this.rootView = rootView;
    this.actionContainer = actionContainer;
    this.bannerContainer = bannerContainer;
    this.cancelButton = cancelButton;
    this.clearAll = clearAll;
    this.deviceList = deviceList;
    this.itemList = itemList;
    this.linearLayout = linearLayout;
    this.sendAllFonts = sendAllFonts;
    this.sendAllProjects = sendAllProjects;
    this.sendImageOrVideos = sendImageOrVideos;
    this.sendOneProject = sendOneProject;
    this.separator = separator;
    this.textView111 = textView111;
    this.textView112 = textView112;
    this.textView113 = textView113;
    this.textView114 = textView114;
    this.textView115 = textView115;
    this.textView117 = textView117;
    this.textView118 = textView118;
    this.totalStatus = totalStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendResourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attaching with false lets the inflater build layout params suited to
    // parent without adding the view; the view is added explicitly below only when asked. With a
    // null parent the root gets no parent-derived layout params.
    View root = inflater.inflate(R.layout.fragment_send_resource, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a view is missing, the exception is thrown with root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on any view tree that holds these ids, not only one built by inflate.
   */
  @NonNull
  public static SendResourceBinding bind(@NonNull View rootView) {
    // Each id is stored before its lookup so a missing view can be reported by resource name.
    int id;
    // A null lookup breaks out of this labeled block and leaves id set to the failing view's id.
    // The block is left without throwing only when every lookup succeeds and it returns. For
    // example, if clearall is absent, the first three lookups succeed, id stays at R.id.clearall,
    // and the later lookups never run.
    missingId: {
      // This order decides which view is reported when several are absent: the first one in this
      // order wins.
      id = R.id.action_container_sv;
      HorizontalScrollView actionContainer = ViewFinder.findViewRecursive(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.bannerContainer;
      FrameLayout bannerContainer = ViewFinder.findViewRecursive(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.btn_cancel2;
      ImageButton cancelButton = ViewFinder.findViewRecursive(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.clearall;
      TextView clearAll = ViewFinder.findViewRecursive(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.devicelist;
      RecyclerView deviceList = ViewFinder.findViewRecursive(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.itemlist;
      RecyclerView itemList = ViewFinder.findViewRecursive(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.linearLayout17;
      ConstraintLayout linearLayout = ViewFinder.findViewRecursive(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.sendallfonts;
      TextView sendAllFonts = ViewFinder.findViewRecursive(rootView, id);
      if (sendAllFonts == null) {
        break missingId;
      }

      id = R.id.sendallprojects;
      TextView sendAllProjects = ViewFinder.findViewRecursive(rootView, id);
      if (sendAllProjects == null) {
        break missingId;
      }

      id = R.id.sendimageorvideos;
      TextView sendImageOrVideos = ViewFinder.findViewRecursive(rootView, id);
      if (sendImageOrVideos == null) {
        break missingId;
      }

      id = R.id.sendoneproject;
      TextView sendOneProject = ViewFinder.findViewRecursive(rootView, id);
      if (sendOneProject == null) {
        break missingId;
      }

      id = R.id.seperator;
      FrameLayout separator = ViewFinder.findViewRecursive(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.textView111;
      TextView textView111 = ViewFinder.findViewRecursive(rootView, id);
      if (textView111 == null) {
        break missingId;
      }

      id = R.id.textView112;
      TextView textView112 = ViewFinder.findViewRecursive(rootView, id);
      if (textView112 == null) {
        break missingId;
      }

      id = R.id.textView113;
      TextView textView113 = ViewFinder.findViewRecursive(rootView, id);
      if (textView113 == null) {
        break missingId;
      }

      id = R.id.textView114;
      TextView textView114 = ViewFinder.findViewRecursive(rootView, id);
      if (textView114 == null) {
        break missingId;
      }

      id = R.id.textView115;
      TextView textView115 = ViewFinder.findViewRecursive(rootView, id);
      if (textView115 == null) {
        break missingId;
      }

      id = R.id.textView117;
      TextView textView117 = ViewFinder.findViewRecursive(rootView, id);
      if (textView117 == null) {
        break missingId;
      }

      id = R.id.textView118;
      TextView textView118 = ViewFinder.findViewRecursive(rootView, id);
      if (textView118 == null) {
        break missingId;
      }

      id = R.id.total_status;
      TextView totalStatus = ViewFinder.findViewRecursive(rootView, id);
      if (totalStatus == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException only when all required children were found.
      return new SendResourceBinding((ConstraintLayout) rootView, actionContainer, bannerContainer,
          cancelButton, clearAll, deviceList, itemList, linearLayout, sendAllFonts, sendAllProjects,
          sendImageOrVideos, sendOneProject, separator, textView111, textView112, textView113,
          textView114, textView115, textView117, textView118, totalStatus);
    }
    // getResourceName turns the stored int id into its full package:type/entry name, which makes
    // the message point at the exact layout id.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers need no try block, and the failure shows up at
    // binding time rather than at first use of the view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
