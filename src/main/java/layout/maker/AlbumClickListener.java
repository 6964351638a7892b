/*
 * Opens the album image picker so images can be replaced, after clearing the fragment's saving
 * flag and logging a page action; the picked items come back through AlbumResultCallback.
 */
package layout.maker;

import android.view.View;

import com.elrirel.R;

import app.album.ImagePickerKt;

import app.lorrelin.AnalyticsTracker2;

public class AlbumClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public AlbumClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View v) {
        MyGifMakerFragment.setSaving(viewSetup.fragment, false);
        AnalyticsTracker2.INSTANCE.trackPageAction("相册", "模板-背景");
        // This is captured before the picker opens, so that AlbumResultCallback can compare it
        // with the snapshot that is current when the results arrive.
        MyGifMakerFragment.FrameSelection selection = MyGifMakerFragment.getTempSnapshot(viewSetup.fragment);
        ImagePickerKt.createImagePickerFragment(viewSetup.fragment.getFragmentContainerId(), viewSetup.fragment.getFragmentActivity(), viewSetup.fragment.getString(R.string.replace_image), new AlbumResultCallback(this, selection), R.string.finish, 1, Integer.MAX_VALUE, true, true, true);
    }
}
