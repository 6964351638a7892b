/*
 * Renders offscreen into an Android ImageReader surface and reads frames back into Bitmaps. Each
 * instance builds its own OpenGL ES 3 context, which can share with a given context, plus a window
 * surface on the reader, and is bound to the thread that created it. Static per-thread maps hold a
 * small cache of reference-counted buffers (acquire, releaseFromCache, removeFromCache) and a
 * stack of weakly held buffers that makeCurrent pushes and releaseCurrent or popContext pops,
 * restoring the buffer beneath. A readback swaps buffers, waits for the reader's callback on a
 * helper thread and copies the plane into the bitmap. GL programs can be cached by key in
 * whichever buffer is current.
 */
package app.gl.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import app.lorrelin.BitmapPool;
import app.lorrelin.PerfTracer;
import app.gl.OffscreenFramebuffer;

import com.facebook.common.internal.Preconditions;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorTransparentInverFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDrawTextureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMaskFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacity1Or0Filter;

/**
 * 一个PixelBuffer就像一个小的画布，它有自己独立的GL Context
 * 1. 编程模型像调用gl一样简单,绑定与解绑定操作
 * 2. 自带资源池
 */
@SuppressWarnings("unused")
public class PixelBuffer {
    private final static String TAG = "PixelBuffer";

    /**
     * Pairs a cached buffer with the number of acquire callers that have not released it yet;
     * refCount 0 marks it idle, so acquire may resize and reuse it.
     */
    public static class SharedEntry {
        public PixelBuffer pixelBuffer;
        public int refCount;

        /**
         * Nulls the field after releasing, so a second call does nothing.
         */
        public void release() {
            if (pixelBuffer != null) {
                pixelBuffer.release();
                pixelBuffer = null;
            }
        }
    }

    /**
     * Keyed by thread id and guarded by locking the map itself. A thread must call registerThread
     * before a cached acquire, or acquire falls back to an uncached buffer.
     */
    public static Map<Long, List<SharedEntry>> entriesByThread = new HashMap<>();
    /**
     * Weak references let collected buffers drop out; getCurrent pops cleared ones it finds on
     * top. Guarded by locking this map, separately from entriesByThread.
     */
    public static Map<Long, Stack<WeakReference<PixelBuffer>>> contextStacksByThread = new HashMap<>();
    public static Set<String> keys = new HashSet<>();

    /**
     * Idempotent; a second call keeps the existing list.
     */
    public static void registerThread() {
        long tid = Thread.currentThread().getId();
        synchronized (entriesByThread) {
            if (!entriesByThread.containsKey(tid)) {
                entriesByThread.put(tid, new ArrayList<>(2));
            }
        }
    }

    /**
     * Releases every entry whatever its refCount, so buffers still held by callers become
     * unusable. Must run on the registering thread, because the list is found by the caller's id
     * and each release checks the owner thread.
     */
    public static void unregisterThread() {
        long tid = Thread.currentThread().getId();
        synchronized (entriesByThread) {
            List<SharedEntry> entries = entriesByThread.remove(tid);
            if (entries != null) {
                for (SharedEntry e : entries) {
                    e.release();
                }
                entries.clear();
            }
        }
    }

    /**
     * Counts one release of a cached buffer. An entry reaching zero is destroyed only while the
     * list holds more than two, so up to two idle buffers stay per thread: with 3 entries the idle
     * one is removed, leaving 2; with 2 it stays for reuse. Unregistered or unknown buffers are
     * released directly.
     */
    public static void releaseFromCache(PixelBuffer buffer) {
        if (buffer == null) return;
        long tid = Thread.currentThread().getId();
        synchronized (entriesByThread) {
            List<SharedEntry> entries = entriesByThread.get(tid);
            if (entries == null) {
                AppLog.error(TAG, "thread is not register first");
                buffer.release();
                return;
            }
            boolean found = false;
            for (SharedEntry e : entries) {
                if (e.pixelBuffer == buffer) {
                    found = true;
                    e.refCount--;
                    if (e.refCount == 0) {
                        if (entries.size() > 2) {
                            // The loop breaks right after, so removing inside the for-each never
                            // advances the iterator again.
                            entries.remove(e);
                            e.release();
                        }
                    }
                    break;
                }
            }
            if (!found) {
                AppLog.error(TAG, "failed to find pixelbuffer in cache,fix me");
                buffer.release();
            }
        }
    }

    /**
     * Marks the buffer removeFromCache is tearing down. release calls makeCurrent, whose failure
     * path calls removeFromCache again; the check on entry makes that nested call return instead
     * of releasing twice.
     */
    public static WeakReference<PixelBuffer> boundPixelBuffer;

