/*
 * Loads an image or GIF from imageUrl into the content view and turns it into a group of per-frame
 * items. The full constructor registers a load listener and starts loading. On finish the listener
 * rebuilds the groups and computes a display size and its pixel size. It then builds a
 * FrameCollectionDrawable and FrameView that reference each other, attaches the collection to its
 * parent, notifies the callback and hooks a processor that copies each drawn frame index back into
 * the collection. layout rebuilds that drawable pair when the pixel size changes, and release
 * stops playback.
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
import app.render2.FrameView;
import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.FrameDecoder;

public class VideoGifFrameCollection2 extends BaseFramesCollection implements FrameCollection {

    public final String collectionName = "VideoGifViewFrameCollection";
    public String imageUrl;
    public ImageCallback<VideoGifFrameCollection2> loadListener;
    public FrameView gifDrawable;
    public FrameCollectionDrawable gifFrames;

    public VideoGifFrameCollection2(Context context, String imageUrl, CollectionElement owner,
                                   EditHost host, boolean savable, ImageCallback<VideoGifFrameCollection2> listener) {
        // Only this constructor starts loading; the five-argument one just stores the URL.
        super(context, owner, host, savable);
        this.imageUrl = imageUrl;
        loadListener = listener;
        loadGifImage();
    }

    public VideoGifFrameCollection2(Context context, String imageUrl, CollectionElement owner,
                                    EditHost host, boolean savable) {
        super(context, owner, host, savable);
        this.imageUrl = imageUrl;
    }

    public void loadGifImage() {
        contentView.setImageLoaderNotify(new MyImageManage.ImageLoadListener() {
            // Guards against handling a second finish call for the same load.
            public boolean finished = false;
            @Override
            public void onProgress(final String path, float progress) {

            }

            @Override
            public void onFinish(final String path, String itemKey, Drawable drawable) {
                try {
                    int width = 0;
                    int height = 0;
                    if (finished) {
                        return;
                    }
                    finished = true;
                    // reload
                    removeAllGroups();
                    int frameCount = 1;
                    if (drawable instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
                        FrameDecoder gifInfoHandle = ((pl.droidsonroids.gif.FrameDecoderDrawable) drawable).getFrameDecoder();
                        frameCount = gifInfoHandle.getNumberOfFrames();
                        // A decoder reporting zero frames creates no group and leaves width and
                        // height at 0.
                        if (frameCount > 0) {
                            int[] delays = gifInfoHandle.getFrameDurations();
                            if (frameCount == 1) {
                                delays = new int[1];
                                delays[0] = 100; // 1 frame Gif, give it 100ms of delay
                            }
                            int gifWidth = gifInfoHandle.getWidth();
                            int gifHeight = gifInfoHandle.getHeight();
                            List<Frame> drawables = new ArrayList<>();
                            // Each frame item keeps the source path, its index and the GIF's own
                            // size, with delays[i] as its duration.
                            for (int i = 0; i < frameCount; i++) {
                                ImageItem2 d = ImageItem2.createLocalized(VideoGifFrameCollection2.this,
                                        path, i, new MySize(gifWidth, gifHeight), delays[i], i);
                                drawables.add(d);
                            }
                            // The group type is 0 for an animated GIF and 2 for a single frame,
                            // the same type used for static images below.
                            FrameGroup group = new FrameGroup(frameCount > 1 ? 0 : 2,
                                    path, drawables);
                            insertGroup(group, 0);
                            MySize displaySize = BitmapUtils.enlargeSize(new MySize(gifWidth, gifHeight),
                                    60, 60);
                            width = displaySize.width;
                            height = displaySize.height;
                            VideoGifFrameCollection2.this.width = width;
                            VideoGifFrameCollection2.this.height = height;

                            // The new FrameCollectionDrawable receives the previous gifDrawable,
                            // which is null on first load; the new FrameView is then linked back
                            // with setDrawable.
                            gifFrames = new FrameCollectionDrawable(VideoGifFrameCollection2.this, gifDrawable);
                            gifDrawable = new FrameView(gifFrames);
                            gifFrames.setDrawable(gifDrawable);
                            contentView.getGifView().setImageDrawable(gifDrawable);
                        }
                    } else {
                        // Not a GIF: a single static frame
                        final int imageWidth = drawable.getIntrinsicWidth();
                        final int imageHeight = drawable.getIntrinsicHeight();

                        MySize displaySize = BitmapUtils.enlargeSize(new MySize(imageWidth, imageHeight),
                                60, 60);
                        width = displaySize.width;
                        height = displaySize.height;
                        VideoGifFrameCollection2.this.width = width;
                        VideoGifFrameCollection2.this.height = height;

                        // Unlike the GIF branch, the single frame item is sized with the display
                        // size rather than the source size, with a fixed delay of 100.
                        ImageItem2 d = ImageItem2.createLocalized(VideoGifFrameCollection2.this,
                                path, 0,
                                new MySize(width, height), 100, 0);
                        List<Frame> drawables = new ArrayList<>();
                        drawables.add(d);
                        FrameGroup group = new FrameGroup(2, path, drawables);
                        insertGroup(group, 0);

                        gifFrames = new FrameCollectionDrawable(VideoGifFrameCollection2.this, gifDrawable);
                        gifDrawable = new FrameView(gifFrames);
                        gifFrames.setDrawable(gifDrawable);
                        contentView.getGifView().setImageDrawable(gifDrawable);

                    }

                    // The display size is converted to pixels here; layout compares these width2
                    // and height2 values to decide whether to rebuild.
                    VideoGifFrameCollection2.this.width2 = DeviceUtils2.toPixels(width, context);
                    VideoGifFrameCollection2.this.height2 = DeviceUtils2.toPixels(height, context);

                    // frameCount is 1 for a static image.
                    attachToParent(frameCount, frameOwner);

                    if (loadListener != null) {
                        loadListener.accept(VideoGifFrameCollection2.this);
                    }

                    // Each frame the view processes updates the collection's frame index; the
                    // bitmap passes through unchanged.
                    gifDrawable.setFrameProcessor(new FrameView.FrameProcessor() {
                        @Override
                        public Bitmap process(int frameIndex, Bitmap bitmap) {
                            setFrameIndex(frameIndex);
                            return bitmap;
                        }
                    });
                } catch (Exception e) {
                    // Any failure is logged, and the steps after it are skipped, including the
                    // callback if it had not run yet.
                    AppLog.errorWithThrowable("VideoGifViewFrameCollection", e);
                }
            }

            @Override
            public void onFailed(String itemKey, Exception e, Drawable errorDrawable) {

            }
        });
        // The listener is registered before the load starts, so it is in place for onFinish.
        contentView.setImageUrl(imageUrl, null, false, 0);
        contentView.startLoad();
    }

    @Override
    public void release() {
        super.release();
        // Playback is stopped only if a FrameView was created.
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    @Override
    public CollectionElement copy() {
        // Uses the non-loading constructor; the frames come from copyTo, and the drawable pair is
        // built from the copy's frame index with no existing view.
        VideoGifFrameCollection2 collection = new VideoGifFrameCollection2(context,
                this.imageUrl, parent, frameOwner, deleteEnabled);
        copyTo(collection);
        collection.gifFrames = new FrameCollectionDrawable(collection.getFrameIndex(), null);
        collection.gifDrawable = new FrameView(collection.gifFrames);
        collection.contentView.setImageDrawable(collection.gifDrawable);
        collection.gifFrames.setDrawable(collection.gifDrawable);
        return collection;
    }

    @Override
    public void layout() {
        int old_width = width2;
        int old_height = height2;

        super.layout();
        // Nothing is rebuilt when there are no groups or when super.layout left width2 and height2
        // unchanged.
        if (groups.size() < 1) {
            return;
        }
        if (old_height == height2 && old_width == width2) {
            return; // no change
        }
        if (gifDrawable != null) {
                // A resize replaces the drawable pair and reinstalls the frame index processor,
                // passing the old view to the new FrameCollectionDrawable.
                gifFrames = new FrameCollectionDrawable(this, gifDrawable);
                gifDrawable = new FrameView(gifFrames);
                gifFrames.setDrawable(gifDrawable);
                contentView.getGifView().setImageDrawable(gifDrawable);
                gifDrawable.setFrameProcessor(new FrameView.FrameProcessor() {
                    @Override
                    public Bitmap process(int frameIndex, Bitmap bitmap) {
                        setFrameIndex(frameIndex);
                        return bitmap;
                    }
                });
        }
    }

    @Override
    public void notifyChanged(int infoFrom) {
        super.notifyChanged(infoFrom);
        // Only infoFrom 3 starts playback; other values only go to the base class.
        if (infoFrom == 3) {
            gifDrawable.start();
        }
    }
}
