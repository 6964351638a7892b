/*
 * Shows a frameless, translucent full-screen progress dialog. The static openCount goes up in both
 * show overloads and down in dismiss, giving the number of shows minus dismissals across all
 * instances.
 */
package app.ui.share;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrirel.R;

/**
 * show progress
 */
public class ProgressDialog extends DialogFragment {
  /**
   * Shared by every instance; the FragmentManager overload increments it before calling show, so
   * it still rises when that call throws and is caught.
   */
  public static int openCount = 0;
  public final String tag = "MyProgressDialog";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_progress_dialog, container, false);

    root.setOnTouchListener(new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches on the root unconsumed.
        return false;
      }
    });

    return root;
  }

  @Override
  public int show(FragmentTransaction transaction, String tag) {
    openCount++;
    return super.show(transaction, tag);
  }

  @Override
  public void dismiss() {
    try {
      openCount--;
      super.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      openCount++;
      super.show(manager, tag);
    } catch (Exception e) {
      Log.e(this.tag, "show: ", e);
    }
  }
}
