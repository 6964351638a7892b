package layout.maker;

import callback.ImageCallback;
import com.elrirel.utils.MyUndoManager;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.VideoGifFrameCollection2;
import app.gif.frame.WorkItemCache;

/**
 * Receives the loaded project collection and wires it into the fragment's editor, preview, undo
 * and layout.
 */
public class MyGifMakerFragment$ProjectLoadListener implements ImageCallback<VideoGifFrameCollection2> {

    public final layout.maker.MyGifMakerFragment fragment;

    public MyGifMakerFragment$ProjectLoadListener(layout.maker.MyGifMakerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(VideoGifFrameCollection2 collection) {
        // Starts paused; looping is turned on further down only when frames exist.
        collection.setPlaying(false);
        fragment.bindFrameSource(collection, false);
        MyGifMakerFragment.getEditorView(fragment).setHost(fragment);
        MyGifMakerFragment.getEditorView(fragment).addCollection(collection);
        WorkItemCache.getInstance().putItem(collection);
        collection.setListener(fragment.colorState);
        // An empty collection leaves loop play off.
        fragment.setLoopPlay(collection.size() > 0, 0);
        fragment.refreshPreview();
        collection.setLayerEventListener(fragment.layerEventListener);
        MyGifMakerFragment.getEditorView(fragment).getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
            @Override
            public void onChanged() {
                fragment.refreshPreview();
            }
        });
        fragment.eraserView = ((BaseFramesCollection) fragment.getProject()).getEraserView();
        fragment.refreshLayout();
        // Posted so the layout-ready step runs after the refreshed layout has been laid out.
        fragment.binding.getRoot().post(() -> MyGifMakerFragment.onLayoutReady(fragment));
    }
}
