/*
 * Makes the segment list's selected entry the fragment's selected editor item, by passing
 * editListener.getSelected() to selectEditorItem on each tap.
 */
package layout.maker;

import android.view.View;

public class SegmentSelectClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public SegmentSelectClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View view) {
        viewSetup.fragment.selectEditorItem(viewSetup.fragment.editListener.getSelected());
    }
}
