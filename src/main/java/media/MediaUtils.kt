/*
 * Reads an audio file's duration through AudioDecoder, then closes the decoder before returning
 * the value.
 */
package media

object MediaUtils {
    fun getDuration(path: String): Long {
        val audioDecoder = AudioDecoder(path)
        val duration = audioDecoder.duration
        audioDecoder.close()
        return duration
    }
}
