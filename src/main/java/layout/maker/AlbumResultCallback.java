/*
 * Receives the picker's list of chosen items and passes it to MyGifMakerFragment.onImagesPicked.
 * It does so only when the fragment's temp snapshot is still the one captured when
 * AlbumClickListener opened the picker, or when no snapshot was captured.
 */
package layout.maker;

import com.elrirel.data.maker_entity.ItemIsStringOrVideo;

import java.util.List;

import callback.ResultCallback;

public class AlbumResultCallback implements ResultCallback<List<ItemIsStringOrVideo>> {
    /**
     * This may be null, and then every result is applied.
     */
    public final MyGifMakerFragment.FrameSelection selection;
    public final AlbumClickListener clickListener;

    public AlbumResultCallback(AlbumClickListener clickListener, MyGifMakerFragment.FrameSelection selection) {
        this.clickListener = clickListener;
        this.selection = selection;
    }

    @Override
    public void onResult(List<ItemIsStringOrVideo> result) {
        // Ignore results that arrive after the selection has changed
        if (selection == null || MyGifMakerFragment.getTempSnapshot(clickListener.viewSetup.fragment) == selection) {
            MyGifMakerFragment.onImagesPicked(clickListener.viewSetup.fragment, result);
        }
    }
}
