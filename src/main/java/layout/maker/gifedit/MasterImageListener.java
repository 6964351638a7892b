/*
 * Builds the preview around the loaded master. It wraps the master in a FrameDecoderDrawable whose
 * decoder must be an AssociatedAnimatedImageDrawable, then gives that decoder to the fragment
 * together with a GifProgressCallback. It then records the base size and frame count, resizes the
 * preview and adds the first layer as a slave. It writes straight into the fragment's public
 * fields, so initPreview must have created previewView before the load finishes.
 */
package layout.maker.gifedit;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.facebook.common.internal.Preconditions;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;

import java.util.HashMap;

import app.gifdrawable.AssociatedAnimatedImageDrawable;

public class MasterImageListener implements MyImageManage.ImageLoadListener {
    public final GifCompositorFragment fragment;
    public MasterImageListener(GifCompositorFragment fragment)
    {
        this.fragment=fragment;
    }
    @Override
    public void onFinish(String url, String file, Drawable drawable) {
        try {
            long timer=System.currentTimeMillis();
            pl.droidsonroids.gif.FrameDecoderDrawable gifdrawable=null;
            AssociatedAnimatedImageDrawable associatedDrawable;
            HashMap<String, Object> params = new HashMap<>();
            params.put("masterurl", url);
            params.put("masterdrawable", drawable);
            params.put("context", fragment.getContext());
            // The params map carries the master url, its drawable and the context into the
            // FrameDecoderDrawable constructor.
            gifdrawable = new pl.droidsonroids.gif.FrameDecoderDrawable(params,"associatedgif");
            // Any other decoder type throws here; the catch below logs it, and nothing after it
            // runs.
            Preconditions.checkState(gifdrawable.getFrameDecoder() instanceof AssociatedAnimatedImageDrawable,
                    "gifdrawable.getMyDrawable is not MyAssociatedAnimatedImageDrawableImpl ");
            associatedDrawable = (AssociatedAnimatedImageDrawable) gifdrawable.getFrameDecoder();
            /**
             * 为associateddrawable添加listener
             */
            fragment.associatedDrawable = associatedDrawable;
            fragment.associatedDrawable.setListener(new GifProgressCallback(this));
            fragment.previewView.setImageDrawable(gifdrawable);
            // Size comes from the decoder when the master has one, which also gives the frame
            // count; otherwise the intrinsic size is used and frameCount keeps its earlier value.
            if (drawable instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
            pl.droidsonroids.gif.FrameDecoder info=  ((pl.droidsonroids.gif.FrameDecoderDrawable) drawable).getFrameDecoder();
            if(info!=null){
                fragment.baseWidth=info.getWidth();
                fragment.baseHeight=info.getHeight();
                fragment. frameCount=info.getNumberOfFrames();
            }else {
                fragment.baseWidth = drawable.getIntrinsicWidth();
                fragment.baseHeight = drawable.getIntrinsicHeight();
            }
            }
            else{
                fragment.baseWidth = drawable.getIntrinsicWidth();
                fragment.baseHeight = drawable.getIntrinsicHeight();
            }
            // Posts the layout pass that fits the preview to baseWidth by baseHeight, so both must
            // be set first.
            fragment.updatePreviewSize();
            fragment.selectedIndex = 0;
            Log.e("xibalalasj","toaddDefaultmask"+(System.currentTimeMillis()-timer));
            // layers.get(0) throws when show6 was given no embedbg; the catch then only logs it.
            fragment.addSlaveItem(fragment.layers.get(0));
        }catch (Exception e){
            AppLog.errorWithThrowable("MyGifCompositor", e);
        }

    }
    @Override
    public void onProgress(String url, float progress) {
    }
    @Override
    public void onFailed(String url, Exception e, Drawable defImg) {
        // On failure nothing is built and associatedDrawable stays null; only the error message is
        // shown.
        Toast.makeText(fragment.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

    }
}
