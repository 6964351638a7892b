/*
 * Background decode step for one file path: it reads frame count, size and per-frame delays from a
 * MediaSource2 made for the path and turns them into ImageItem2 frames bound to the target
 * collection. It then hands them to an ApplyFramesTask on the UI thread, which makes every change
 * to the collection. Failures are only logged, so nothing is inserted and the listener is not
 * called.
 */
package app.gif.frame;

import app.lorrelin.MediaSource2;
import app.lorrelin.MediaSourceFactory;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import model.Frame;
import model.FrameCollection;
import undo.ActionGroup;

public class LoadFramesTask implements Runnable {
    public final String path;
    public final FrameCollection collection;
    public final int startIndex;
    public final ActionGroup actionGroup;
    public final ItemFrameView.FrameRangeListener listener;

    public LoadFramesTask(String path, FrameCollection collection, int startIndex,
                          ActionGroup actionGroup, ItemFrameView.FrameRangeListener listener) {
        this.path = path;
        this.collection = collection;
        this.startIndex = startIndex;
        this.actionGroup = actionGroup;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            MediaSource2 mediaSource = MediaSourceFactory.create(path);
            List<Frame> frameList = new ArrayList<>();
            int frameCount = mediaSource.getFrameCount();
            int width = mediaSource.getWidth();
            int height = mediaSource.getHeight();
            int groupType;
            // More than one frame keeps each frame's own delay; a count of one, zero or less
            // becomes a single still frame lasting 100.
            if (frameCount > 1) {
                // 0：多帧 gif
                groupType = 0;
                for (int r = 0; r < frameCount; ++r) {
                    int duration = mediaSource.getFrameDelay(r);
                    frameList.add(ImageItem2.createLocalized(collection,
                            path, r, new MySize(width, height), duration, r));
                }
            } else {
                frameList.add(ImageItem2.createLocalized(collection, path, 0,
                        new MySize(width, height), 100, 0));
                // 2：单张图片
                groupType = 2;
            }

            // Posting is how the collection gets changed on the UI thread; this task's fields
            // carry path, index, listener and action group over to ApplyFramesTask.
            ThreadUtils.postToUiThread(new ApplyFramesTask(this, groupType, frameList));
        } catch (Exception e) {
            AppLog.errorWithThrowable("ItemIsStringOrMapFrame", e);
        }
    }
}
