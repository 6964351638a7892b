/*
 * Wraps the fragment_clip layout in typed fields. inflate builds the view tree and passes its root
 * to bind. bind looks up the banner container and the K4LVideoTrimmer by id and hands them, with
 * the root, to the constructor. If an id is absent, bind throws a NullPointerException that names
 * it.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elrirel.R;
import com.quadetra.K4LVideoTrimmer;

public final class ClipBinding implements ViewBinding {

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout bannerContainer;

  @NonNull
  public final K4LVideoTrimmer timeLine;

  public ClipBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bannerContainer,
      @NonNull K4LVideoTrimmer timeLine) {
    this.rootView = rootView;
    this.bannerContainer = bannerContainer;
    this.timeLine = timeLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes LayoutInflater return the layout's own root rather than parent, while
    // parent still supplies layout params. Attaching is then done by hand. parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_clip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClipBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bannerContainer;
      // If both bannerContainer and timeLine are absent, id still holds R.id.bannerContainer at
      // the break, so only that name is reported.
      FrameLayout bannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerContainer == null) {
        break missingId;
      }

      id = R.id.timeLine;
      K4LVideoTrimmer timeLine = ViewBindings.findChildViewById(rootView, id);
      if (timeLine == null) {
        break missingId;
      }

      // The layout's top-level element must be a LinearLayout, or this cast throws
      // ClassCastException.
      return new ClipBinding((LinearLayout) rootView, bannerContainer, timeLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
