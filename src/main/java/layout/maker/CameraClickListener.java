/*
 * Camera option of the background picker: it clears the fragment's saving flag, logs a page action
 * and opens the camera through MyGifMakerFragment.
 */
package layout.maker;

import android.view.View;

import app.lorrelin.AnalyticsTracker2;

public class CameraClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public CameraClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View v) {
        MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().getCurrentFrame();
        // The flag is cleared before the camera opens, as AlbumClickListener does before the
        // picker opens.
        MyGifMakerFragment.setSaving(viewSetup.fragment, false);
        AnalyticsTracker2.INSTANCE.trackPageAction("相机", "模板-背景");
        MyGifMakerFragment.openCamera(viewSetup.fragment);
    }
}
