/*
 * Fills the masked areas of a bitmap by running an ONNX image model through ONNX Runtime. The
 * first inpaint call builds one session and caches it. If loading or creation fails, a flag is
 * latched and every later call returns null at once. inpaint turns the ARGB pixels into a planar
 * RGB byte plane plus an inverted mask byte plane, feeds both to the session, and packs the planar
 * RGB output into an opaque bitmap. The working buffers are plain fields reused between calls, so
 * all access to them goes through the object-level lock on inpaint.
 */
package app.ai.imageedit

import ai.onnxruntime.OnnxJavaType
import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.graphics.Bitmap
import android.os.Build
import app.lorrelin.BitmapPool
import com.elrirel.AppBootstrap
import com.elrirel.utils.AppLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.max
import kotlin.math.min

object MiganInpainter {
    private const val TAG = "MiganInpainter"
    private const val MODEL_ASSET = "onnxmodels/migan_pipeline_v2.onnx"

    /**
     * Set only together with session, after creation succeeds, so inpaint can read it right after
     * getSession returns.
     */
    @Volatile
    private var environment: OrtEnvironment? = null

    @Volatile
    private var session: OrtSession? = null

    /**
     * Once true, getSession returns null for the rest of the process and never retries.
     */
    @Volatile
    private var failed = false

    @Volatile
    private var nnapiSupported = false

    /**
     * Records whether the cached session was built with NNAPI (true) or only on the CPU (false).
     */
    @Volatile
    private var nnapiActive = false

    // Only the primary ABI counts: a device running arm code through a native bridge lists arm ABIs after its own.
    fun isArmDevice(): Boolean {
        val abis = Build.SUPPORTED_ABIS
        if (abis.isNullOrEmpty()) return false
        return abis[0].lowercase().contains("arm")
    }

    /**
     * These reusable buffers are not volatile; they are safe only because every caller holds the
     * inpaint lock.
     */
    private var bufferWidth = 0
    private var bufferHeight = 0
    private var inputBuffer: ByteBuffer? = null
    private var maskBuffer: ByteBuffer? = null
    private var pixels: IntArray? = null
    private var maskPixels: IntArray? = null
    private var outputPixels: IntArray? = null

    private fun createSessionOptions(useNnapi: Boolean): OrtSession.SessionOptions {
        return OrtSession.SessionOptions().apply {
            // Clamps the thread count to 1..4: 8 cores give 4 threads, 1 core gives 1.
            setIntraOpNumThreads(max(1, min(4, Runtime.getRuntime().availableProcessors())))
            setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
            if (useNnapi) addNnapi()
        }
    }

    private fun ensureBuffers(width: Int, height: Int) {
        // A non-null inputBuffer stands for all five buffers, because they are always allocated
        // together.
        if (bufferWidth == width && bufferHeight == height && inputBuffer != null) return
        val plane = width * height
        // Holds 3 bytes per pixel in planes (all R, then all G, then all B): 640x480 needs 921600
        // bytes.
        inputBuffer = ByteBuffer.allocateDirect(plane * 3).order(ByteOrder.nativeOrder())
        maskBuffer = ByteBuffer.allocateDirect(plane).order(ByteOrder.nativeOrder())
        pixels = IntArray(plane)
        maskPixels = IntArray(plane)
        outputPixels = IntArray(plane)
        bufferWidth = width
        bufferHeight = height
    }

    @Synchronized
    private fun getSession(): OrtSession? {
        session?.let { return it }
        if (failed) return null
        // A non-arm primary ABI latches failure before the model is read at all.
        if (!isArmDevice()) {
            failed = true
            val abi = Build.SUPPORTED_ABIS?.firstOrNull() ?: "?"
            AppLog.error(TAG, "unsupported abi(%s) - native bridge translation would crash onnxruntime, skip", abi)
            return null
        }
        val modelBytes = runCatching {
            val app = AppBootstrap.getApplication() ?: error("application is null")
            app.assets.open(MODEL_ASSET).use { it.readBytes() }
        }.getOrElse { error ->
            failed = true
            AppLog.errorWithThrowable(TAG, error)
            return null
        }
        val env = runCatching { OrtEnvironment.getEnvironment() }.getOrElse { error ->
            failed = true
            AppLog.errorWithThrowable(TAG, error)
            return null
        }
        var created: OrtSession? = null
        // Tries NNAPI first; any failure there leaves created null, so the CPU path below runs.
        if (nnapiSupported) {
            runCatching { env.createSession(modelBytes, createSessionOptions(useNnapi = true)) }
                .onSuccess {
                    created = it
                    nnapiActive = true
                    AppLog.error(TAG, "migan session created with NNAPI(gpu/npu), model %d bytes", modelBytes.size)
                }.onFailure { error ->
                    nnapiActive = false
                    AppLog.error(TAG, "nnapi unavailable, fallback to cpu")
                    AppLog.errorWithThrowable(TAG, error)
                }
        }
        // Uses the NNAPI session if one was made, else builds a CPU session; only success stores
        // env and session.
        return runCatching {
            created ?: env.createSession(modelBytes, createSessionOptions(useNnapi = false)).also {
                AppLog.error(TAG, "migan session created with CPU, model %d bytes", modelBytes.size)
            }
        }.onSuccess {
            environment = env
            session = it
        }.onFailure { error ->
            failed = true
            AppLog.errorWithThrowable(TAG, error)
        }.getOrNull()
    }

