/*
 * Switches the editing panel into the image-source choosing mode. It sets the fragment's
 * eraserEnabled flag and hides the segment, order, speed, background, cut and delete panels and
 * the edit tools container, so that only pictureChoose is visible. Last, it commits the segment
 * adapter's pending selection. ViewSetupCallback.onResult builds it with these layouts and
 * installs it as the segment list's add-click listener.
 */
package layout.maker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CutModeClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;
    public final LinearLayout segmentLayout;
    public final RelativeLayout orderLayout;
    public final LinearLayout seekBarLayout;
    public final LinearLayout pictureChoose;
    public final RelativeLayout bgChooseLayout;
    public final LinearLayout cutLayout;
    public final LinearLayout deleteLayout;

    /**
     * The layouts are kept exactly as passed in. onClick calls setVisibility on every one of them,
     * so none may be null.
     */
    public CutModeClickListener(ViewSetupCallback viewSetup, LinearLayout segmentLayout, RelativeLayout orderLayout, LinearLayout seekBarLayout,
                         LinearLayout pictureChoose, RelativeLayout bgChooseLayout, LinearLayout cutLayout, LinearLayout deleteLayout) {
        this.viewSetup = viewSetup;
        this.segmentLayout = segmentLayout;
        this.orderLayout = orderLayout;
        this.seekBarLayout = seekBarLayout;
        this.pictureChoose = pictureChoose;
        this.bgChooseLayout = bgChooseLayout;
        this.cutLayout = cutLayout;
        this.deleteLayout = deleteLayout;
    }

    @Override
    public void onClick(View view) {
        viewSetup.fragment.eraserEnabled = true;
        this.segmentLayout.setVisibility(View.INVISIBLE);
        this.orderLayout.setVisibility(View.INVISIBLE);
        this.seekBarLayout.setVisibility(View.INVISIBLE);
        this.pictureChoose.setVisibility(View.VISIBLE);
        // The tools container is reached through the fragment, not through a field, because
        // onResult assigns it to the fragment before building this listener.
        viewSetup.fragment.editToolsContainer.setVisibility(View.INVISIBLE);
        this.bgChooseLayout.setVisibility(View.INVISIBLE);
        this.cutLayout.setVisibility(View.INVISIBLE);
        this.deleteLayout.setVisibility(View.INVISIBLE);
        viewSetup.fragment.segmentAdapter.commitPendingSelection();
    }
}