    /**
     * Unlike releaseFromCache, destroys the buffer at once whatever its refCount, removing its
     * entry if the calling thread has one.
     */
    public static void removeFromCache(PixelBuffer buffer) {
        if (buffer == null) return;
        if (boundPixelBuffer != null && boundPixelBuffer.get() == buffer) {
            return;
        }
        boundPixelBuffer = new WeakReference<>(buffer);
        long tid = Thread.currentThread().getId();
        synchronized (entriesByThread) {
            List<SharedEntry> entries = entriesByThread.get(tid);
            if (entries == null) {
                buffer.release();
                boundPixelBuffer = null;
                return;
            }
            for (SharedEntry e : entries) {
                if (e.pixelBuffer == buffer) {
                    entries.remove(e);
                    e.release();
                    boundPixelBuffer = null;
                    return;
                }
            }
            buffer.release();
            boundPixelBuffer = null;
        }
    }

    /**
     * Runs on the helper HandlerThread and sets the flag awaitImage waits on. A frame arriving
     * before awaitImage cleared the previous flag throws on that thread, so every swapBuffers
     * needs its awaitImage before the next.
     */
    public ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        public boolean firstFrame = true;

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            if (firstFrame) {
                // Raises the priority of the helper thread once, on its first callback.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                firstFrame = false;
            }
            if (frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            // Setting the flag under the lock that awaitImage waits on stops the wake-up from
            // slipping in between its check and its wait.
            synchronized (frameLock) {
                frameAvailable = true;
                try {
                    frameLock.notifyAll();
                } catch (Exception ex) {
                    AppLog.errorWithThrowable(TAG, ex);
                }
            }
        }
    };

    /**
     * With needCache false the caller gets a fresh buffer it must release itself. Otherwise the
     * order is: an entry of the same size, even one still in use (acquire(512,512,NO_CONTEXT)
     * twice gives one buffer with refCount 2); then any idle entry, resized; then a new entry.
     */
    public static PixelBuffer acquire(int w, int h, EGLContext context,
                                      boolean needCache) {
        if (!needCache) {
            return new PixelBuffer(w, h, context);
        }
        long tid = Thread.currentThread().getId();
        synchronized (entriesByThread) {
            List<SharedEntry> entries = entriesByThread.get(tid);
            if (entries == null) {
                AppLog.error(TAG, "thread is not register first");
                return new PixelBuffer(w, h, context);
            }
            for (SharedEntry e : entries) {
                if (e.pixelBuffer.getWidth() == w && e.pixelBuffer.getHeight() == h) {
                    // Compares against the shared context given at creation, not the buffer's own;
                    // EGL_NO_CONTEXT matches any entry.
                    if (context == EGL14.EGL_NO_CONTEXT || context == e.pixelBuffer.getEglContext()) {
                        e.refCount++;
                        return e.pixelBuffer;
                    }
                }
            }
            SharedEntry e;
            for (int i = 0; i < entries.size(); i++) {
                e = entries.get(i);
                if (e.refCount == 0) {
                    if (context == EGL14.EGL_NO_CONTEXT || context == e.pixelBuffer.getEglContext()) {
                        e.refCount++;
                        AppLog.error(TAG, "use shared pixelbuffer,and resize");
                        // resize rebuilds the ImageReader and the EGL surface and drops the cached
                        // render target.
                        e.pixelBuffer.resize(w, h);
                        return e.pixelBuffer;
                    }
                }
            }
            e = new SharedEntry();
            e.pixelBuffer = new PixelBuffer(w, h, context);
            e.refCount++;
            entries.add(e);
            AppLog.error(TAG, "new pixelbuffer");
            return e.pixelBuffer;
        }
    }

    public static PixelBuffer acquireWithoutContext(int w, int h, boolean needCache) {
        return acquire(w, h, EGL14.EGL_NO_CONTEXT, needCache);
    }

    //please call only in opengl context
    public static boolean cacheProgram(String key, Integer pointer) {
        // Stores the program in the current buffer, so programs are kept per context; putProgram
        // deletes a different program already held under the key.
        PixelBuffer buffer = getCurrent();
        if (buffer != null) {
            buffer.putProgram(key, pointer);
            return true;
        }
        AppLog.error(TAG, "failed to find current pixelbuffer");
        return false;
    }

    public static void checkGlError(String where) {
        GlUtil.checkError(where);
    }

    //please call only in opengl context
    public static Integer getCachedProgram(String key) {
        // Looks only in the current buffer, so a program cached while another buffer was current
        // is not found.
        PixelBuffer buffer = getCurrent();
        if (buffer != null) {
            Integer value = buffer.getProgram(key);
            if (value == null) {
                AppLog.error(TAG, "current pixelbuffer isnot cached");
            }
            return value;
        }
        AppLog.error(TAG, "failed to find current pixelbuffer");
        return null;
    }


    /**
     * Returns the newest buffer on this thread's stack that is still reachable, popping cleared
     * references above it; null when the stack is empty or missing.
     */
    public static PixelBuffer getCurrent() {
        long tid = Thread.currentThread().getId();
        synchronized (contextStacksByThread) {
            Stack<WeakReference<PixelBuffer>> contextStack = contextStacksByThread.get(tid);
            if (contextStack != null && contextStack.size() > 0) {
                do {
                    PixelBuffer ret = contextStack.peek().get();
                    if (ret != null) {
                        return ret;
                    }
                    contextStack.pop();
                } while (contextStack.size() > 0);
            }
            return null;
        }
    }

    /**
     * Creates the stack lazily; popContext removes it again once empty.
     */
    public static Stack<WeakReference<PixelBuffer>> getContextStack() {
        long tid = Thread.currentThread().getId();
        synchronized (contextStacksByThread) {
            Stack<WeakReference<PixelBuffer>> ret = contextStacksByThread.get(tid);
            if (ret == null) {
                ret = new Stack<>();
                contextStacksByThread.put(tid, ret);
            }
            return ret;
        }
    }

    /**
     * Changed only by initEgl and resize; the render targets and blits use these sizes.
     */
    public int width;
    public int height;

    // EGL interface
    public long ownerThreadId;
    /**
     * Null after release, which makeCurrent, restoreCurrent and releaseCurrent check to skip EGL
     * calls.
     */
    public EGLDisplay eglDisplay;
    public EGLContext eglContext;
    public EGLConfig eglConfig;
    public EGLSurface eglSurface;
    /**
     * The constructor always sets this; readImage throws and resize skips the surface rebuild when
     * it is false.
     */
    public boolean usesImageReader = false;
    /**
     * Volatile because the listener reads it outside the lock on the helper thread.
     */
    public volatile boolean frameAvailable;
    public Handler handler;
    public Object frameLock = new Object();

    public ImageReader mImageReader;
    public HandlerThread mHandlerThread;

    /**
     * One-slot array filled by chooseEglConfig and walked by logConfigs.
     */
    public EGLConfig[] configs;
    /**
     * The context passed at creation, returned by getEglContext and matched in acquire.
     */
    public EGLContext sharedContext;
    /**
     * The reader's input surface, replaced by resize.
     */
    public Surface surface;

    public BaseContent renderer;
    /**
     * Key to GL program id; ids are deleted on replacement in putProgram and in release.
     */
    public Map<String, Integer> programs = new HashMap<>();
    /**
     * Created by getRenderTarget at the buffer's size, so resize and release drop it.
     */
    public OffscreenFramebuffer cachedRenderTarget;

    // debug使用
    public int queryCount;
    /**
     * With queryCount, feeds the hit-rate log in getProgram.
     */
    public int hitCount;

    /**
     * The reader holds up to 4 RGBA_8888 images. Its callback runs on a dedicated HandlerThread so
     * it can fire while the rendering thread blocks in awaitImage.
     */
    public PixelBuffer(int w, int h, EGLContext context) {
        usesImageReader = true;
        AppLog.error(TAG, "pixelbuffer size:%d,%d", w, h);
        mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 4);
        mHandlerThread = new HandlerThread("imagereader handler");
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
        mImageReader.setOnImageAvailableListener(imageListener, handler);
        Surface surface = mImageReader.getSurface();
        // initEgl records the calling thread as owner, so the constructing thread must be the one
        // that renders.
        initEgl(surface, w, h, context);
    }

    /**
     * Steps run in order: display, initialize, config, ES3 context sharing with `shared`, window
     * surface on the reader. Each failure throws IllegalStateException. Nothing is made current
     * here.
     */
    public final void initEgl(Surface surface, int w, int h, EGLContext shared) {
        ownerThreadId = Thread.currentThread().getId();
        this.width = w;
        this.height = h;
        this.surface = surface;
        this.sharedContext = shared;
        // eglInitialize writes the major version to index 0 and the minor to index 1.
        int[] version = new int[2];

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            AppLog.error(TAG, String.format("failed to eglgetdisplay"));
            throw new IllegalStateException("failed to get eglgetdisplay");
        }
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            String errStr = String.format("failed to eglinitialize,w:%d,h:%d", w, h);
            AppLog.error(TAG, errStr);
            throw new IllegalStateException(errStr);
        }
        eglConfig = chooseEglConfig();
        int[] attr = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL14.EGL_NONE
        };
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shared, attr, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new IllegalStateException("failed to create context for gles 3.0 ");
        }
        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                surfaceAttribs, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("failed to create egl surface");
        }
        checkGlError("eglCreateWindowSurface");
    }

    /**
     * Tries three attribute sets, all RGBA 8888 and ES3-renderable: depth 24 with stencil 8, then
     * depth 16, then depth 8 without stencil. Only one config is requested, and configs[0] is
     * returned in every case.
     */
    public final EGLConfig chooseEglConfig() {
        int[] configAttributes = {
                EGL14.EGL_DEPTH_SIZE, 24,
                EGL14.EGL_STENCIL_SIZE, 8,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                EGL14.EGL_NONE
        };
        int[] numConfigs = new int[1];
        configs = new EGLConfig[1];

        // A call that succeeds with zero matches also counts as failure and moves to the next set.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, configs.length,
                numConfigs, 0) || numConfigs[0] == 0) {
            AppLog.error(TAG, "failed to choose default config\uff0ctry other");
            int[] configAttributes2 = {
                    EGL14.EGL_DEPTH_SIZE, 16,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                    EGL14.EGL_NONE
            };
            if (!EGL14.eglChooseConfig(eglDisplay, configAttributes2, 0, configs, 0, configs.length,
                    numConfigs, 0) || numConfigs[0] == 0) {
                AppLog.error(TAG, "failed to use second way");
                int[] configAttributes3 = {
                        EGL14.EGL_DEPTH_SIZE, 8,
                        EGL14.EGL_RED_SIZE, 8,
                        EGL14.EGL_GREEN_SIZE, 8,
                        EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8,
                        EGL14.EGL_RENDERABLE_TYPE, EGLExt.EGL_OPENGL_ES3_BIT_KHR,
                        EGL14.EGL_NONE
                };
                if (!EGL14.eglChooseConfig(eglDisplay, configAttributes3, 0, configs, 0,
                        configs.length, numConfigs, 0)) {
                    AppLog.error(TAG, "failed to use 3 way");
                } else {
                    AppLog.error(TAG, "sucucess in use 3 way");
                }
            } else {
                AppLog.error(TAG, "sucucess in use second way");
            }
        }
        logConfigs();
        return configs[0];
    }

    /**
     * getConfigAttrib yields 0 for an attribute it fails to query, so 0 in this log can mean the
     * query failed.
     */
    public final void logConfigs() {
        AppLog.error(TAG, "Config List {");
        for (EGLConfig config : configs) {
            AppLog.error(TAG, "    <d,s,r,g,b,a> = <" + getConfigAttrib(config, EGL14.EGL_DEPTH_SIZE)
                    + "," + getConfigAttrib(config, EGL14.EGL_STENCIL_SIZE) + ","
                    + getConfigAttrib(config, EGL14.EGL_RED_SIZE) + ","
                    + getConfigAttrib(config, EGL14.EGL_GREEN_SIZE) + ","
                    + getConfigAttrib(config, EGL14.EGL_BLUE_SIZE) + ","
                    + getConfigAttrib(config, EGL14.EGL_ALPHA_SIZE) + ">");
        }
        AppLog.error(TAG, "}");
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        // Each call pushes one stack entry, even if eglMakeCurrent then fails, so every
        // makeCurrent needs a matching releaseCurrent to pop it and restore the previous buffer.
        if (eglDisplay == null) {
            AppLog.error(TAG, "mEGLDisplay is null on makeCurrentContext");
            return;
        }
        checkThread();
        synchronized (contextStacksByThread) {
            getContextStack().push(new WeakReference<>(this));
            boolean made = EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                    eglContext);
            checkGlError("eglMakeCurrent");
            if (!made) {
                AppLog.error(TAG, String.format("failed to eglMakeCurrent"));
                // The failed buffer is dropped from the cache and released; its release pops its
                // entries again through popContext.
                removeFromCache(this);
            }
        }
    }

    /**
     * Quits the helper thread before closing the reader; the null check makes a repeat call a
     * no-op.
     */
    public final void releaseImageReader() {
        if (mImageReader != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
            handler = null;
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Discard all resources held by this class, notably the EGL context.  Also releases the
     * Surface that was passed to our constructor.
     */
    public void release() {
        // makeCurrent comes first so that deleting programs and the render target happens in this
        // buffer's context. The surface is unbound before it is destroyed, then the reader is
        // closed, and the context is destroyed before the display is terminated.
        checkThread();
        makeCurrent();
        for (int program : programs.values()) {
            GLES20.glDeleteProgram(program);
        }
        programs.clear();
        if (cachedRenderTarget != null) {
            cachedRenderTarget.release();
            cachedRenderTarget = null;
        }
        if (eglDisplay != null) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE,
                    EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != null) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                eglSurface = null;
            }
        }
        releaseImageReader();
        checkGlError("glDeleteBuffers pbo");
        if (eglDisplay != null) {
            if (eglContext != null) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                eglContext = null;
            }
            EGL14.eglTerminate(eglDisplay);
            eglDisplay = null;
        }
        // Pops the entry pushed by the makeCurrent at the top of this method and rebinds whatever
        // buffer lies beneath.
        popContext();
    }

    /**
     * If this buffer is on top it is popped and the one below is rebound. Otherwise the first
     * matching entry from the bottom is removed and the current binding is left alone. An emptied
     * stack is removed from the map.
     */
    public void popContext() {
        long tid = Thread.currentThread().getId();
        synchronized (contextStacksByThread) {
            Stack<WeakReference<PixelBuffer>> contextStack = contextStacksByThread.get(tid);
            if (contextStack != null && contextStack.size() > 0) {
                if (contextStack.peek().get() != this) {
                    int i = 0;
                    for (WeakReference<PixelBuffer> wr : contextStack) {
                        if (wr.get() == this) {
                            contextStack.remove(i);
                            break;
                        }
                        i++;
                    }
                } else {
                    contextStack.pop();
                    if (contextStack.size() > 0) {
                        PixelBuffer buffer = contextStack.peek().get();
                        if (buffer != null) {
                            buffer.restoreCurrent();
                        }
                    }
                }
                if (contextStack.size() < 1) {
                    // Remove empty stacks from the map.
                    contextStacksByThread.remove(tid);
                }
            }
        }
    }

    /**
     * Rebinds without pushing, for when a buffer returns to the top of the stack.
     */
    public void restoreCurrent() {
        if (eglDisplay != null) {
            checkThread();
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface,
                    eglContext)) {
                removeFromCache(this);
                AppLog.error(TAG, String.format("failed to eglMakeCurrent"));
            }
        }
    }

    /**
     * Pops the top entry whether or not it is this buffer, then rebinds the new top. If the new
     * top was collected it is popped and nothing is bound; if the stack is empty, this display is
     * unbound.
     */
    public void releaseCurrent() {
        checkThread();
        synchronized (contextStacksByThread) {
            Stack<WeakReference<PixelBuffer>> contextStack = getContextStack();
            if (contextStack.size() > 0) {
                contextStack.pop().get();
            }

            if (contextStack.size() > 0) {
                PixelBuffer buffer = contextStack.peek().get();
                if (buffer == null) {
                    contextStack.pop();
                }
                if (buffer != null) {
                    buffer.restoreCurrent();
                }
            } else if (eglDisplay != null) {
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_CONTEXT);
            }
        }
    }

    /**
     * No-op at the same size. Otherwise, for example from 720x1280 to 1080x1920, it releases the
     * cached target in its own context, destroys the old surface, opens a new reader on the same
     * handler and creates a new surface on it.
     */
    public void resize(int w, int h) {
        if (width == w && height == h) {
            return;
        }
        this.width = w;
        this.height = h;
        AppLog.error(TAG, "pixelbuffer resize:%d,%d", w, h);
        makeCurrent();
        if (cachedRenderTarget != null) {
            cachedRenderTarget.release();
            cachedRenderTarget = null;
        }
        releaseCurrent();
        if (usesImageReader) {
            AppLog.error(TAG, "reset current to no");
            // Unbinding first means the old surface is not current, so EGL destroys it right away
            // rather than when it stops being current.
            if (!EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                AppLog.error(TAG, "failed to make current before create surface");
            }
            if (eglSurface != null) {
                AppLog.error(TAG, "destroy surface");
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                checkGlError("eglDestroySurface");
                eglSurface = null;
            }
        }
        Surface surface = this.surface;
        if (usesImageReader) {
            mImageReader.close();
            mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 4);
            mImageReader.setOnImageAvailableListener(imageListener, handler);
            surface = mImageReader.getSurface();
            this.surface = surface;
        }
        if (usesImageReader) {
            int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };
            AppLog.error(TAG, "recreate surface");
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface,
                    surfaceAttribs, 0);
            checkGlError("eglCreateWindowSurface");
        }
        // The unbinding above left nothing current, so the buffer on top of the stack is bound
        // again.
        PixelBuffer current = getCurrent();
        if (current != null) {
            current.restoreCurrent();
        }
    }

    /**
     * Returns the width, in pixels, of the surface.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Returns the height, in pixels, of the surface.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the Renderer and performs the Renderer.init procedure.
     */
    public void setRenderer(BaseContent renderer) {
        // The renderer is sized to the buffer's size at this moment; a later resize does not pass
        // the new size on.
        checkThread();
        this.renderer = renderer;
        renderer.init();
        renderer.setSize(width, height);
    }

    /**
     * Finishes the renderer and reads the result into the given bitmap.
     */
    public void getBitmap(Bitmap outBmp, boolean invert) {
        // With no renderer it logs and leaves outBmp untouched. invert only adds a second finish
        // call before the readback.
        if (renderer == null) {
            AppLog.error(TAG, "getBitmap: Renderer was not set.");
            return;
        }
        checkThread();
        renderer.finish();
        if (invert) {
            renderer.finish();
        }
        readBitmap(outBmp);
    }


    public final void readBitmap(Bitmap outBmp) {
        readImage(outBmp);
    }

    /**
     * queryCount is raised before the division, so the logged integer percentage never divides by
     * zero; 3 hits in 4 queries logs 75.
     */
    public Integer getProgram(String key) {
        Integer ret = programs.get(key);
        queryCount++;
        if (ret != null) {
            hitCount++;
        }
        Log.i(TAG, "program hitrate:" + hitCount * 100 / queryCount);
        return ret;
    }

    /**
     * Re-storing the same id does nothing; a different id deletes the old program, which needs
     * this buffer's context current.
     */
    public void putProgram(String key, int pointer) {
        Integer cached = programs.get(key);
        if (cached != null) {
            if (cached == pointer) {
                return;
            }
            GLES20.glDeleteProgram(cached);
        }
        programs.put(key, pointer);
    }

    /**
     * Returns the context passed at creation, not eglContext; it is EGL_NO_CONTEXT for buffers
     * acquired without one.
     */
    public EGLContext getEglContext() {
        return sharedContext;
    }

    /**
     * Each call makes a new framebuffer at the buffer's size that the caller owns and must
     * release. retain=true makes this buffer current around the creation; false expects a context
     * already current.
     */
    public OffscreenFramebuffer createRenderTarget(boolean retain) {
        if (retain) {
            makeCurrent();
        }
        OffscreenFramebuffer framebuffer = new OffscreenFramebuffer(width, height,
                width, height, false, OffscreenFramebuffer.Companion.getATTACHMENT_NONE());
        if (retain) {
            releaseCurrent();
        }
        return framebuffer;
    }


    /**
     * Unlike createRenderTarget the result is cached and owned by this buffer, so callers must not
     * release it.
     */
    public OffscreenFramebuffer getRenderTarget() {
        if (cachedRenderTarget != null) {
            return cachedRenderTarget;
        }
        makeCurrent();
        cachedRenderTarget = new OffscreenFramebuffer(width, height,
                width, height, false, OffscreenFramebuffer.Companion.getATTACHMENT_NONE());
        releaseCurrent();
        return cachedRenderTarget;
    }

    /**
     * Runs "swapBuffers" on the content stream that was used to create the PixelBuffer.
     */
    public void swapBuffers() {
        // Posting the frame queues an image on the reader, which raises imageListener on the
        // helper thread.
        checkThread();
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
        checkGlError("eglSwapBuffers");
    }

    /**
     * With no padding the plane is copied in one call; otherwise rows are repacked first. For w=3,
     * pixelStride 4 and rowStride 16, rowPadding is 16-12=4.
     */
    public final void copyBufferToBitmap(ByteBuffer buffer, int w, int h, int pixelStride,
                                         int rowPadding, Bitmap bmp) {
        if (rowPadding == 0) {
            bmp.copyPixelsFromBuffer(buffer);
            return;
        }
        PerfTracer.getInstance().begin("copyToByteArray");
        copyBufferToImage(buffer, w, h, bmp, pixelStride, rowPadding);
        PerfTracer.getInstance().end();
    }

    public final void copyImageToBitmap(android.media.Image image, Bitmap bmp) {
        android.media.Image.Plane[] planes = image.getPlanes();
        int w = image.getWidth();
        int h = image.getHeight();

        //check if the rowPadding already equals to pixelStride * w; no padding if so
        int rowPadding = planes[0].getRowStride() - planes[0].getPixelStride() * w;
        // Only plane 0 is used, the single plane of an RGBA_8888 image. For w=1080, pixelStride 4
        // and rowStride 4352, rowPadding is 4352-4320=32.
        copyBufferToBitmap(planes[0].getBuffer(), w, h, planes[0].getPixelStride(),
                rowPadding, bmp);
    }

    /**
     * A bitmap not matching the buffer size is first drawn, smoothed, into a pooled bitmap of
     * buffer size at rect anim. The mask is rendered into a temporary framebuffer, the current
     * frame is blitted into the cached target, and that target is drawn back through the mask
     * filter.
     */
    public void drawMasked(Bitmap bitmap, RectF anim, boolean opaque, boolean makeContext) {
        if (bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            Bitmap drawedBmp = BitmapPool.obtainArgb8888(getWidth(), getHeight());
            Canvas canvas = new Canvas(drawedBmp);
            canvas.drawBitmap(bitmap, null, anim, BitmapUtils.smoothPaint);
            bitmap = drawedBmp;
        }
        if (makeContext) {
            makeCurrent();
        }
        // false because the context is already current, either from the step above or from the
        // caller.
        OffscreenFramebuffer maskBuffer = createRenderTarget(false);
        maskBuffer.bind();
        // opaque picks the 0-or-1 opacity filter for the mask; otherwise the
        // transparency-inverting filter is used.
        if (opaque) {
            GPUImageOpacity1Or0Filter filter = new GPUImageOpacity1Or0Filter();
            applyFilterToBitmap(filter, bitmap);
            filter.destroy();
        } else {
            GPUImageColorTransparentInverFilter filter = new GPUImageColorTransparentInverFilter();
            applyFilterToBitmap(filter, bitmap);
            filter.destroy();
        }
        maskBuffer.unbind();
        // 用绘制的模式进行绘制
        OffscreenFramebuffer buffer = getRenderTarget();
        // Copies the back buffer into the cached target so the mask filter can read the frame as a
        // texture; the blit ends with framebuffer 0 bound, so the masked result goes to the window
        // surface.
        blitToFramebuffer(buffer.getFramebufferId(), buffer.getWidth(),
                buffer.getHeight());
        GPUImageMaskFilter maskFilter = new GPUImageMaskFilter();
        maskFilter.setTexture(maskBuffer.getColorTextureId());
        applyFilterTexture(maskFilter, buffer.getColorTextureId());
        maskFilter.destroy();
        // The mask framebuffer came from createRenderTarget, so this method owns it and frees it
        // here.
        maskBuffer.release();
        if (makeContext) {
            releaseCurrent();
        }
    }

    /**
     * Draws into whatever framebuffer is bound, at the buffer's size; the filter is left for the
     * caller to destroy.
     */
    public void applyFilterTexture(GPUImageFilter filter, int textureId) {
        FilterRenderer imageRenderer = new FilterRenderer(filter);
        imageRenderer.init();
        imageRenderer.setOutputSize(getWidth(), getHeight());
        imageRenderer.setImageTexture(textureId, false, getWidth(), getHeight());
        imageRenderer.draw();
        imageRenderer.releaseImage();
    }

    /**
     * Same as applyFilterTexture but uploads the bitmap as the source; the caller destroys the
     * filter.
     */
    public void applyFilterToBitmap(GPUImageFilter filter, Bitmap bitmap) {
        FilterRenderer imageRenderer = new FilterRenderer(filter);
        imageRenderer.init();
        imageRenderer.setOutputSize(getWidth(), getHeight());
        imageRenderer.setImageBitmap(bitmap, false);
        imageRenderer.draw();
        imageRenderer.releaseImage();
    }


    /**
     * Requires the buffer's context to be current on the owner thread, since it swaps this
     * surface. The image is closed in finally, so a failed copy still hands the slot back to the
     * reader.
     */
    public void readImage(Bitmap outBmp) {
        // 测试时间
        PerfTracer.getInstance().begin("read image");
        if (outBmp.getWidth() == width) {
            outBmp.getHeight();
        }
        if (!usesImageReader) {
            throw new IllegalStateException("only support create from imagereader readpixel");
        }

        // Read the rgba data
        swapBuffers();

        //read data from ImageReader
        PerfTracer.getInstance().begin("await readimage");
        // Blocks until imageListener reports the frame that swapBuffers just posted.
        Image image = awaitImage();
        try {
            PerfTracer.getInstance().end();
            PerfTracer.getInstance().begin("handleimage");
            copyImageToBitmap(image, outBmp);
            PerfTracer.getInstance().end();
        } finally {
            image.close();
        }
        PerfTracer.getInstance().end();
    }

    /**
     * 确保获取数据的时候一定是新的
     */
    public final Image awaitImage() {
        // Waits on frameLock for the listener's flag. If the flag is still unset when a wait of 10
        // seconds returns, it throws, as it does on interruption.
        synchronized (frameLock) {
            while (!frameAvailable) {
                try {
                    frameLock.wait(10000);
                    if (!frameAvailable) {
                        throw new RuntimeException("Camera frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            // Clearing the flag under the lock lets the listener accept the next frame without
            // throwing.
            frameAvailable = false;
        }
        // acquireLatestImage skips any older queued images and returns the newest.
        android.media.Image image = mImageReader.acquireLatestImage();
        return image;
    }


    /**
     * Reads the back buffer of the window surface at this buffer's size into framebuffer id at the
     * given size. Depth is in the mask, and GL allows only GL_NEAREST filtering when depth is
     * blitted. Framebuffer 0 is bound again afterwards.
     */
    public void blitToFramebuffer(int id, int width, int height) {
        GLES30.glBindFramebuffer(GLES30.GL_DRAW_FRAMEBUFFER, id);
        checkGlError("glBindFramebuffer draw");
        GLES30.glBindFramebuffer(GLES30.GL_READ_FRAMEBUFFER, 0);
        checkGlError("glBindFramebuffer read");
        GLES30.glReadBuffer(GLES30.GL_BACK);
        checkGlError("glReadBuffer");
        GLES30.glBlitFramebuffer(0, 0, this.width, this.height, 0, 0, width,
                height, GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT, GLES30.GL_NEAREST);
        checkGlError("glBlitFramebuffer");
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        checkGlError("glBindFramebuffer");
    }


    /**
     * Preconditions.checkState throws IllegalStateException when called from any thread but the
     * creator.
     */
    public final void checkThread() {
        Preconditions.checkState(ownerThreadId == Thread.currentThread().getId(),
                "current thread id is not equal to create one", ownerThreadId,
                Thread.currentThread().getId());
    }

    /**
     * Returns 0 when the query fails, so callers cannot tell a failure from a real zero.
     */
    public final int getConfigAttrib(EGLConfig config, int attribute) {
        int[] value = new int[1];
        return EGL14.eglGetConfigAttrib(eglDisplay, config, attribute, value, 0) ?
                value[0] : 0;
    }

    /**
     * Uploads the bitmap and draws it over the whole bound framebuffer at the buffer's size.
     */
    public void drawTexture(Bitmap bitmap) {
        GPUImageFilter drawTextureFilter = new GPUImageDrawTextureFilter();
        FilterRenderer imageRenderer = new FilterRenderer(drawTextureFilter);
        imageRenderer.init();
        imageRenderer.setOutputSize(getWidth(), getHeight());
        imageRenderer.setImageBitmap(bitmap, false);
        imageRenderer.draw();
        drawTextureFilter.destroy();
        imageRenderer.releaseImage();
    }

    /**
     * If rect or bitmap differ from the buffer size, the bitmap is drawn unsmoothed at rect into a
     * pooled bitmap of buffer size, which is uploaded and then returned to the pool. For a 100x100
     * buffer, a 50x50 bitmap and rect (0,0,100,100) it is stretched 2x.
     */
    public void drawBitmapInto(Bitmap bitmap, RectF rect, boolean drawToTarget) {
        if (drawToTarget) {
            makeCurrent();
        }
        // 如果大小不一样，那么先画上去,再按大小画下
        Bitmap targetBmp;
        if (getWidth() != rect.width() || getHeight() != rect.height() ||
                bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) {
            targetBmp = BitmapPool.obtainArgb8888(getWidth(), getHeight());
        } else {
            targetBmp = bitmap;
        }
        if (targetBmp != bitmap) {
            Canvas canvas = new Canvas(targetBmp);
            canvas.drawBitmap(bitmap, null, rect, BitmapUtils.nearestPaint);
        }
        GPUImageDrawTextureFilter drawTextureFilter = new GPUImageDrawTextureFilter();
        FilterRenderer imageRenderer = new FilterRenderer(drawTextureFilter);
        imageRenderer.init();
        imageRenderer.setOutputSize(getWidth(), getHeight());
        imageRenderer.setImageBitmap(targetBmp, false);
        imageRenderer.draw();
        drawTextureFilter.destroy();
        imageRenderer.releaseImage();
        if (bitmap != targetBmp) {
            BitmapPool.addToPool(targetBmp);
        }
        if (drawToTarget) {
            releaseCurrent();
        }
    }

    /** Copies rows of w pixels (pixelStride bytes each, rowPadding bytes after each row) into the bitmap as they are. */
    private static void copyBufferToImage(ByteBuffer buffer, int w, int h, Bitmap bmp, int pixelStride, int rowPadding) {
        // Bytes of pixel data per row, without the padding.
        int rowBytes = w * pixelStride;
        ByteBuffer tight = ByteBuffer.allocate(rowBytes * h);
        byte[] row = new byte[rowBytes];
        // A duplicate has its own position, so the caller's buffer position is not moved.
        ByteBuffer src = buffer.duplicate();
        for (int y = 0; y < h; y++) {
            // Row y starts after y full strides; with rowBytes 4320 and padding 32, row 2 starts
            // at byte 8704.
            src.position(y * (rowBytes + rowPadding));
            src.get(row);
            tight.put(row);
        }
        // Rewinds so copyPixelsFromBuffer reads from the first byte instead of the end.
        tight.rewind();
        bmp.copyPixelsFromBuffer(tight);
    }
}
