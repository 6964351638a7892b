/*
 * Only path-based creation yields a decoder, a VideoDecoder over the path; the metadata-only flag
 * is ignored. The other two factory methods throw NotImplementedError. That is an Error, so
 * handlers catching Exception do not stop it.
 */
package app.drawable

import app.render2.VideoDecoder
import pl.droidsonroids.gif.FrameDecoder
import pl.droidsonroids.gif.FrameDecoderFactory

class VideoDecoderFactory:FrameDecoderFactory {
    /**
     * Byte-array input always throws, so callers must pass a file path to get a decoder.
     */
    override fun fromBytes(inputStream: ByteArray?, justDecodeMeta: Boolean): FrameDecoder {
        throw NotImplementedError("no support input stream")
    }

    override fun fromPath(filepath: String?, justDecodeMetaData: Boolean): FrameDecoder? {
        // A null path yields null rather than a decoder.
        return filepath?.let { VideoDecoder(it) }
    }

    override fun fromInfos(infos: MutableMap<String, Any>?): FrameDecoder {
        throw NotImplementedError("no support infos creator")
    }
}
