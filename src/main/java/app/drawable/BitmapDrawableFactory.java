package app.drawable;

import android.util.Log;

import java.util.Map;

import pl.droidsonroids.gif.e_2;
import pl.droidsonroids.gif.f_2;

public class BitmapDrawableFactory implements f_2 {

	@Override
	public e_2 a(byte[] sourceBytes, boolean isRenderer) {
		// Decoding from a byte array is not supported by this factory, so it returns null.
		return null;
	}

	@Override
	public e_2 c(String filePath, boolean b) {
        e_2 b_drawable = new BitmapUrlDrawable();
		try {
            b_drawable.c(filePath, b);
		} catch (Exception e) {
			// Construction errors are only logged, so the caller always gets a drawable, even an
			// unusable one.
			Log.e("BitmapdrawableFactory", e.getMessage());
		}
		return b_drawable;
	}

	@Override
	public e_2 e(Map<String, Object> options) {
        e_2 b_drawable = new BitmapUrlDrawable();
		try {
            b_drawable.e(options);
		} catch (Exception e) {
			Log.e("BitmapdrawableFactory", e.getMessage());
		}
		return b_drawable;
	}
}
