/*
 * Runs an ONNX segmentation model through ONNX Runtime to turn a bitmap into a single-colour alpha
 * mask of the same size. getSession lazily reads the model from assets and builds one shared
 * session under a lock, trying NNAPI first when enabled and falling back to CPU; initialize and
 * isAvailable both go through that path. matte scales the source to 1024x1024, packs it as a
 * planar float tensor, runs the session, min-max normalises the first 1024*1024 output floats into
 * alpha values tinted with the pen colour, and scales the mask back to the source size. A failure
 * while building the session is remembered and never retried, while a failed inference only
 * returns null.
 */
package app.ai.imageedit

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import app.lorrelin.BitmapPool
import com.elrirel.AppBootstrap
import com.elrirel.utils.AppLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import kotlin.math.max
import kotlin.math.min

object IsNetEngine {

    /**
     * Side length of the model input; every source is resampled to this square, and the mask is
     * built at this size before being scaled back.
     */
    private const val INPUT_SIZE = 1024
    private const val INPUT_PIXELS = INPUT_SIZE * INPUT_SIZE
    private const val TAG = "IsNetMatting"

    /**
     * Set together with session only after a session has been built, so matte can rely on both
     * being non-null once getSession succeeds.
     */
    @Volatile private var environment: OrtEnvironment? = null
    @Volatile private var session: OrtSession? = null
    /**
     * Once true, getSession returns null at once, so a missing model or a runtime load failure is
     * not retried for the life of the process.
     */
    @Volatile private var initFailed = false
    /** 配置层面是否启用过 NNAPI 尝试（开关打开才会尝试） */
    @Volatile private var nnapiEnabled = false
    /** NNAPI 是否被系统接受（返回 false 表示回退到 CPU） */
    @Volatile private var nnapiActive = false

    /**
     * Builds the options used by both the NNAPI and the CPU attempt; for example 8 cores give 4
     * threads, 2 cores give 2 and 1 core gives 1.
     */
    fun createSessionOptions(useNnapi: Boolean): OrtSession.SessionOptions {
        val opts = OrtSession.SessionOptions()
        // 线程数限制在 1..4 之间。
        val coreCount = Runtime.getRuntime().availableProcessors()
        opts.setIntraOpNumThreads(max(1, min(4, coreCount)))
        opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
        if (useNnapi) {
            opts.addNnapi()
        }
        return opts
    }

    /**
     * 建立 ORT 会话：
     *  1. nnapiEnabled（默认 false）为 true 时先尝试 NNAPI 会话；
     *  2. NNAPI 不可用/创建失败 → 回退到纯 CPU 会话；模型读取或 CPU 会话失败则标记初始化失败，不再重试。
     */
    @Synchronized
    fun getSession(): OrtSession? {
        // Returns the cached session so the model is read and compiled at most once; @Synchronized
        // keeps two threads from building it at the same time.
        session?.let { return it }
        if (initFailed) return null
        try {
            val appContext = AppBootstrap.getApplication()
                ?: throw IllegalStateException("application is null")
            // The whole model is read into a byte array because createSession is given the bytes,
            // not a file path.
            val modelBytes = appContext.assets.open("onnxmodels/isnet-general-use.onnx").use {
                it.readBytes()
            }
            val env = OrtEnvironment.getEnvironment()
            var sess: OrtSession? = null
            if (nnapiEnabled) {
                try {
                    sess = env.createSession(modelBytes, createSessionOptions(true))
                    // nnapiActive only feeds the log line in matte and does not change how
                    // inference runs.
                    nnapiActive = true
                    AppLog.error(TAG, "isnet session created with NNAPI(gpu/npu), model %d bytes", modelBytes.size)
                } catch (t: Throwable) {
                    nnapiActive = false
                    AppLog.error(TAG, "nnapi unavailable, fallback to cpu")
                    AppLog.errorWithThrowable(TAG, t)
                }
            }
            // sess is still null here either when NNAPI was not requested or when its attempt
            // threw.
            if (sess == null) {
                sess = env.createSession(modelBytes, createSessionOptions(false))
                AppLog.error(TAG, "isnet session created with CPU, model %d bytes", modelBytes.size)
            }
            // Fields are published only after a session exists, so any throw above leaves them
            // null and sets initFailed instead.
            environment = env
            session = sess
            return sess
        } catch (t: Throwable) {
            initFailed = true
            AppLog.errorWithThrowable(TAG, t)
            return null
        }
    }

