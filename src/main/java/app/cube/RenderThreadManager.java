/*
 * Keeps lists of Runnables keyed by thread id in one shared instance, so work must be queued and
 * run from the same thread. queueRunnable adds to the calling thread's queued list;
 * exitRenderThread runs that list once and removes the thread's entry. runDrawRunnables runs and
 * clears the calling thread's draw list. Each map is locked on itself, and an exception from one
 * task is logged while the rest still run.
 */
package app.cube;

import com.elrirel.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenderThreadManager {
    public static RenderThreadManager instance = new RenderThreadManager();
    public static RenderThreadManager getInstance() { return instance; }
    /**
     * Keyed by Thread.getId(); access is guarded by synchronizing on this map.
     */
    public Map<Long, List<Runnable>> queuedRunnables = new HashMap<>();
    public Map<Long, List<Runnable>> drawRunnables = new HashMap<>();

    public void queueRunnable(Runnable runnable) {
        synchronized (queuedRunnables) {
            long registerID = Thread.currentThread().getId();
            List<Runnable> changedStates = queuedRunnables.get(registerID);
            if (changedStates == null) {
                changedStates = new ArrayList<>();
                queuedRunnables.put(registerID, changedStates);
            }

            changedStates.add(runnable);
        }
    }

    public void runDrawRunnables() {
        synchronized (drawRunnables) {
            long registerID = Thread.currentThread().getId();
            List<Runnable> changedRunnables = drawRunnables.get(registerID);
            if (changedRunnables != null && changedRunnables.size() > 0) {
                for (Runnable runnable : changedRunnables) {
                    try {
                        runnable.run();
                    } catch (Exception ex) {
                        LogUtil.errorWithThrowable("OpenGLRenderThreadManage", ex);
                    }
                }

                // Cleared after running so each runnable runs once.
                changedRunnables.clear();
            }
        }
    }

    public void exitRenderThread() {
        synchronized (queuedRunnables) {
            long registerID = Thread.currentThread().getId();
            List<Runnable> changedRunnables = queuedRunnables.get(registerID);
            if (changedRunnables != null) {
                if (changedRunnables.size() > 0) {
                    for (Runnable runnable : changedRunnables) {
                        try {
                            runnable.run();
                        } catch (Exception ex) {
                            LogUtil.errorWithThrowable("OpenGLRenderThreadManage", ex);
                        }
                    }
                    changedRunnables.clear();
                }

                // The entry is removed, so a second exit on the same thread finds nothing and logs
                // an error.
                queuedRunnables.remove(registerID);
            } else {
                LogUtil.error("OpenGLRenderThreadManage", "failed to find render exit runnable for threadid:%d", registerID);
            }
        }
    }
}
