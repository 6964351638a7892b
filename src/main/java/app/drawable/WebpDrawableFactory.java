package app.drawable;

import java.util.Map;

import pl.droidsonroids.gif.e_2;
import pl.droidsonroids.gif.f_2;

public class WebpDrawableFactory implements f_2 {

	@Override
	public e_2 a(byte[] sourceBytes, boolean isRenderer) {
		return null;
	}

	@Override
	public e_2 c(String filePath, boolean b) {
        // Creation errors from the webp handle return null.
        e_2 g;
		try {
			g = new NativeWebpDrawable();
            g.c(filePath, b);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return g;
	}

	@Override
	public e_2 e(Map<String, Object> options) {
		return null;
	}
}
