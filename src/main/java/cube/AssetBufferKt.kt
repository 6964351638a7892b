/*
 * Reads a named app asset fully into a heap ByteBuffer that is ready to be read.
 */
package cube

import android.content.Context
import com.elrirel.utils.FileUtils
import java.nio.ByteBuffer

fun readAsset(assetName: String, context: Context): ByteBuffer {
    FileUtils.openAsset(assetName, context).use { input ->
        val bytes = FileUtils.readStreamBytes(input)
        return ByteBuffer.allocate(bytes.size).apply {
            put(bytes)
            // Rewinding puts the position back at 0 so readers see every byte from the start.
            rewind()
        }
    }
}
