package app.drawable;

import java.util.Map;

import layout.mydrawbles.GifInfoHandle;
import pl.droidsonroids.gif.e_2;
import pl.droidsonroids.gif.f_2;

public class GifDrawableFactory implements f_2 {

	@Override
	public e_2 a(byte[] sourceBytes, boolean isRenderer) {
		return null;
	}

	@Override
	public e_2 c(String filePath, boolean b) {
        e_2 g;
		try {
			// The handle reads the file in c(), so a failure returns null here instead of a
			// half-built drawable.
			g = new GifInfoHandle();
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
