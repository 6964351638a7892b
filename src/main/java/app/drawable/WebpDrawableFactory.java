package app.drawable;

import java.util.Map;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.f_2;

public class WebpDrawableFactory implements f_2 {

	@Override
	public FrameDecoder a(byte[] sourceBytes, boolean isRenderer) {
		return null;
	}

	@Override
	public FrameDecoder c(String filePath, boolean b) {
        // Creation errors from the webp handle return null.
        FrameDecoder g;
		try {
			g = new NativeWebpDrawable();
            g.open(filePath, b);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return g;
	}

	@Override
	public FrameDecoder e(Map<String, Object> options) {
		return null;
	}
}
