/*
 * A ViewBinding stub whose getRoot always throws UnsupportedOperationException, so it fills the
 * ViewBinding type but never yields a view.
 */
package ui.binding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBinding;

public final class PlaceholderBinding implements ViewBinding {
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    throw new UnsupportedOperationException("ViewBinding has been stripped.");
  }
}
