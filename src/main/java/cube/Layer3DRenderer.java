/*
 * Each frame, the caller calls restoreModels, then for each layer part tries takeModel with its
 * token and, on a miss, builds a model and registers it with addModel; flushModels then destroys
 * what was left untaken. Pixel and world coordinates are tied by resize: the world height stays 2
 * and the width follows the viewport's aspect ratio. Drawing goes through renderToBitmap per
 * container, or through renderLayeredToBitmap for a queue of actions that each fill a fresh
 * container. release tears everything down in a fixed order.
 */
package cube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.google.android.filament.Engine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callback.ResultCallback;
import pool.RectPool;

/**
 * Draws the 3D layers of a composition: owns the engine and the materials, maps the viewport's
 * pixels to world units (the world is {@link #worldHeight} high, centred on the origin, y up),
 * and keeps the models made for the layers between frames, keyed by {@link ModelToken}, so a
 * frame reuses what the previous one built. A model not taken again during a frame is destroyed
 * when the frame is flushed.
 */
public class Layer3DRenderer {
    /** Identifies the model of one layer part; two tokens match when they would build the same model. */
    public interface ModelToken {
        /**
         * takeModel tries identity first and falls back to this.
         */
        boolean matches(ModelToken other);
    }

    private static final String TAG = "Layer3DRenderer";
    /** Height of the viewport in world units. */
    public static final float WORLD_HEIGHT = 2f;

    public final Context context;
    public final Engine engine;
    public final MaterialCache materialProvider;
    /** The same cache as {@link #materialProvider}. */
    public final MaterialCache materialLibrary;
    /** Viewport size in world units. */
    public float worldWidth = WORLD_HEIGHT;
    public float worldHeight = WORLD_HEIGHT;
    /** Viewport width in pixels. */
    public float worldWidthPx = 1;
    /** Viewport height in pixels (pixels spanning {@link #worldHeight}). */
    public float density = 1;

    private boolean enabled = true;
    private boolean released = false;
    private Object cameraModel;
    private boolean sceneLights;
    private final List<Object> lightCommands = new ArrayList<>();
    private final List<CachedModel> models = new ArrayList<>();
    private final List<ResultCallback<Layer3DRenderer>> listeners = new ArrayList<>();

    /**
     * used marks a model taken or added during the current frame; disposeModels destroys the
     * unmarked ones.
     */
    private static final class CachedModel {
        final ModelToken token;
        final Renderable model;
        boolean used;

        CachedModel(ModelToken token, Renderable model) {
            this.token = token;
            this.model = model;
        }
    }

    private static final class ListContainer implements ModelContainer {
        private final List<Renderable> list = new ArrayList<>();

        @Override
        public List<Renderable> getModels() {
            return list;
        }

        @Override
        public void addModel(Renderable mode) {
            // Duplicates by equals are ignored, so a model appears once in getModels.
            if (!list.contains(mode)) {
                list.add(mode);
            }
        }

        @Override
        public void removeModel(Renderable model) {
            list.remove(model);
        }

        @Override
        public void reset() {
            list.clear();
        }
    }

    private static final class ListActionQueue implements ActionQueue {
        private final List<ModelAction> list = new ArrayList<>();

        @Override
        public void addAction(ModelAction action) {
            list.add(action);
        }

        @Override
        public List<ModelAction> getActions() {
            return list;
        }
    }

    /**
     * materialLibrary and materialProvider are one object, initialised here before anything else
     * uses it.
     */
    public Layer3DRenderer(Context context, Engine engine) {
        this.context = context;
        this.engine = engine;
        this.materialProvider = new MaterialCache();
        this.materialProvider.init(engine, context);
        this.materialLibrary = materialProvider;
    }

    public MaterialCache getMaterialCache() {
        return materialProvider;
    }

    public Engine getEngine() {
        return engine;
    }

    public Context getContext() {
        return context;
    }

