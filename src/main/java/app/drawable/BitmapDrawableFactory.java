package app.drawable;

import android.util.Log;

import java.util.Map;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.f_2;

public class BitmapDrawableFactory implements f_2 {

	@Override
	public FrameDecoder a(byte[] sourceBytes, boolean isRenderer) {
		// Decoding from a byte array is not supported by this factory, so it returns null.
		return null;
	}

	@Override
	public FrameDecoder c(String filePath, boolean b) {
        FrameDecoder b_drawable = new BitmapUrlDrawable();
		try {
            b_drawable.open(filePath, b);
		} catch (Exception e) {
			// Construction errors are only logged, so the caller always gets a drawable, even an
			// unusable one.
			Log.e("BitmapdrawableFactory", e.getMessage());
		}
		return b_drawable;
	}

	@Override
	public FrameDecoder e(Map<String, Object> options) {
        FrameDecoder b_drawable = new BitmapUrlDrawable();
		try {
            b_drawable.load(options);
		} catch (Exception e) {
			Log.e("BitmapdrawableFactory", e.getMessage());
		}
		return b_drawable;
	}
}
