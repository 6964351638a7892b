/*
 * Loads an animated or still image from a path and turns it into the frames of a
 * BaseFramesCollection. The constructor taking a callback starts the load at once. The listener's
 * onFinish builds one Frame per decoded frame, or a single frame with delay 100 for a drawable
 * that is not a FrameDecoderDrawable. It inserts them as a group at index 0, sizes the collection
 * and installs a FrameCollectionDrawable and FrameDecoderDrawable pair in the gif view. layout
 * rebuilds that pair whenever the laid-out size changes, and notifyListeners and change code 3
 * refresh it.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.elrirel.data.MySize;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

import callback.ImageCallback;
import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import pl.droidsonroids.gif.FrameDecoderDrawable;
import pl.droidsonroids.gif.FrameDecoder;

public class VideoGifFrameCollection extends BaseFramesCollection implements FrameCollection {
    public final String tag = "VideoGifViewFrameCollection";
    public String path;
    /**
     * frameDrawer and gifDrawable refer to each other: the FrameDecoderDrawable wraps frameDrawer,
     * and setGifDrawable links it back, so both fields are replaced together.
     */
    public FrameCollectionDrawable frameDrawer;
    public FrameDecoderDrawable gifDrawable;
    public ImageCallback<VideoGifFrameCollection> loadCallback;
    public boolean started = false;

    /**
     * Does not start loading; copy uses this form and installs its own drawables.
     */
    public VideoGifFrameCollection(Context context, String path, CollectionElement parent, EditHost editorPanel,
                                   boolean waitingRecord) {
        super(context, parent, editorPanel, waitingRecord);
        this.path = path;

    }

    public VideoGifFrameCollection(Context context, String path, CollectionElement parent, EditHost editorPanel,
                                   boolean waitingRecord, ImageCallback<VideoGifFrameCollection> callback) {
        super(context, parent, editorPanel, waitingRecord);
        this.path = path;
        this.loadCallback = callback;
        // Registers the load listener and starts the load, so the callback runs only once onFinish
        // has built the frames.
        loadImage();
    }

    public void loadImage() {
        contentView.setImageLoaderNotify(new MyImageManage.ImageLoadListener() {
            // Set on the first finished load and never cleared, so later onFinish calls on this
            // listener are ignored.
            public boolean loading = false;

            @Override
            public void onProgress(String from, float pro) {
            }

            @Override
            public void onFailed(String uri, Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onFinish(String uri, String path, Drawable drawable) {
                try {
                    if (loading) {
                        return;
                    }
                    loading = true;
                    // Clears existing groups before inserting the loaded frames, so a finished
                    // load replaces the collection's content.
                    removeAllGroups();
                    int frameCount = 1;
                    int width = 0;
                    int height = 0;
                    if (drawable instanceof FrameDecoderDrawable) {
                        FrameDecoder g = ((FrameDecoderDrawable) drawable).getFrameDecoder();
                        frameCount = g.getNumberOfFrames();
                        // With no decoded frames this block is skipped and the later steps run
                        // with width and height 0.
                        if (frameCount > 0) {
                            int[] delays = g.getFrameDurations();
                            // A single-frame file gets delay 100 in place of the decoder's
                            // duration, matching the delay used for non-decoder drawables.
                            if (frameCount == 1) {
                                delays = new int[]{100};
                            }
                            width = g.getWidth();
                            height = g.getHeight();
                            List<Frame> pageItems = new ArrayList<>();
                            for (int i = 0; i < frameCount; ++i) {
                                // Each frame is created with the decoded size, its own duration
                                // delays[i] and its index i passed twice; the size is enlarged
                                // only afterwards.
                                pageItems.add(ImageItem2.createLocalized(VideoGifFrameCollection.this, uri, i, new MySize(width, height), delays[i], i));
                            }
                            // The group receives 0 when more than one frame was decoded and 2
                            // otherwise, the same value passed for non-decoder drawables.
                            FrameGroup group = new FrameGroup(frameCount > 1 ? 0 : 2, uri, pageItems);
                            insertGroup(group, 0);
                            // The decoded size goes through BitmapUtils.enlargeSize with 60 by 60,
                            // and the result becomes the collection's width and height.
                            MySize mySize = BitmapUtils.enlargeSize(new MySize(width, height), 60, 60);
                            width = mySize.width;
                            height = mySize.height;
                            VideoGifFrameCollection.this.width = width;
                            VideoGifFrameCollection.this.height = height;
                            // Order matters: frameDrawer is built from the current gifDrawable, a
                            // new FrameDecoderDrawable then wraps frameDrawer, and setGifDrawable
                            // links the two before the gif view shows it.
                            frameDrawer = new FrameCollectionDrawable(VideoGifFrameCollection.this, gifDrawable);
                            gifDrawable = new FrameDecoderDrawable(frameDrawer);
                            VideoGifFrameCollection.this.frameDrawer.setGifDrawable(gifDrawable);
                            contentView.getGifView().setImageDrawable(gifDrawable);
                        }
                    } else {
                        // Non-decoder drawables give one frame from the intrinsic size; here the
                        // frame itself is created with the already enlarged size.
                        width = drawable.getIntrinsicWidth();
                        height = drawable.getIntrinsicHeight();
                        MySize mySize = BitmapUtils.enlargeSize(new MySize(width, height), 60, 60);
                        width = mySize.width;
                        height = mySize.height;
                        VideoGifFrameCollection.this.width = width;
                        VideoGifFrameCollection.this.height = height;
                        Frame item = ImageItem2.createLocalized(VideoGifFrameCollection.this, uri,
                                0, new MySize(width, height), 100, 0);
                        List<Frame> pageItems = new ArrayList<>();
                        pageItems.add(item);
                        FrameGroup group = new FrameGroup(2, uri, pageItems);
                        insertGroup(group, 0);
                        frameDrawer = new FrameCollectionDrawable(VideoGifFrameCollection.this, gifDrawable);
                        gifDrawable = new FrameDecoderDrawable(frameDrawer);
                        VideoGifFrameCollection.this.frameDrawer.setGifDrawable(gifDrawable);
                        contentView.getGifView().setImageDrawable(gifDrawable);
                    }
                    // maxWidth and maxHeight are the final width and height converted by
                    // DeviceUtils2.toPixels.
                    maxWidth = DeviceUtils2.toPixels(width, context);
                    maxHeight = DeviceUtils2.toPixels(height, context);
                    attachToParent(frameCount, frameOwner);
                    // The callback runs after the frames, size and drawables are in place, and
                    // before the frame processor is attached.
                    if (loadCallback != null) {
                        loadCallback.accept(VideoGifFrameCollection.this);
                    }
                    // The processor passes each index the drawable shows to setFrameIndex and
                    // returns the bitmap unchanged.
                    gifDrawable.setFrameProcessor(new FrameDecoderDrawable.FrameProcessor() {
                        @Override
                        public Bitmap process(int index, Bitmap cachedBitmap) {
                            setFrameIndex(index);
                            return cachedBitmap;
                        }
                    });
                } catch (Exception e) {
                    // Any exception during setup is logged under tag and not rethrown, and steps
                    // already completed stay in place.
                    AppLog.errorWithThrowable(tag, e);
                }
            }
        });
        // The listener is set before the URL and startLoad, so onFinish is in place before the
        // load begins.
        contentView.setImageUrl(path, null, false, 0);
        contentView.startLoad();
    }

    @Override
    public void notifyListeners() {
        super.notifyListeners();
        // gifDrawable stays null until a load finishes or copy creates one, hence the check.
        if (gifDrawable != null) {
            gifDrawable.refresh();
        }
    }

    /**
     * Builds a collection without starting a load and copies state through copyTo. It then gives
     * the collection a fresh drawable pair whose FrameCollectionDrawable starts with a null gif
     * drawable, set on contentView itself.
     */
    @Override
    public CollectionElement copy() {
        VideoGifFrameCollection collection = new VideoGifFrameCollection(context, path, parent, frameOwner, deleteEnabled);
        copyTo(collection);
        collection.frameDrawer = new FrameCollectionDrawable(collection, null);
        collection.gifDrawable = new FrameDecoderDrawable(collection.frameDrawer);
        collection.contentView.setImageDrawable(collection.gifDrawable);
        collection.frameDrawer.setGifDrawable(collection.gifDrawable);
        return collection;
    }

    @Override
    public void layout() {
        // Saves the laid-out size before super.layout so a change can be detected.
        int lastWidth = width2;
        int lastHeight = height2;
        super.layout();
        // A size change replaces both drawables. The new FrameDecoderDrawable is a different
        // object, so the frame processor set on the old one is set again here.
        if (lastHeight != height2 || lastWidth != width2) {
            if (gifDrawable != null) {
                frameDrawer = new FrameCollectionDrawable(this, gifDrawable);
                gifDrawable = new FrameDecoderDrawable(frameDrawer);
                frameDrawer.setGifDrawable(gifDrawable);
                contentView.getGifView().setImageDrawable(gifDrawable);
                gifDrawable.setFrameProcessor(new FrameDecoderDrawable.FrameProcessor() {
                    @Override
                    public Bitmap process(int index, Bitmap cachedBitmap) {
                        setFrameIndex(index);
                        return cachedBitmap;
                    }
                });
            }
        }
    }

    @Override
    public void notifyChanged(int changeType) {
        super.notifyChanged(changeType);
        // Change code 3 is what setDelay in FrameActions sends after retiming frames, so the
        // drawable is refreshed after retiming.
        if (changeType == 3) {
            gifDrawable.refresh();
        }
    }
}
