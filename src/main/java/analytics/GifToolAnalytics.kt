/*
 * Tracks one run of a GIF tool. start sends a start event under a fresh operation id. The tool
 * name and that id can be carried to another screen through an Intent or Bundle and restored by
 * fromBundle, so later results log under the same id. The totalEvent methods and importEvent open
 * CreationAnalytics operation trackers, while trackFileResult and logResult send the final outcome
 * as gif_tool_result.
 */
package analytics

import android.content.Intent
import android.os.Bundle
import com.elrirel.analytics.CreationAnalytics
import com.elrirel.analytics.ProductAnalytics
import java.io.File

class GifToolAnalytics private constructor(
    val tool: String,
    private val operation: String
) {
    companion object Factory {
        val knownTools = setOf(
            "create",
            "video",
            "merge",
            "compress",
            "resize",
            "speed",
            "reverse",
            "trim",
            "crop",
            "text",
            "loop",
            "collage",
            "cutout",
            "watermark",
            "hidden_image",
            "composite",
            "crop_media"
        )

        @JvmStatic
        fun start(tool: String): GifToolAnalytics {
            return GifToolAnalytics(tool, ProductAnalytics.newUuid()).also {
                ProductAnalytics.trackEvent("gif_tool_start", it.operation, mapOf("tool" to tool))
            }
        }

        @JvmStatic
        fun fromBundle(bundle: Bundle?): GifToolAnalytics? {
            // Returns null unless both keys are present, the same keys that writeToIntent and
            // writeToBundle set.
            val tool = bundle?.getString("gif_analytics_tool") ?: return null
            val operation = bundle.getString("gif_analytics_operation") ?: return null
            return GifToolAnalytics(tool, operation)
        }
    }

    @JvmOverloads
    fun totalEvent(): OperationTracker {
        return totalEventForVariant("unknown", tool)
    }

    @JvmOverloads
    fun totalEventForFormat(format: String): OperationTracker {
        return totalEventForVariant(format, tool)
    }

    fun totalEventForVariant(format: String, variant: String): OperationTracker {
        // Cutout and watermark log under their own category and every other tool under tool. For
        // example, resize through totalEvent reports category tool, variant resize and format
        // unknown.
        return CreationAnalytics.startOperation(
            if (tool == "cutout" || tool == "watermark") tool else "tool",
            "total",
            data = mapOf("entry" to "home", "tool" to variant, "format" to format, "layer_type" to "standalone")
        )
    }

    fun importEvent(): OperationTracker {
        return CreationAnalytics.startOperation(
            "import",
            "select",
            data = mapOf("entry" to "home", "tool" to tool)
        )
    }

    fun trackFileResult(path: String?) {
        val file = path?.let(::File)
        // Success needs a non-null path to an existing regular file longer than zero bytes; any
        // exception while checking counts as failure.
        val success = runCatching { file != null && file.isFile && file.length() > 0 }.getOrDefault(false)
        logResult(if (success) "success" else "failure")
    }

    fun logResult(outcome: String) {
        ProductAnalytics.trackEvent(
            "gif_tool_result",
            operation,
            mapOf("tool" to tool, "outcome" to outcome)
        )
    }

    fun writeToIntent(intent: Intent) {
        intent.putExtra("gif_analytics_tool", tool)
        intent.putExtra("gif_analytics_operation", operation)
    }

    fun writeToBundle(bundle: Bundle) {
        bundle.putString("gif_analytics_tool", tool)
        bundle.putString("gif_analytics_operation", operation)
    }
}
