package ui.binding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

// Binding that holds no views.
public final class EmptyViewBinding implements ViewBinding {

  /**
   * Always returns null even though ViewBinding's getRoot is meant to return a view. Callers must
   * not use this root.
   */
  @Override
  public RelativeLayout getRoot() {
    return null;
  }
}
