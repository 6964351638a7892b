package app.drawable

import app.render2.VideoDecoder
import pl.droidsonroids.gif.FrameDecoder
import pl.droidsonroids.gif.f_2

class GifDecoderFactory:f_2 {
    /**
     * Byte-array input always throws, so callers must pass a file path to get a decoder.
     */
    override fun a(inputStream: ByteArray?, justDecodeMeta: Boolean): FrameDecoder {
        throw NotImplementedError("no support input stream")
    }

    override fun c(filepath: String?, justDecodeMetaData: Boolean): FrameDecoder? {
        // A null path yields null rather than a decoder.
        return filepath?.let { VideoDecoder(it) }
    }

    override fun e(infos: MutableMap<String, Any>?): FrameDecoder {
        throw NotImplementedError("no support infos creator")
    }
}
