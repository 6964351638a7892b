/*
 * A grid cell that shows one emoji as an animated image and, when tapped, broadcasts the image URL
 * locally under an action chosen by sourceType. setmEmoji stores the item and calls refreshView,
 * which inflates the layout on first use, wires the click handler and starts loadImage. loadImage
 * cancels the previous request through its CancelFlag and applies a result only if its URL still
 * matches the current emoji's image URL, so late results for a reused cell are ignored. The loaded
 * flag links the two: a tap before a successful load retries the load instead of broadcasting.
 */
package layout.maker.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;

import java.lang.ref.WeakReference;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import layout.maker.MyCustomFinishFragment.ItemNavigator;
import app.lorrelin.MySetting;
import pl.droidsonroids.gif.GifImageView;

public class MyMakerSearchItemView  extends RelativeLayout {
    public final String logTag = "MyCategoryListItemView";
    public boolean loaded;
    public MyEmojiItem emoji;
    public GifImageView gifView;
    public TextView titleView;
    /**
     * Set once the layout is inflated, so later refreshes reuse the same child views.
     */
    public boolean initialized = false;
    public String sourceType;
    /**
     * Cancel handle for the image load in flight; replaced by each loadImage call.
     */
    public CancelFlag imageRequest = new CancelFlag();

    public WeakReference<ItemNavigator> itemEnumerator;

    public MyMakerSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // emoji is still null here, so nothing is inflated until an emoji is set.
        refreshView();
    }

    public MyMakerSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshView();
    }

    public final void refreshView() {
        if (emoji != null) {
            if (!initialized) {
                View.inflate(getContext(), R.layout.category_list_item_view, this);
                gifView = (GifImageView)findViewById(R.id.gifview);
                gifView.bringToFront();
                titleView = (TextView)findViewById(R.id.title);
                titleView.setVisibility(View.GONE);
                if (gifView != null) {
                    gifView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The URL is read at tap time, so it follows the current emoji.
                            final String strUrl = MySetting.getInstance().getImageUrl(emoji);
                            MySetting.getInstance().isUrlChanged(emoji, strUrl);
                            Log.d(logTag, "onClick: click on gif view");
                            // A tap before a successful load starts a new load and shows a retry
                            // toast instead of broadcasting.
                            if (!loaded) {
                                loadImage(false);
                                Toast.makeText(getContext(), R.string.retry_load, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // BG sends LOAD_NETIMAGE_FINISH through the application context; MAIN
                            // sends LOAD_NETEDIT_FINISH; CHOOSE_IMAGE and STICKER both send
                            // LOAD_NETPUZZLE_FINISH; any other or null sourceType sends nothing.
                            if (sourceType!=null && sourceType.equals("BG")) {
                                android.content.Intent intent = new android.content.Intent("LOAD_NETIMAGE_FINISH");
                                intent.putExtra("url", strUrl);
                                LocalBroadcastManager.getInstance(AppBootstrap.getApplication()).sendBroadcast(intent);
                            }
                            else if("MAIN".equals(sourceType)){
                                android.content.Intent intent = new android.content.Intent("LOAD_NETEDIT_FINISH");
                                intent.putExtra("url", strUrl);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                            else if("CHOOSE_IMAGE".equals(sourceType)){
                                android.content.Intent intent = new android.content.Intent("LOAD_NETPUZZLE_FINISH");
                                intent.putExtra("url", strUrl);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                            else if("STICKER".equals(sourceType)){
                                android.content.Intent intent = new android.content.Intent("LOAD_NETPUZZLE_FINISH");
                                intent.putExtra("url", strUrl);
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        }
                    });
                }
                initialized = true;
            } else
                gifView.setImageDrawable(null);
            try {
                if (emoji != null) {
                    loadImage(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }else{
            // With no emoji the cell just shows nothing.
            if (gifView != null)gifView.setImageDrawable(null);
            try {
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * keepOldDrawable selects the download URL instead of the image URL as the address to fetch.
     */
    public void loadImage(boolean keepOldDrawable) {
        loaded = false;
        final String strUrl = keepOldDrawable?MySetting.getInstance().getDownloadUrl(emoji):MySetting.getInstance().getImageUrl(emoji);
        // Cancelling the earlier request before starting this one leaves at most one live request
        // per cell.
        CancelFlag oldRequest = imageRequest;
        if (oldRequest != null)
            oldRequest.cancel();
        imageRequest = new CancelFlag();
        MyImageManage.getInstance().loadImage(strUrl, imageRequest, new MyImageManage.ImageLoadListener() {
            @Override
            public void onFailed(String url, Exception e, Drawable failedDrawable) {
                String myUrl = MySetting.getInstance().getImageUrl(emoji);
                // Results are applied only if the URL still matches the current emoji's image URL.
                if (url.equals(myUrl)) {
                    loaded = false;
                    gifView.setImageDrawable(failedDrawable);
                }
            }

            @Override
            public void onFinish(String url, String realPath, Drawable drawable) {
                String myUrl = MySetting.getInstance().getImageUrl(emoji);
                if (url.equals(myUrl)) {
                    loaded = true;
                    gifView.setImageDrawable(drawable);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    gifView.startAnimation(anim);
                }
            }

            @Override
            public void onProgress(String url, float finishRate) {
                String strUrl = MySetting.getInstance().getDownloadUrl(emoji);
                Log.e(logTag, "finishrate:" + finishRate);
                if (!TextUtils.isEmpty(url)) {
                    TextUtils.isEmpty(strUrl);
                }
            }
        });
    }

    /**
     * Held weakly, so the cell does not keep the navigator alive.
     */
    public void setItemEnumerator(ItemNavigator itemEnumerator) {
        this.itemEnumerator = new WeakReference<ItemNavigator>(itemEnumerator);
    }

    public void setmEmoji(MyEmojiItem emoji) {
        // A different emoji cancels the pending request; with a non-null emoji, refreshView then
        // starts a new load either way.
        if (imageRequest != null && (this.emoji==null || !this.emoji.equals(emoji))){
            imageRequest.cancel();
        }
        this.emoji = emoji;
        refreshView();
    }
}
