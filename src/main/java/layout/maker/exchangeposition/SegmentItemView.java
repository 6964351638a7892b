/*
 * Square list cell that shows an animated frame preview with a selection overlay, a frame count
 * label and a delete icon. The constructor builds the whole layout in code from the screen width.
 * setMyDrawable links a FrameCollectionDrawable to the preview and reuses the decoder drawable
 * already installed when there is one.
 */
package layout.maker.exchangeposition;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.R;

import com.elrirel.utils.DeviceUtils;
import screen.ScreenUtil;

import app.gif.frame.FrameCollectionDrawable;

import layout.common.SafeImageView;

import pl.droidsonroids.gif.GifImageView;

public class SegmentItemView extends RelativeLayout {
	public GifImageView gifImageView;
	public ImageView selectedMask;
	public ImageView playImg;
	public ImageView deleteImg;
	public TextView frameCount;
	public SegmentItemView(Context context) {
		super(context);
	
		gifImageView = new GifImageView(context);
		gifImageView.setAdjustViewBounds(true);
		gifImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The cell is a square a quarter of the screen width wide; the preview is a quarter of the
		// width less 80dp, centered with 10dp margins. On a 1080 px screen at 3x density that
		// gives 270 px and 210 px.
		this.setLayoutParams(
				new LayoutParams(ScreenUtil.getScreenWidthPx(context) /4, ScreenUtil.getScreenWidthPx(context) /4));
		LayoutParams imgviewlp = new LayoutParams(
				(ScreenUtil.getScreenWidthPx(context)-DeviceUtils.dipToPixels(context, 80))/4, 
				(ScreenUtil.getScreenWidthPx(context)-DeviceUtils.dipToPixels(context, 80))/4);
		imgviewlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		int  margin=DeviceUtils.dipToPixels(context, 10); 
		imgviewlp.setMargins(margin, margin, margin, margin);
		addView(gifImageView,imgviewlp);
		selectedMask=new SafeImageView(context);
		selectedMask.setBackgroundResource(R.drawable.imageview_selector);
		// selectedMask reuses the preview's layout params, so its background drawable covers the
		// preview exactly.
		addView(selectedMask,imgviewlp);
		
		frameCount = new TextView(context);
		frameCount.setTextColor(Color.parseColor("#F2481C"));
		frameCount.setGravity(Gravity.RIGHT);
		frameCount.setPadding(0, 0, margin, margin);
		frameCount.setTextSize(12F);
		LayoutParams textviewlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(frameCount, textviewlp);
		
		// Delete icon is 25dp square in the top right corner, added last so it draws above the
		// other children.
		deleteImg = new SafeImageView(context);
		deleteImg.setImageResource(R.drawable.sticker_delete);
		deleteImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams deleteImglp = new LayoutParams(
				DeviceUtils.dipToPixels(context, 25), 
				DeviceUtils.dipToPixels(context, 25));
		deleteImglp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(deleteImg, deleteImglp);
	}

	public void setMyDrawable(FrameCollectionDrawable frameCollectionDrawable) {

		// A null collection leaves the preview unchanged.
		if (frameCollectionDrawable != null) {

			boolean isNewDraw = false;
			pl.droidsonroids.gif.FrameDecoderDrawable mDrawable = null;
			// isNewDraw is true when a decoder drawable is already installed and gets reused;
			// otherwise a new one is created and set.
			if (gifImageView.getDrawable() instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
				isNewDraw = true;
				mDrawable = (pl.droidsonroids.gif.FrameDecoderDrawable) gifImageView.getDrawable();

			}else {
				mDrawable = new pl.droidsonroids.gif.FrameDecoderDrawable(
						frameCollectionDrawable);
				gifImageView.setImageDrawable(mDrawable);
			}
			
			// Links both directions: the collection points to the drawable, and the drawable
			// decodes from the collection.
			frameCollectionDrawable.setGifDrawable(mDrawable);

			mDrawable.setFrameDecoder(frameCollectionDrawable);

			// Only a reused drawable is refreshed, so it redraws from the newly attached
			// collection.
			if (isNewDraw) {
				mDrawable.refresh();
			}

		}
	}
	

	public GifImageView getmImageView() {
		return gifImageView;
	}

	public ImageView getSelectedMask() {
		return selectedMask;
	}
	
	public ImageView getPlayImg() {
		return playImg;
	}
	public ImageView getDeleteImg() {
		return deleteImg;
	}
	
	
	public TextView getFrameCount() {
		return frameCount;
	}
	
	
	
}
