/*
 * Creates NativeWebpDrawable decoders for the "webp" registry key. Only fromPath() builds one; it
 * returns null if open() throws. Byte and option-map inputs always return null.
 */
package app.drawable;

import java.util.Map;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.FrameDecoderFactory;

public class WebpDrawableFactory implements FrameDecoderFactory {

	@Override
	public FrameDecoder fromBytes(byte[] sourceBytes, boolean isRenderer) {
		return null;
	}

	@Override
	public FrameDecoder fromPath(String filePath, boolean justBounds) {
        FrameDecoder g;
		try {
			g = new NativeWebpDrawable();
            g.open(filePath, justBounds);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return g;
	}

	@Override
	public FrameDecoder fromInfos(Map<String, Object> options) {
		return null;
	}
}
