/*
 * Computes a soft foreground matte for a bitmap with an ONNX model run on the CPU. matte shrinks
 * the source to a fixed working size and normalises its RGB values into a planar float tensor. The
 * first model output becomes per-pixel alpha for a mask filled with the caller's colour, which is
 * then scaled back to the source size. Session creation is lazy and cached, with a failure latch
 * as in getSession. Only getSession is synchronized, so separate matte calls share just the
 * session.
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

object ModNetMatting {
    private const val TAG = "ModNetMatting"
    // 长边基准尺寸。
    private const val REFERENCE_SIZE = 512

    @Volatile
    private var environment: OrtEnvironment? = null

    @Volatile
    private var session: OrtSession? = null

    @Volatile
    private var failed = false

    /**
     * Rounds down to a multiple of 32 with a floor of 32: 300 gives 288, 20 gives 32, 512 stays
     * 512.
     */
    private fun alignTo32(value: Int): Int {
        val aligned = value - value % 32
        return if (aligned < 32) 32 else aligned
    }

    /**
     * Builds CPU-only options with the same 1..4 thread clamp.
     */
    private fun createSessionOptions(): OrtSession.SessionOptions = OrtSession.SessionOptions().apply {
        setIntraOpNumThreads(max(1, min(4, Runtime.getRuntime().availableProcessors())))
        setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT)
    }

    @Synchronized
    private fun getSession(): OrtSession? {
        session?.let { return it }
        if (failed) return null
        val modelBytes = runCatching {
            val app = AppBootstrap.getApplication() ?: error("application is null")
            app.assets.open("onnxmodels/modnet-int8.onnx").use { it.readBytes() }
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
        return runCatching {
            env.createSession(modelBytes, createSessionOptions())
        }.onSuccess {
            AppLog.error(TAG, "modnet session created (cpu), model %d bytes", modelBytes.size)
            environment = env
            session = it
        }.onFailure { error ->
            failed = true
            AppLog.errorWithThrowable(TAG, error)
        }.getOrNull()
    }

    /**
     * 计算前景 alpha 遮罩，以 [maskColor] 填充（alpha 通道由模型输出动态生成），与 [src] 同尺寸。
     * 不修改 [src]。
     */
    fun matte(src: Bitmap, maskColor: Int): Bitmap? {
        val runSession = getSession() ?: return null
        val env = environment ?: return null
        val width = src.width
        val height = src.height
        if (width <= 0 || height <= 0) return null

        // 按长边 REFERENCE_SIZE 缩放，短边按比例并对齐到 32。输入与遮罩都在该尺寸下算，再统一放回原尺寸。
        val runWidth: Int
        val runHeight: Int
        // 1920x1080 runs at 512x288 (512*1080/1920 = 288); 1080x1920 runs at 288x512.
        if (width >= height) {
            runWidth = alignTo32(REFERENCE_SIZE)
            runHeight = alignTo32((REFERENCE_SIZE.toFloat() * height / width).toInt())
        } else {
            runHeight = alignTo32(REFERENCE_SIZE)
            runWidth = alignTo32((REFERENCE_SIZE.toFloat() * width / height).toInt())
        }
        // createScaledBitmap can return src itself when the size already matches; the check below
        // keeps the caller's bitmap from being recycled.
        val scaled = Bitmap.createScaledBitmap(src, runWidth, runHeight, true)
        val plane = runWidth * runHeight
        val pixels = IntArray(plane)
        scaled.getPixels(pixels, 0, runWidth, 0, 0, runWidth, runHeight)
        if (scaled != src) scaled.recycle()

        // Uses 4 bytes per float. Each channel maps to [-1,1]: 0 gives -1, 255 gives 1, 128 gives
        // about 0.0039.
        val input = ByteBuffer.allocateDirect(plane * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        val greenOffset = plane
        val blueOffset = plane * 2
        for (i in 0 until plane) {
            val color = pixels[i]
            input.put(i, ((color shr 16) and 0xFF) / 127.5f - 1f)
            input.put(greenOffset + i, ((color shr 8) and 0xFF) / 127.5f - 1f)
            input.put(blueOffset + i, (color and 0xFF) / 127.5f - 1f)
        }
        input.rewind()

        // Feeds the model's first declared input, whatever its name.
        val inputName = runSession.inputNames.iterator().next()
        var tensor: OnnxTensor? = null
        var result: OrtSession.Result? = null
        return try {
            tensor = OnnxTensor.createTensor(
                env,
                input,
                longArrayOf(1, 3, runHeight.toLong(), runWidth.toLong()),
            )
            result = runSession.run(Collections.singletonMap(inputName, tensor))

            // 输出 matte
            val output = (result[0] as OnnxTensor).floatBuffer
            // At least one float per working pixel is needed; extra values are ignored.
            if (output.remaining() < plane) {
                AppLog.error(TAG, "unexpected output size %d < %d", output.remaining(), plane)
                return null
            }
            val alphas = FloatArray(plane)
            output.get(alphas, 0, plane)

            // 生成 runWidth×runHeight 的 mask：RGB 取 maskColor，alpha 由网络输出决定。
            val rgb = maskColor and 0x00FFFFFF
            val maskAlphaByte = (maskColor ushr 24) and 0xFF
            // A maskColor alpha of 0 is treated as fully opaque. With output 0.5, base 255 gives
            // 128 and base 0x80 gives 64.
            val baseAlpha = if (maskAlphaByte > 0) maskAlphaByte else 0xFF
            val maskPixels = IntArray(plane)
            var coveredCount = 0
            for (i in 0 until plane) {
                val a = (alphas[i] * baseAlpha + 0.5f).toInt().coerceIn(0, 0xFF)
                // coveredCount feeds only the log line below.
                if (a > 10) coveredCount++
                maskPixels[i] = (a shl 24) or rgb
            }
            AppLog.error(
                TAG,
                "modnet src=%dx%d run=%dx%d fg=%d/%d(%.1f%%)",
                width, height, runWidth, runHeight, coveredCount, plane, coveredCount * 100f / plane,
            )

            // If the pool yields no bitmap, matte returns null.
            val maskBitmap = BitmapPool.obtainArgb8888(runWidth, runHeight) ?: return null
            maskBitmap.setPixels(maskPixels, 0, runWidth, 0, 0, runWidth, runHeight)
            // When the working size equals the source size, no rescale is needed.
            if (runWidth == width && runHeight == height) return maskBitmap
            val resized = Bitmap.createScaledBitmap(maskBitmap, width, height, true)
            // The intermediate mask is recycled unless the scaler returned that same bitmap.
            if (resized != maskBitmap) maskBitmap.recycle()
            resized
        } catch (error: Throwable) {
            AppLog.errorWithThrowable(TAG, error)
            null
        } finally {
            // Native memory is freed on every path, including the early null returns inside try.
            result?.close()
            tensor?.close()
        }
    }
}
