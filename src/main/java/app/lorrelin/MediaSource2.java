/*
 * Interface for a decodable media source, such as a still image, an animation or a video. It
 * exposes size, timing, single frames by time, thumbnails, and batch delivery of frames to a
 * FrameSink. Because it extends Disposable, implementers provide dispose() as well as release().
 */
package app.lorrelin;

import android.graphics.Bitmap;

import com.badlogic.gdx.utils.Disposable;
import com.elrirel.data.MySize;

import app.media.decode.FrameSink;

public interface MediaSource2 extends Disposable {
	boolean isVideo();
	
	boolean isAnimated();
	
	int getWidth();
	
	int getHeight();
	
	int getDuration();
	
	int getFrameCount();
	
	int getFrameDelay(int index);
	
	float getFps();
	
	boolean isLoaded();
	
	void release();
	
	Bitmap getFrameAt(long uSec, MySize targetSize) throws Exception;
	
	Bitmap getThumbnail(long uSec, MySize targetImageSize) throws Exception;
	
	void requestFrames(final long uStart, final long uEnd, final MySize targetSize, FrameSink frameSink) throws Exception;
}
