/*
 * Binds an already-inflated view tree with a ConstraintLayout root and seven children, including a
 * Guideline and a CircleProgressBar. This class offers no inflate method, so the caller inflates
 * the layout itself and passes the root to bind. bind finds each child by id in a fixed order and
 * passes them to the constructor. It throws a NullPointerException naming the first absent id.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.elrirel.R;

public final class StatusProgressBinding implements ViewBinding {

  /**
   * The view passed to bind, cast to ConstraintLayout. Any other root class throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A Guideline is still looked up like any other child, so removing it from the layout makes bind
   * fail even though it draws nothing.
   */
  @NonNull
  public final Guideline guideline12;

  @NonNull
  public final ImageView imageView62;

  @NonNull
  public final TextView maintitle2;

  /**
   * The type comes from the com.dinuscxj progress-bar library. The layout must declare that exact
   * class under R.id.progressBar, or the typed assignment in bind throws.
   */
  @NonNull
  public final CircleProgressBar progressBar;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView subtitle2;

  @NonNull
  public final ImageView svgview2;

  public StatusProgressBinding(@NonNull ConstraintLayout rootView, @NonNull Guideline guideline12,
      @NonNull ImageView imageView62, @NonNull TextView maintitle2,
      @NonNull CircleProgressBar progressBar, @NonNull TextView status,
      @NonNull TextView subtitle2, @NonNull ImageView svgview2) {
    this.rootView = rootView;
    this.guideline12 = guideline12;
    this.imageView62 = imageView62;
    this.maintitle2 = maintitle2;
    this.progressBar = progressBar;
    this.status = status;
    this.subtitle2 = subtitle2;
    this.svgview2 = svgview2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusProgressBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Order matters for error reporting: if guideline12 and svgview2 are both absent, the
      // exception names guideline12.
      id = R.id.guideline12;
      Guideline guideline12 = ViewBindings.findChildViewById(rootView, id);
      if (guideline12 == null) {
        break missingId;
      }

      id = R.id.imageView62;
      ImageView imageView62 = ViewBindings.findChildViewById(rootView, id);
      if (imageView62 == null) {
        break missingId;
      }

      id = R.id.maintitle2;
      TextView maintitle2 = ViewBindings.findChildViewById(rootView, id);
      if (maintitle2 == null) {
        break missingId;
      }

      id = R.id.progressBar;
      CircleProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.subtitle2;
      TextView subtitle2 = ViewBindings.findChildViewById(rootView, id);
      if (subtitle2 == null) {
        break missingId;
      }

      id = R.id.svgview2;
      ImageView svgview2 = ViewBindings.findChildViewById(rootView, id);
      if (svgview2 == null) {
        break missingId;
      }

      // The root is cast only once every child has been found.
      return new StatusProgressBinding((ConstraintLayout) rootView, guideline12, imageView62,
          maintitle2, progressBar, status, subtitle2, svgview2);
    }
    // Expands the failing id into its full resource name so the message shows which view was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