    @Synchronized
    fun inpaint(src: Bitmap, mask: Bitmap): Bitmap? {
        val liveSession = getSession() ?: return null
        val env = environment ?: return null
        val width = src.width
        val height = src.height
        // The mask must match the source exactly; an empty image is rejected here too.
        if (width <= 0 || height <= 0 || mask.width != width || mask.height != height) {
            AppLog.error(TAG, "size mismatch src=%dx%d mask=%dx%d", width, height, mask.width, mask.height)
            return null
        }
        var imageTensor: OnnxTensor? = null
        var maskTensor: OnnxTensor? = null
        var result: OrtSession.Result? = null
        try {
            ensureBuffers(width, height)
            val plane = width * height
            val argb = pixels!!
            val maskArgb = maskPixels!!
            val input = inputBuffer!!
            val maskInput = maskBuffer!!
            src.getPixels(argb, 0, width, 0, 0, width, height)
            mask.getPixels(maskArgb, 0, width, 0, 0, width, height)

            val greenOffset = plane
            val blueOffset = plane * 2
            // Absolute puts leave the position unchanged: 0xFF336699 writes 0x33 at i, 0x66 at
            // plane+i, 0x99 at 2*plane+i.
            for (i in 0 until plane) {
                val color = argb[i]
                input.put(i, ((color shr 16) and 0xFF).toByte())
                input.put(greenOffset + i, ((color shr 8) and 0xFF).toByte())
                input.put(blueOffset + i, (color and 0xFF).toByte())
            }
            input.rewind()

            var hasMaskedPixel = false
            for (i in 0 until plane) {
                // Mask alpha above 10 writes 0 into the mask plane, and anything else writes 255:
                // alpha 11 gives 0, alpha 10 gives 255.
                if (((maskArgb[i] ushr 24) and 0xFF) > 10) {
                    maskInput.put(i, 0)
                    hasMaskedPixel = true
                } else {
                    maskInput.put(i, 0xFF.toByte())
                }
            }
            maskInput.rewind()
            // With nothing to fill, the model is skipped and a mutable copy is returned; the
            // finally block finds nothing to close.
            if (!hasMaskedPixel) return src.copy(Bitmap.Config.ARGB_8888, true)

            // NCHW shape [1,3,H,W] of unsigned bytes over the direct buffer.
            imageTensor = OnnxTensor.createTensor(
                env,
                input,
                longArrayOf(1, 3, height.toLong(), width.toLong()),
                OnnxJavaType.UINT8,
            )
            maskTensor = OnnxTensor.createTensor(
                env,
                maskInput,
                longArrayOf(1, 1, height.toLong(), width.toLong()),
                OnnxJavaType.UINT8,
            )
            val feeds = HashMap<String, OnnxTensor>(2)
            feeds["image"] = imageTensor
            feeds["mask"] = maskTensor
            result = liveSession.run(feeds)

            // The output is read at its own reported size; if it differs from the input, a fresh
            // array replaces the cached one.
            val tensor = result[0] as OnnxTensor
            val shape = tensor.info.shape
            val outH = shape[2].toInt()
            val outW = shape[3].toInt()
            val out = tensor.byteBuffer
            val outPlane = outH * outW
            val outPixels = if (outPlane == plane) outputPixels!! else IntArray(outPlane)
            val outBlueOffset = outPlane * 2
            for (i in 0 until outPlane) {
                val r = out.get(i).toInt() and 0xFF
                val g = out.get(outPlane + i).toInt() and 0xFF
                val b = out.get(outBlueOffset + i).toInt() and 0xFF
                // Alpha is forced to 0xFF, so the result is fully opaque.
                outPixels[i] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
            val outBitmap = BitmapPool.obtainArgb8888(outW, outH)
            outBitmap.setPixels(outPixels, 0, outW, 0, 0, outW, outH)
            return outBitmap
        } catch (error: Throwable) {
            AppLog.error(TAG, "inpaint failed(%dx%d): %s", width, height, error.toString())
            AppLog.errorWithThrowable(TAG, error)
            return null
        } finally {
            // Releases the native memory of the result and both tensors on every return path.
            result?.close()
            imageTensor?.close()
            maskTensor?.close()
        }
    }
}
