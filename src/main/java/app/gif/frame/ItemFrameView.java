/*
 * Frame-strip element that builds FrameGroups from image paths or video entries and shows them
 * through a FrameView fed by a FrameCollectionDrawable. The constructor decodes every entry in
 * initFrames on the calling thread, sizes the element from the union of frame sizes and wires the
 * drawable chain. The static helpers add frames to any FrameCollection: buildFrames decodes
 * synchronously, while loadFromUrl and addFramesAsync go through LoadFramesTask and
 * ApplyFramesTask, downloading first when the path is remote. The insert paths record a UserAction
 * that finds the collection again by id through WorkItemCache, so redo and undo do nothing once
 * the collection is gone.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import app.dialog.LoadingDialog;
import app.drawable.DrawableCreator;
import app.render2.FrameView;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.maker_entity.VideoToGifItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import undo.ActionGroup;
import pl.droidsonroids.gif.FrameDecoder;

public class ItemFrameView extends BaseFramesCollection {
    /**
     * Supplies frames to drawable; it is rebuilt together with drawable in initFrames, copy and
     * layout.
     */
    public FrameCollectionDrawable frameProvider;
    /**
     * FrameView shown in contentView; layout and notifyListeners skip their drawable work while it
     * is null.
     */
    public FrameView drawable;

    /**
     * Decoding happens inside the constructor through initFrames, on whatever thread creates the
     * view.
     */
    public ItemFrameView(Context context, EditHost host, CollectionElement collection,
                         List<ItemIsStringOrVideo> path, boolean deleteEnabled) {
        super(context, collection, host, deleteEnabled);
        initFrames(path);
    }

    /**
     * Forwards to loadFramesAsync; the group is inserted later on the UI thread, so no frames
     * exist yet when this returns.
     */
    public static void addFramesAsync(String url, FrameCollection dstCollection, ItemIsStringOrVideo path,
                                      int insertIndex, FrameRangeListener listener, ActionGroup outActionGroup) {
        loadFramesAsync(url, dstCollection, path, insertIndex, listener, outActionGroup);
    }

    /**
     * Inserts one BlankFrame of frameSize with duration 100 as its own group at insertIndex,
     * reports its range and records a redo and undo action. The random MD5 token is both the
     * frame's group id and the group's path. listener is called unconditionally, so it must not be
     * null here.
     */
    public static FrameGroup addFrameWithUndo(FrameCollection dstCollection, MySize frameSize, int insertIndex, FrameRangeListener listener,
                                              ActionGroup outActionGroup) {
        String group_id = Md5Utils.randomMd5Token();
        List<Frame> itemList = new ArrayList<>();
        Frame item = new BlankFrame(dstCollection, group_id, frameSize, 100.0F, 0);
        itemList.add(item);
        // 2：单张图片的帧组
        FrameGroup group = new FrameGroup(2, group_id, itemList);
        dstCollection.insertGroup(group, insertIndex);
        // One frame, so the range starts and ends at insertIndex, e.g. 7 to 7.
        listener.onRangeChanged(insertIndex, itemList.size() + insertIndex - 1);

        // The action captures only the id, the group and insertIndex, and resolves the collection
        // through WorkItemCache each time it runs.
        String uuid = dstCollection.getId();
        UserAction action = new UserAction() {
            @Override
            public void perform() {
                FrameCollection collection = WorkItemCache.getInstance().getLayerById(uuid);
                if (collection == null) {
                    return;
                }
                // Redo reinserts at the original insertIndex, then selects the group's current
                // first-to-last index range.
                collection.insertGroup(group, insertIndex);
                int startIndex = group.getFrame(0).getIndex();
                int endIndex = group.getFrame(group.size() - 1).getIndex();
                collection.findOrCreateFrame(null, startIndex, endIndex, false);
            }

            @Override
            public void undo() {
                FrameCollection collection = WorkItemCache.getInstance().getLayerById(uuid);
                if (collection == null) {
                    return;
                }
                collection.removeGroup(group, new ActionGroup());
            }
        };
        outActionGroup.add(action);

        return group;
    }

    /**
     * 加载文件或者gif，解码在后台线程中执行
     */
    public static void loadFramesAsync(String url, FrameCollection dstCollection,
                                       ItemIsStringOrVideo customData, int insertIndex, FrameRangeListener listener, ActionGroup outActionGroup) {
        // Decoding and frame building run in LoadFramesTask off the UI thread; it then posts
        // ApplyFramesTask to insert the group and record its undo action.
        ThreadUtils.runInBackground(new LoadFramesTask(url, dstCollection, insertIndex, outActionGroup, listener));
    }

    /**
     * Remote paths are downloaded with progress shown on dialog before frames are added through
     * addFramesAsync; local paths skip the download. dialog may be null. Only getmUrl of urlPaths
     * is read here.
     */
    public static void loadFromUrl(LoadingDialog dialog, FrameCollection dstCollection, ItemIsStringOrVideo urlPaths,
                                   int insertIndex, FrameRangeListener listener, ActionGroup actionGroup) {
        String remoteUrl = urlPaths.getmUrl();
        if (EmojiDataLayer.isRemoteUrl(remoteUrl)) {
            EmojiDataLayer.getInstance().downloadWithProgress(remoteUrl, CancelFlag.DEFAULT, new EmojiDataLayer.ResultListener<String>() {
                @Override
                public void onProgress(String url, long totalSize, long downloadedSize, int retry) {
                    ThreadUtils.postToUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                // Percent from byte counts, multiplied in long before dividing:
                                // 512 of 2048 bytes gives 51200 / 2048 = 25.
                                int progress = (int) (downloadedSize * 100L / totalSize);
                                dialog.setProgress(progress);
                            }
                        }
                    });
                }

                @Override
                public void onFinish(String url, int retry) {
                    // Frames load from the url this callback receives, and the dialog closes on
                    // the UI thread without waiting for decoding.
                    addFramesAsync(url, dstCollection, urlPaths, insertIndex, listener, actionGroup);
                    if (dialog != null) {
                        ThreadUtils.postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }

                // A failed download only closes the dialog: no frames, no listener call and no
                // action.
                @Override
                public void onFailed(HttpManage.eTYNetworkStatus error, Exception e, int retry) {
                    if (dialog != null) {
                        ThreadUtils.postToUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
        } else {
            // Local path: close the dialog first, then decode in the background.
            if (dialog != null) {
                ThreadUtils.runOnUiThread(() -> dialog.dismiss());
            }
            loadFramesAsync(remoteUrl, dstCollection, urlPaths, insertIndex, listener, actionGroup);
        }
    }

    /**
     * @param customDataList 要加载的 url 路径或视频条目
     * @param insertIndex    插入位置
     */
    public static void buildFrames(FrameCollection collection, List<ItemIsStringOrVideo> customDataList, int insertIndex, FrameRangeListener listener, ActionGroup actionGroup) {
        // Any exception ends the call with no log and no further work.
        try {
            int startIndex = insertIndex;
            // Groups are collected first and inserted only after every entry is decoded, so a
            // skipped or empty entry leaves no gap in the indices.
            List<FrameGroup> groupList = new ArrayList<>();
            // First frame of the first kept group and last frame of the last kept group; after
            // insertion their indices bound the whole new run.
            Frame minPositionFrame = null, maxPositionFrame = null;
            for (int i = 0; i < customDataList.size(); i++) {
                List<Frame> frameList = new ArrayList<>();
                VideoToGifItem videoToGifItem = customDataList.get(i).getVideoToGifItem();
                String url = "";
                int frameType;
                if (videoToGifItem == null) {
                    url = customDataList.get(i).getmUrl();
                    FrameDecoder gif = DrawableCreator.createDrawable(url);
                    // An unreadable path is skipped and the remaining entries still load.
                    if (gif == null) {
                        continue;
                    }
                    try {
                        // With more than one frame, each frame keeps its own delay from gif.getFrameDuration(r).
                        // Otherwise a single frame gets a duration of 100.
                        int frameCount = gif.getNumberOfFrames();
                        if (frameCount > 1) {
                            // 0：多帧 gif
                            frameType = 0;
                            for (int r = 0; r < frameCount; ++r) {
                                frameList.add(ImageItem2.createLocalized(collection,
                                        url, r, new MySize(gif.getWidth(), gif.getHeight()), gif.getFrameDuration(r), r));
                            }
                        } else {
                            // 2：单张图片
                            frameType = 2;
                            frameList.add(ImageItem2.createLocalized(collection,
                                    url, 0, new MySize(gif.getWidth(), gif.getHeight()), 100, 0));
                        }
                    } finally {
                        // Releases the decoder whether or not frame creation throws; only its
                        // sizes and durations were needed.
                        gif.recycle();
                    }
                } else {
                    // 1：视频帧
                    frameType = 1;
                    url = videoToGifItem.getmVideoPath();
                    // An empty video path leaves frameList empty, so the entry is dropped below.
                    if (!TextUtils.isEmpty(url)) {
                        List<Long> framePosition = videoToGifItem.getFramePositions();
                        // Only the number of positions is used here; each frame gets its index r
                        // and its own GIF frame duration.
                        for (int r = 0; r < framePosition.size(); ++r) {
                            int duration = videoToGifItem.getGifFrameDuration(r);
                            VideoItem item = VideoItem.create(collection, videoToGifItem.getmVideoPath(),
                                    r, new MySize(videoToGifItem.width, videoToGifItem.height), duration, r);
                            frameList.add(item);
                        }
                    }
                }
                if (frameList.size() > 0) {
                    FrameGroup group = new FrameGroup(frameType, url, frameList);
                    // Set once, from the first kept group; maxPositionFrame moves on with each
                    // kept group.
                    if (minPositionFrame == null) {
                        minPositionFrame = frameList.get(0);
                    }
                    maxPositionFrame = frameList.get(frameList.size() - 1);
                    groupList.add(group);
                }
            }

            if (groupList.isEmpty()) {
                return;
            }
            // Groups go in back to back: from startIndex 3 with groups of 4 and 2 frames they land
            // at 3 and 7, insertPosition reaches 9 and drops to the inclusive end 8.
            int insertPosition = startIndex;
            for (FrameGroup group : groupList) {
                collection.insertGroup(group, insertPosition);
                insertPosition += group.size();
            }
            insertPosition--;
            listener.onRangeChanged(startIndex, insertPosition);
            collection.layout();
            // Both bounds are set whenever groupList is non-empty, which the return above ensures;
            // the new run is selected and one action covers all its groups.
            if (minPositionFrame != null && maxPositionFrame != null) {
                //自动选中需要被加载出来的新内容
                int minPosition = minPositionFrame.getIndex();
                int maxPosition = maxPositionFrame.getIndex();
                collection.findOrCreateFrame(null, minPosition, maxPosition, false);
                String uuid = collection.getId();
                UserAction action = new UserAction() {
                    @Override
                    public void perform() {
                        FrameCollection collection = WorkItemCache.getInstance().getLayerById(uuid);
                        if (collection == null) {
                            return;
                        }
                        // Redo reinserts the same group objects from startIndex in the same order,
                        // so they take the positions of the first run, then selects that run.
                        int position = startIndex;
                        for (FrameGroup group : groupList) {
                            collection.insertGroup(group, position);
                            position += group.size();
                        }
                        collection.findOrCreateFrame(null, startIndex, position - 1, false);
                    }

                    @Override
                    public void undo() {
                        FrameCollection collection = WorkItemCache.getInstance().getLayerById(uuid);
                        if (collection == null) {
                            return;
                        }
                        // Undo removes every group of the batch, each with its own new
                        // ActionGroup, separate from actionGroup.
                        for (FrameGroup group : groupList) {
                            collection.removeGroup(group, new ActionGroup());
                        }
                    }
                };
                actionGroup.add(action);
            }

        } catch (Exception e) {
            // 加载失败时直接返回
        }
    }

    /**
     * 根据现有数据创建子 Frames
     *
     * @param customDataList 要加载的 url 路径或视频条目
     */
    public void initFrames(List<ItemIsStringOrVideo> customDataList) {
        // Each entry becomes one FrameGroup, added with addGroup in list order.
        try {
            // Grows to the union of every frame size, each anchored at 0,0, so it ends as the
            // widest width by the tallest height: 200x100 and 150x300 give 200x300.
            Rect urlRect = new Rect();
            for (int i = 0; i < customDataList.size(); i++) {
                List<Frame> frameList = new ArrayList<>();
                VideoToGifItem videoToGifItem = customDataList.get(i).getVideoToGifItem();
                String url = "";
                int frameType;
                if (videoToGifItem == null) {
                    url = customDataList.get(i).getmUrl();
                    FrameDecoder gif = DrawableCreator.createDrawable(url);
                    if (gif == null) {
                        continue;
                    }
                    try {
                        Rect gifRect = new Rect();
                        gifRect.top = 0;
                        gifRect.left = 0;
                        gifRect.right = gif.getWidth();
                        gifRect.bottom = gif.getHeight();
                        urlRect.union(gifRect);

                        int frameCount = gif.getNumberOfFrames();
                        if (frameCount > 1) {
                            // 0：多帧 gif
                            frameType = 0;
                            for (int r = 0; r < frameCount; ++r) {
                                frameList.add(ImageItem2.createLocalized(this,
                                        url, r, new MySize(gif.getWidth(), gif.getHeight()), gif.getFrameDuration(r), r));
                            }
                        } else {
                            // 2：单张图片
                            frameType = 2;
                            frameList.add(ImageItem2.createLocalized(this,
                                    url, 0, new MySize(gif.getWidth(), gif.getHeight()), 100, 0));
                        }
                    } finally {
                        gif.recycle();
                    }
                } else {
                    // 1：视频帧
                    frameType = 1;
                    videoToGifItem = customDataList.get(i).getVideoToGifItem();
                    url = videoToGifItem.getmVideoPath();
                    // A video with no path adds no frames and does not count toward the size.
                    if (url != null && url.length() > 0) {
                        Rect gifRect = new Rect();
                        gifRect.top = 0;
                        gifRect.left = 0;
                        gifRect.right = videoToGifItem.width;
                        gifRect.bottom = videoToGifItem.height;
                        urlRect.union(gifRect);
                        List<Long> framePosition = videoToGifItem.getFramePositions();
                        for (int r = 0; r < framePosition.size(); ++r) {
                            int duration = videoToGifItem.getGifFrameDuration(r);
                            VideoItem item = VideoItem.create(this, videoToGifItem.getmVideoPath(),
                                    r, new MySize(videoToGifItem.width, videoToGifItem.height)
                                    , duration, r);
                            frameList.add(item);
                        }
                    }
                }
                // Unlike buildFrames, the group is added even with an empty frameList, as for a
                // video entry with no path.
                FrameGroup group = new FrameGroup(frameType, url, frameList);
                addGroup(group);
            }
            // With nothing measured the width is 0 and the size is kept as measured; otherwise the
            // union size goes through BitmapUtils.enlargeSize with 60 by 60 and the result is
            // used.
            int gifWidth = urlRect.width();
            int gifHeight = urlRect.height();
            if (urlRect.width() > 0) {
                MySize size = BitmapUtils.enlargeSize(new MySize(urlRect.width(), urlRect.height()), 60, 60);
                gifWidth = size.width;
                gifHeight = size.height;
            }
            width = gifWidth;
            height = gifHeight;
            // width and height are converted by DeviceUtils2.toPixels into maxWidth and maxHeight,
            // which layout compares to decide whether to rebuild the drawable.
            maxWidth = DeviceUtils2.toPixels(width, context);
            maxHeight = DeviceUtils2.toPixels(height, context);
            // The provider is built before the FrameView it feeds, so setDrawable links the two
            // once the view exists.
            frameProvider = new FrameCollectionDrawable(this, drawable);
            drawable = new FrameView(frameProvider);
            frameProvider.setDrawable(drawable);
            contentView.setImageDrawable(drawable);
            // Each frame the view renders updates the element's current frame index; the bitmap
            // passes through unchanged.
            drawable.setFrameProcessor(new FrameView.FrameProcessor() {
                @Override
                public Bitmap process(int index, Bitmap bitmap) {
                    setFrameIndex(index);
                    return bitmap;
                }
            });
        } catch (Exception e) {
            AppLog.errorWithThrowable("ItemIsStringOrMapFrame", e);
        }

        // Runs after the try, so a decode failure still attaches the element with the groups added
        // so far.
        attachToParent(groups.size(), frameOwner);
    }

    /**
     * Playback stops after listeners are notified; while drawable is null only the base
     * notification runs.
     */
    @Override
    public void notifyListeners() {
        super.notifyListeners();
        if (drawable != null) {
            drawable.stop();
        }
    }


    /**
     * Builds an empty element, so initFrames decodes nothing, then copyTo fills it from this one;
     * the copy gets its own provider and FrameView.
     */
    @Override
    public CollectionElement copy() {
        ItemFrameView newCollection = new ItemFrameView(context, frameOwner, parent, new ArrayList<>(), deleteEnabled);
        copyTo(newCollection);
        newCollection.frameProvider = new FrameCollectionDrawable(newCollection, null);
        newCollection.drawable = new FrameView(newCollection.frameProvider);
        newCollection.frameProvider.setDrawable(newCollection.drawable);
        newCollection.contentView.setImageDrawable(newCollection.drawable);
        return newCollection;
    }

    /**
     * Keeps the pixel bounds from before the base layout so a change can be detected; only then,
     * and only once a drawable exists, is the provider and FrameView chain rebuilt.
     */
    @Override
    public void layout() {
        int originWidth = maxWidth;
        int originHeight = maxHeight;
        super.layout();
        if (originHeight != maxHeight || originWidth != maxWidth) {
            if (drawable != null) {
                frameProvider = new FrameCollectionDrawable(this, drawable);
                drawable = new FrameView(frameProvider);
                frameProvider.setDrawable(drawable);
                contentView.getGifView().setImageDrawable(drawable);
                drawable.setFrameProcessor(new FrameView.FrameProcessor() {
                    @Override
                    public Bitmap process(int index, Bitmap bitmap) {
                        setFrameIndex(index);
                        return bitmap;
                    }
                });
            }
        }
    }

    @Override
    public void notifyChanged(int eventId) {
        super.notifyChanged(eventId);
        // Event 3 makes the drawable refresh. drawable is null-checked here, as in
        // notifyChanged's neighbours.
        if (eventId == 3 && drawable != null) {
            drawable.clearFrames();
        }
    }

    /**
     * Receives the inclusive index range of newly inserted frames, e.g. 3 to 8 for six frames
     * starting at 3.
     */
    public interface FrameRangeListener {
        void onRangeChanged(int startIndex, int endIndex);
    }
}
