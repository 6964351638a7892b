package app.drawable;

import java.util.Map;

import layout.mydrawbles.GifInfoHandle;
import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.FrameDecoderFactory;

public class GifDrawableFactory implements FrameDecoderFactory {

	@Override
	public FrameDecoder fromBytes(byte[] sourceBytes, boolean isRenderer) {
		return null;
	}

	@Override
	public FrameDecoder fromPath(String filePath, boolean isBehindImage) {
        FrameDecoder g;
		try {
			// The handle reads the file in open(), so a failure returns null here instead of a
			// half-built drawable.
			g = new GifInfoHandle();
            g.open(filePath, isBehindImage);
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