    public boolean isReady() {
        // False for good once release has run, or whenever the engine reports itself invalid.
        return !released && engine.isValid();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Sets the viewport size in pixels; the world keeps its height and takes the aspect ratio. */
    public void resize(int width, int height) {
        // Clamped to 1 so the converters never divide by zero; 1080x1920 gives worldWidth 2 * 1080
        // / 1920 = 1.125.
        worldWidthPx = Math.max(1, width);
        density = Math.max(1, height);
        worldHeight = WORLD_HEIGHT;
        worldWidth = WORLD_HEIGHT * worldWidthPx / density;
    }

    public float getWorldWidth() {
        return worldWidth;
    }

    public float getWorldHeight() {
        return worldHeight;
    }

    public float getWorldWidthPx() {
        return worldWidthPx;
    }

    public int getWidth() {
        return Math.round(worldWidthPx);
    }

    public int getHeight() {
        return Math.round(density);
    }

    // region pixel <-> world
    /** A length in pixels as world units. */
    public float scaleToWorld(float px) {
        // 960 px in a 1920 px high viewport is 960 / 1920 * 2 = 1 world unit.
        return px / density * worldHeight;
    }

    /** A depth in pixels as world units (the same scale as the height). */
    public float scaleDepth(float z) {
        return scaleToWorld(z);
    }

    /** A world length as pixels. */
    public float worldHeightToPixel(float world) {
        return world / worldHeight * density;
    }

    public float pixelToWorldX(float x) {
        // The centre is 0: at width 1080 and worldWidth 1.125, x 0 maps to -0.5625 and x 1080 to
        // 0.5625.
        return (x / worldWidthPx - 0.5f) * worldWidth;
    }

    public float pixelToWorldY(float y) {
        // Y is flipped, with pixel rows growing down and world y up: y 0 maps to 1 and y 1920 to
        // -1.
        return (0.5f - y / density) * worldHeight;
    }

    /** The world x of a pixel column (measured from the viewport's centre). */
    public float widthToWorldHalf(float x) {
        return pixelToWorldX(x);
    }

    /** The world y of a pixel row (measured from the viewport's centre). */
    public float heightToWorldHalf(float y) {
        return pixelToWorldY(y);
    }

    public PointF toWorldPoint(float x, float y) {
        return new PointF(pixelToWorldX(x), pixelToWorldY(y));
    }

    public PointF transformPoint(PointF pixel) {
        return toWorldPoint(pixel.x, pixel.y);
    }

    /** The pixel rect in world units, in a pooled rect the caller gives back to {@link RectPool}. */
    public RectF toWorldRect(RectF pixels) {
        float l = pixelToWorldX(pixels.left);
        float r = pixelToWorldX(pixels.right);
        float t = pixelToWorldY(pixels.top);
        float b = pixelToWorldY(pixels.bottom);
        // Top gets the larger world y, so the world rect has top above bottom: pixels (0, 0, 1080,
        // 960) give (-0.5625, 1, 0.5625, 0).
        return RectPool.instance.obtain(Math.min(l, r), Math.max(t, b), Math.max(l, r), Math.min(t, b));
    }
    // endregion

    // region model cache
    /** Takes the cached model made for a matching token (null if none); it counts as used this frame. */
    public synchronized Renderable takeModel(ModelToken token) {
        for (CachedModel m : models) {
            // Used entries are skipped, so two parts with matching tokens in one frame get two
            // different models, or a miss for the second.
            if (!m.used && (m.token == token || m.token.matches(token))) {
                m.used = true;
                return m.model;
            }
        }
        return null;
    }

    public synchronized void addModel(ModelToken token, Renderable model) {
        for (CachedModel m : models) {
            // Already cached by identity: it is only marked used, with no second entry.
            if (m.model == model) {
                m.used = true;
                return;
            }
        }
        CachedModel m = new CachedModel(token, model);
        // New entries count as used so the flush at the end of this frame keeps them.
        m.used = true;
        models.add(m);
    }

    /** Drops a model from the cache and destroys it. */
    public synchronized void removeModel(Renderable model) {
        for (Iterator<CachedModel> it = models.iterator(); it.hasNext(); ) {
            // Matched by identity; a model not in the cache is neither removed nor destroyed.
            if (it.next().model == model) {
                it.remove();
                model.destroy2();
                return;
            }
        }
    }

    /** Starts a frame: every cached model is free to be taken again. */
    public synchronized void restoreModels() {
        for (CachedModel m : models) {
            m.used = false;
        }
    }

    /** Destroys the cached models not taken during this frame. */
    public synchronized void disposeModels() {
        // Removing through the iterator keeps the scan valid while entries are dropped.
        for (Iterator<CachedModel> it = models.iterator(); it.hasNext(); ) {
            CachedModel m = it.next();
            if (!m.used) {
                it.remove();
                m.model.destroy2();
            }
        }
    }

    /** Ends a frame: unless it was cancelled, the models it did not use are destroyed. */
    public void flushModels(boolean cancelled) {
        // A cancelled frame may not have visited every layer, so its untaken models are kept for
        // the next one.
        if (!cancelled) {
            disposeModels();
        }
    }

    public synchronized int getModelCount() {
        return models.size();
    }

    public ModelContainer getModelPool() {
        // Always a new empty container; releaseContainer only clears it.
        return new ListContainer();
    }

    public ActionQueue getActionPool() {
        return new ListActionQueue();
    }

    public void releaseContainer(ModelContainer container) {
        container.reset();
    }

    public void releaseContainer(ActionQueue queue) {
        queue.getActions().clear();
    }
    // endregion

    /** The camera the next frame is seen through (null: the default front camera). */
    public void setCameraModel(Object camera) {
        this.cameraModel = camera;
    }

    public Object getCameraModel() {
        return cameraModel;
    }

    /** The lights of the next frame: the scene's draw commands, or the default lighting. */
    public void updateLights(boolean fromScene, List<?> drawCommands) {
        // With fromScene false, or with no commands, the list ends up empty.
        sceneLights = fromScene;
        lightCommands.clear();
        if (fromScene && drawCommands != null) {
            lightCommands.addAll(drawCommands);
        }
    }

    /**
     * Draws the container's models into the bitmap. The models are brought up to date first
     * (pending callbacks and transforms). Pixels come from the engine's GPU renderer; the engine
     * served to this build has none, so the frame is reported as not drawn (false).
     */
    public boolean renderToBitmap(ModelContainer container, Bitmap bitmap, CancelFlag cancelFlag) {
        if (!isReady() || !enabled || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // Iterates a copy, so callbacks that change the container's list do not disturb the loop;
        // cancellation is checked before each model.
        for (Renderable model : new ArrayList<>(container.getModels())) {
            if (cancelFlag != null && cancelFlag.isCancelled()) {
                return false;
            }
            model.runCallbacks();
            model.consumeUpdate();
        }
        AppLog.warn(TAG, "no GPU renderer in this engine: %d models not drawn", container.getModels().size());
        return false;
    }

    public boolean renderToBitmapDefault(ModelContainer container, Bitmap bitmap) {
        return renderToBitmap(container, bitmap, CancelFlag.DEFAULT);
    }

    /** Runs the queued actions one by one, each drawing its models over the bitmap. */
    public boolean renderLayeredToBitmap(ActionQueue queue, Bitmap bitmap, CancelFlag cancelFlag) {
        boolean all = true;
        boolean wasEnabled = enabled;
        // Forced on for the duration so a disabled renderer still draws these actions; the finally
        // restores the old flag even on a cancelled early return.
        enabled = true;
        try {
            for (ModelAction action : queue.getActions()) {
                if (cancelFlag != null && cancelFlag.isCancelled()) {
                    return false;
                }
                ModelContainer container = getModelPool();
                // An action whose update returns false is skipped and does not lower the result;
                // any false draw makes the result false, and an empty queue returns true.
                if (action.update(container)) {
                    all &= renderToBitmap(container, bitmap, cancelFlag);
                }
                // Cleared after each action, since each action gets its own fresh container.
                releaseContainer(container);
            }
        } finally {
            enabled = wasEnabled;
        }
        return all;
    }

    /** Called with this renderer when it is released (to free resources made with its engine). */
    public synchronized void addListener(ResultCallback<Layer3DRenderer> listener) {
        listeners.add(listener);
    }

    /** Destroys the models and the materials, tells the listeners, then destroys the engine. */
    public void release() {
        List<ResultCallback<Layer3DRenderer>> toTell;
        // Models are destroyed and the listener list is copied under the lock; the listeners then
        // run after it is dropped.
        synchronized (this) {
            if (released) {
                return;
            }
            for (CachedModel m : models) {
                m.model.destroy2();
            }
            models.clear();
            toTell = new ArrayList<>(listeners);
            listeners.clear();
        }
        // Listeners run before the materials and the engine go, so they can still free resources
        // made with the engine.
        for (ResultCallback<Layer3DRenderer> l : toTell) {
            l.onResult(this);
        }
        materialProvider.releaseMaterials();
        released = true;
        // Last, since everything above was made with this engine.
        engine.destroy();
    }

    /** The viewport height in pixels. */
    public float getWorldHeightPx() {
        return density;
    }
}
