/*
 * Builds BitmapUrlDrawable decoders for still images. fromPath and fromInfos each return a new
 * instance even when its setup throws, logging only the exception message. fromBytes returns null.
 */
package app.drawable;

import android.util.Log;

import java.util.Map;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.FrameDecoderFactory;

public class BitmapDrawableFactory implements FrameDecoderFactory {

	@Override
	public FrameDecoder fromBytes(byte[] sourceBytes, boolean isRenderer) {
		return null;
	}

	@Override
	public FrameDecoder fromPath(String filePath, boolean justBounds) {
        FrameDecoder drawable = new BitmapUrlDrawable();
		try {
            // open() only records the source in URI form, so the returned drawable fetches pixels
            // later, when it is first rendered or measured.
            drawable.open(filePath, justBounds);
		} catch (Exception e) {
			Log.e("BitmapdrawableFactory", e.getMessage());
		}
		return drawable;
	}

	@Override
	public FrameDecoder fromInfos(Map<String, Object> options) {
        FrameDecoder drawable = new BitmapUrlDrawable();
		try {
            drawable.load(options);
		} catch (Exception e) {
			Log.e("BitmapdrawableFactory", e.getMessage());
		}
		return drawable;
	}
}
