package app.drawable

import app.render2.VideoDecoder
import pl.droidsonroids.gif.e_2
import pl.droidsonroids.gif.f_2

class GifDecoderFactory:f_2 {
    /**
     * Byte-array input always throws, so callers must pass a file path to get a decoder.
     */
    override fun a(inputStream: ByteArray?, justDecodeMeta: Boolean): e_2 {
        throw NotImplementedError("no support input stream")
    }

    override fun c(filepath: String?, justDecodeMetaData: Boolean): e_2? {
        // A null path yields null rather than a decoder.
        return filepath?.let { VideoDecoder(it) }
    }

    override fun e(infos: MutableMap<String, Any>?): e_2 {
        throw NotImplementedError("no support infos creator")
    }
}