    /** Loads the model and opens the session ahead of the first matte (on the thread that runs them). */
    fun initialize() {
        getSession()
    }

    /** 模型是否可用（运行时库或模型加载失败时返回 false）。 */
    fun isAvailable(): Boolean = !initFailed && (session != null || getSession() != null)

    /**
     * 智能抠图：返回与原图同尺寸的单色遮罩 Bitmap（前景 alpha 高、背景 alpha 低），
     * 颜色取 [writePenColor]、alpha 取自模型输出。
     *
     * 失败返回 null。**可能耗时（首次含模型加载+推理），必须在后台线程调用。**
     * 返回的 Bitmap 来自 [BitmapPool.obtainArgb8888]（或由其缩放而来），后续不再使用时应释放（recycle）。
     *
     * 内存管理要点：输入 Bitmap `src` 的生命周期属于调用方，本方法不回收它；内部临时中间 Bitmap
     * （缩放用的 scaled、以及本方法自己 obtain 的 mask）都只回收一次。
     */
    fun matte(src: Bitmap, writePenColor: Int): Bitmap? {
        // On the first call this blocks while the model is read and the session built.
        val sess = getSession() ?: return null
        val env = environment ?: return null
        val srcWidth = src.width
        val srcHeight = src.height
        // Zero-sized sources are rejected before any work, because the mask could not be scaled
        // back to a zero width or height.
        if (srcWidth <= 0 || srcHeight <= 0) return null
        // 1) 缩到 1024x1024。
        // 缩放临时图：必须单独持有、并在用完后立刻回收；当 src 已是 1024x1024 时
        // createScaledBitmap 会直接返回 src 本身，此时不能回收（resized 指向 src）。
        val resized = Bitmap.createScaledBitmap(src, INPUT_SIZE, INPUT_SIZE, true)
        // 2) 转 RGB -> NCHW float32，标准化 (x/255 - 0.5)
        val pixels = IntArray(INPUT_PIXELS)
        // getPixels gives packed ARGB ints row by row, so index i is y*1024+x; the alpha byte is
        // ignored below.
        resized.getPixels(pixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)
        if (resized != src) {
            resized.recycle()
        }

        // Holds 3 planes of 1024*1024 floats at 4 bytes each, 12 MiB, in native byte order so the
        // tensor can wrap the buffer directly.
        val floatBuffer = ByteBuffer.allocateDirect(3 * INPUT_PIXELS * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer()
        for (i in 0 until INPUT_PIXELS) {
            val pixel = pixels[i]
            // For example, a channel value of 255 becomes 0.5, 0 becomes -0.5 and 128 becomes
            // about 0.002.
            val r = (pixel shr 16 and 0xFF) / 255f - 0.5f
            val g = (pixel shr 8 and 0xFF) / 255f - 0.5f
            val b = (pixel and 0xFF) / 255f - 0.5f
            // Planar layout: all red values first, then all green, then all blue, matching the
            // tensor shape [1, 3, 1024, 1024].
            floatBuffer.put(0 * INPUT_PIXELS + i, r)
            floatBuffer.put(1 * INPUT_PIXELS + i, g)
            floatBuffer.put(2 * INPUT_PIXELS + i, b)
        }
        floatBuffer.rewind()

        // Only the first input name is used, so the model is fed through a single input.
        val inputName = sess.inputNames.iterator().next()
        var input: OnnxTensor? = null
        var result: OrtSession.Result? = null
        return try {
            input = OnnxTensor.createTensor(env, floatBuffer, longArrayOf(1, 3, INPUT_SIZE.toLong(), INPUT_SIZE.toLong()))
            result = sess.run(Collections.singletonMap(inputName, input))
            // 取第 1 个输出张量，按 float 读取
            val out = result[0] as OnnxTensor
            val outBuffer = out.floatBuffer
            val total = outBuffer.remaining()
            // Returning from inside try still runs finally, so both tensors are closed on this
            // path.
            if (total < INPUT_PIXELS) {
                AppLog.error(TAG, "unexpected output size %d < %d", total, INPUT_PIXELS)
                return null
            }
            // 只读取前 INPUT_PIXELS 个元素
            val output = FloatArray(INPUT_PIXELS)
            outBuffer.get(output, 0, INPUT_PIXELS)
            // min-max 归一化后再乘以最大 alpha
            var outMin = Float.MAX_VALUE
            var outMax = -Float.MAX_VALUE
            for (v in output) {
                if (v < outMin) outMin = v
                if (v > outMax) outMax = v
            }
            // The floor prevents division by zero: a constant output gives range 1e-6 and every
            // norm 0, which yields a fully transparent mask.
            val range = (outMax - outMin).takeIf { it > 1e-6f } ?: 1e-6f
            val baseAlpha = (writePenColor ushr 24) and 0xFF
            // The pen's alpha caps the mask alpha, and a pen alpha of 0 counts as 255; for example
            // pen 0x80FF0000 gives maxAlpha 128 and rgb 0xFF0000.
            val maxAlpha = if (baseAlpha <= 0) 255 else baseAlpha
            val rgb = writePenColor and 0x00FFFFFF
            val maskPixels = IntArray(INPUT_PIXELS)
            var nonZero = 0
            for (i in 0 until INPUT_PIXELS) {
                val norm = (output[i] - outMin) / range
                // For example, with min 0.1 and max 0.9 a value of 0.5 gives norm 0.5, and with
                // maxAlpha 255 the alpha is (127.5 + 0.5) = 128.
                val alpha = (norm * maxAlpha + 0.5f).toInt().coerceIn(0, 255)
                // 颜色取 writePenColor 的 RGB，alpha 取归一化后的模型输出
                maskPixels[i] = (alpha shl 24) or rgb
                // nonZero is used only for the log line below and counts pixels whose alpha is
                // above 10.
                if (alpha > 10) {
                    nonZero++
                }
            }

            val width = srcWidth
            val height = srcHeight
            AppLog.error(
                TAG,
                "matte src=%dx%d out=%d raw[min=%.4f max=%.4f] fg=%d/%d(%.1f%%) nnapi=%b",
                width,
                height,
                total,
                outMin,
                outMax,
                nonZero,
                INPUT_PIXELS,
                nonZero * 100f / INPUT_PIXELS,
                nnapiActive
            )
            // 从 BitmapPool 取 1024x1024 ARGB_8888 位图，可能返回 null。
            val mask = BitmapPool.obtainArgb8888(INPUT_SIZE, INPUT_SIZE) ?: return null
            // If the pool returns null, the return above still closes the tensors through finally.
            mask.setPixels(maskPixels, 0, INPUT_SIZE, 0, 0, INPUT_SIZE, INPUT_SIZE)
            // 缩放回原尺寸；scaled 与 mask 不是同一张时回收 mask。
            if (width == INPUT_SIZE && height == INPUT_SIZE) {
                mask
            } else {
                val scaled = Bitmap.createScaledBitmap(mask, width, height, true)
                if (scaled != mask) {
                    mask.recycle()
                }
                scaled
            }
        } catch (e: Throwable) {
            AppLog.errorWithThrowable(TAG, e)
            // 推理失败不置 initFailed，之后仍可重试
            null
        } finally {
            // 释放输出与输入张量的 native 内存
            result?.close()
            input?.close()
        }
    }
}
