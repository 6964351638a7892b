/*
 * Shows one emoji item's image inside a fragment stacked over a container, with a progress ring
 * while it downloads, a banner ad, back and home buttons, and an optional button that opens the
 * VIP purchase page. Static factories build the fragment either from an existing item or from a
 * newly generated DIY item, fill in place, image url and watermark flag, and either return it or
 * add it in a back-stacked transaction with fade animations. onCreateView inflates the layout,
 * restores item and place after recreation, attaches the ad, registers for goods updates and
 * starts the image load. Load callbacks compare their url with the item's current url before
 * touching any view, and size the view to fit once a drawable arrives.
 */
package app.maker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.elrirel.ActivityResultListener;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;

import app.receive.BuyVipFragment;
import receive.VipRepository;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

import common.ActivityLifecycleHooks;

import lifecycle.BannerAdHelper;

import java.lang.ref.WeakReference;

import java.util.Map;

import layout.maker.MyGifMakerFragment;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;

/**
 * 生成的gif的页面
 */

public class ItemDetailFragment extends Fragment implements ActivityResultListener {
    public GifImageView gifView;

    /**
     * Made visible only when the image is not already cached; updated from load progress and
     * hidden on finish or failure.
     */
    public DonutProgress progressBar;
    public RelativeLayout imageLayout;
    /**
     * Container that the VIP page is shown in when the remove-watermark button is tapped; only
     * showInContainer sets it.
     */
    public int containerId;
    public MyEmojiItem item;
    /**
     * When false, onCreateView hides the remove-watermark button whatever the membership state.
     */
    public boolean showWatermark = false;
    /**
     * The factories never leave this null or empty: those cases become "unknown".
     */
    public String place;
    public Button removeWatermarkButton;

    public FrameLayout adContainer;

    /**
     * Set by the factories to the item's hqImageUrl or to the manufacturer string; initGifImage
     * reads its url from MySetting.getImageUrl(item) into a local variable, not from this field.
     */
    public String imageUrl;

    /**
     * Set true only by a finished load for the current url, and false by a failed one.
     */
    public boolean gifLoaded = false;

    /**
     * Flag of the load in progress; initGifImage cancels and replaces it on each call, and
     * callbacks set it to null once the current url finishes or fails.
     */
    public CancelFlag imageLoaderTask = new CancelFlag();

    // 广告处理帮助类
    public BannerAdHelper adHelper;

    /**
     * Weak reference to the last fragment built by createTracked, so holding it here does not keep
     * a removed fragment in memory.
     */
    public static WeakReference<ItemDetailFragment> currentInstance;

    /**
     * Builds a fragment for an existing item and records it as currentInstance; item must not be
     * null because its hqImageUrl is read. A null or empty place becomes "unknown".
     */
    public static ItemDetailFragment createTracked(MyEmojiItem item, String place) {
        ItemDetailFragment oldItem = null;
        if (currentInstance != null) {
            oldItem = currentInstance.get();
        }
        ItemDetailFragment ret = new ItemDetailFragment();
        currentInstance = new WeakReference<>(ret);
        ret.item = item;

        if (place != null && place.length() >= 1) {
            ret.place = place;
        } else {
            ret.place = "unknown";
        }

        ret.imageUrl = item.hqImageUrl;
        return ret;
    }

    /**
     * @param frameLayoutId 显示的容器ID
     * @param showWaterMark 是否显示去除水印按钮
     */
    public static void showInContainer(MyEmojiItem item, FragmentManager fragmentManager, int frameLayoutId, boolean showWaterMark) {
        // Without a manager nothing is created or shown.
        if (fragmentManager == null) {
            return;
        }
        ItemDetailFragment fragment = ItemDetailFragment.createTracked(item, "模板制作");
        fragment.showWatermark = showWaterMark;
        fragment.containerId = frameLayoutId;
        // add rather than replace keeps the underlying content in place; the "itemdetail"
        // back-stack entry lets goBack or the system back press remove the fragment with the same
        // fade used for entering.
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).add(frameLayoutId, fragment).addToBackStack("itemdetail").commit();
    }

    /**
     * Creates the item from the generated picture and saves it as a DIY record before the fragment
     * exists. Unlike createTracked, this does not update currentInstance, and imageUrl is set to
     * the manufacturer string.
     */
    public static ItemDetailFragment createDiyFragment(String manufacturer, MyGifMaker.eGeneratePictureType type, MySize screenSize, String place) {
        MyEmojiItem item = MyGifMakerFragment.createEmojiItem(manufacturer, type, screenSize);

        // 保存自制图片记录
        EmojiDataLayer.getInstance().saveDiyEmoji(item, "DIY", "");

        ItemDetailFragment retFragment = new ItemDetailFragment();
        retFragment.item = item;
        retFragment.place = place;
        retFragment.imageUrl = manufacturer;

        // The fallback to "unknown" is applied after place has been assigned, so it overrides a
        // null or empty argument.
        if (place == null || place.length() < 1) {
            retFragment.place = "unknown";
        }

        return retFragment;
    }

    /**
     * Always hides the remove-watermark button and returns the fragment so the caller can keep a
     * reference to it; containerId is not set here.
     */
    public static ItemDetailFragment showInActivity(FragmentActivity activity, int containerId, String manufacturer, MyGifMaker.eGeneratePictureType type, MySize screenSize, String place) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ItemDetailFragment fragment = createDiyFragment(manufacturer, type, screenSize, place);
        fragment.showWatermark = false;
        fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).add(containerId, fragment).addToBackStack("itemdetail").commit();
        return fragment;
    }

    /**
     * Used by the load callbacks to read the fragment's item at callback time, since onCreateView
     * can replace item after recreation.
     */
    public static MyEmojiItem getItem(ItemDetailFragment fragment) {
        return fragment.item;
    }

    /**
     * Pops the top back-stack entry synchronously; any exception, such as the one getActivity
     * throws when the fragment is detached, is logged and swallowed.
     */
    public void goBack() {
        try {
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } catch (Exception ex) {
            AppLog.error("ItemDetailFragment", "onPressBackButton failed.");
        }
    }

    /**
     * Handles "GoodsUpdated" events by checking membership again: members and Gplay builds get the
     * button hidden, and everyone else gets its click bound to the VIP page. It is registered in
     * onCreateView and unregistered in onDetach.
     */
    public EventBus.EventCallback goodsListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(String s, Map<String, Object> map) {
            // The event may arrive on any thread, so view changes are moved to the UI thread.
            ThreadUtils.runOnUiThread(() -> {
                if (VipRepository.hasMembership() || MySetting.isGplayBuild()) {
                    removeWatermarkButton.setVisibility(View.GONE);
                } else {
                    removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BuyVipFragment.showVip(getActivity().getSupportFragmentManager(), containerId);
                        }
                    });
                }
            });

        }
    };

    // 动态调整GIF图片大小，居中显示自适应
    public void adjustImageSize(final int w, final int h) {
        // Posting defers the work until imageLayout has been laid out, so its width and height are
        // measured sizes rather than 0. w and h are converted with toPixels and then shrunk to fit
        // the layout.
        imageLayout.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                // Falls back to zero-sized params when the view has none; the width and height are
                // overwritten just below.
                if (params == null) {
                    params = new RelativeLayout.LayoutParams(0, 0);
                }

                int fillWidth = imageLayout.getWidth();
                int fillHeight = imageLayout.getHeight();
                MySize size = new MySize(DeviceUtils2.toPixels(w, getContext()), DeviceUtils2.toPixels(h, getContext()));
                size = BitmapUtils.shrinkToFit(size, fillWidth, fillHeight);

                params.width = size.width;
                params.height = size.height;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                gifView.setLayoutParams(params);
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selvilio_finish, container, false);
        // After the system recreates the fragment, the fields set by the factories are gone, so
        // item and place are read back from the JSON and string written in onSaveInstanceState.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            item = gson.fromJson(savedInstanceState.getString("emojiItem"), MyEmojiItem.class);
            place = savedInstanceState.getString("itemPlace");
        }

        gifView = view.findViewById(R.id.gifviewsssssssssssssss);
        progressBar = view.findViewById(R.id.progress);
        imageLayout = (RelativeLayout) view.findViewById(R.id.imageRelativeLayout);

        adContainer = view.findViewById(R.id.ad_ly);
        // adContainer must be looked up before initAd, which hands it to the banner helper.
        initAd();

        EventBus.register("GoodsUpdated", goodsListener);

        removeWatermarkButton = view.findViewById(R.id.removewatermark);

        // The button stays only when the caller asked for it, the build is not Gplay and the user
        // has no membership; in that case a tap opens the VIP page in containerId.
        if (!showWatermark || MySetting.isGplayBuild()) {
            removeWatermarkButton.setVisibility(View.GONE);
        } else {
            if (VipRepository.hasMembership() || MySetting.isGplayBuild()) {
                removeWatermarkButton.setVisibility(View.GONE);
            } else {
                removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BuyVipFragment.showVip(getActivity().getSupportFragmentManager(), containerId);
                    }
                });
            }
        }

        bindButtons(view);
        // The load starts only after gifView, progressBar and imageLayout have been found, because
        // initGifImage uses all three.
        refreshGif();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register call in onCreateView; the shared media is deleted on detach as
        // well.
        EventBus.unregister(goodsListener);
        MySetting.getInstance().deleteShareMedia();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Gson gson = new Gson();
        // The item is stored as Gson JSON under "emojiItem"; onCreateView parses it back with the
        // same key.
        outState.putString("emojiItem", gson.toJson(item));
        outState.putString("itemPlace", this.place);
    }

    public void initAd() {
        adHelper = new BannerAdHelper();
        adHelper.attachAdView(getActivity(), adContainer);
    }

    /**
     * Back pops this fragment; home calls the global go-home handler if one is set and otherwise
     * does nothing.
     */
    public void bindButtons(View self) {
        final ImageView backButton = (ImageView) self.findViewById(R.id.back_bt);
        ImageView homeButton = (ImageView) self.findViewById(R.id.home_bt);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLifecycleHooks.GoHomeHandler listener = ActivityLifecycleHooks.getGoHomeHandler();
                if (listener != null) {
                    listener.onGoHome(getActivity());
                }
            }
        });
    }

    public void refreshGif() {
        initGifImage();
    }

    public void initGifImage() {
        try {
            // The field is null after an earlier load finished or failed, so it is checked first;
            // the old flag is cancelled before a new one is created for this load.
            if (imageLoaderTask != null) {
                imageLoaderTask.cancel();
            }

            imageLoaderTask = new CancelFlag();

            // A null or empty url is logged and returns early, leaving the current image and
            // progress ring as they are.
            String imageUrl = MySetting.getInstance().getImageUrl(item);
            if (imageUrl == null || imageUrl.length() < 1) {
                AppLog.error("ItemDetailFragment", "initGifImage: null url");
                return;
            }

            if (!MyImageManage.getInstance().isCached(imageUrl)) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.bringToFront();
            }

            // Clears the previous image so it is not shown while the new one loads.
            gifView.setImageDrawable(null);
            MyImageManage.getInstance().loadImageWithListener(imageUrl, imageLoaderTask, new MyImageManage.ImageLoadListener() {
                @Override
                public void onFailed(String url, Exception e, Drawable errorDrawable) {
                    // Callbacks for a url that no longer matches the item's current url are
                    // ignored, so a late result from a replaced load cannot overwrite the view.
                    if (url.equals(MySetting.getInstance().getImageUrl(getItem(ItemDetailFragment.this)))) {
                        gifLoaded = false;
                        imageLoaderTask = null;
                        progressBar.setVisibility(View.GONE);
                        gifView.setImageDrawable(errorDrawable);
                    }
                }

                @Override
                public void onFinish(String url, String path, Drawable drawable) {
                    if (url.equals(MySetting.getInstance().getImageUrl(getItem(ItemDetailFragment.this)))) {
                        gifLoaded = true;
                        // The flag on FrameDecoderDrawable drawables is set before the drawable is shown.
                        if (drawable instanceof FrameDecoderDrawable) {
                            ((FrameDecoderDrawable) drawable).ignoreVisibility = true;
                        }

                        gifView.setImageDrawable(drawable);
                        progressBar.setVisibility(View.GONE);
                        imageLoaderTask = null;
                        // The view is resized from the drawable's intrinsic size, which
                        // adjustImageSize converts and fits to the layout.
                        adjustImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    } else {
                        // A finished image for a url that is no longer current is passed to FrameDecoderDrawable.releaseDrawable
                        // instead of being shown.
                        FrameDecoderDrawable.releaseDrawable(drawable);
                    }
                }

                @Override
                public void onProgress(String url, float percent) {
                    // percent is scaled by 100 and truncated, so 0.425 becomes 42.
                    if (url.equals(MySetting.getInstance().getImageUrl(getItem(ItemDetailFragment.this)))) {
                        progressBar.setProgress((int) (percent * 100));
                    }
                }
            });

        } catch (Exception ex) {
            // Exceptions during setup are printed and swallowed, so a failure here leaves the
            // screen without an image.
            ex.printStackTrace();
        }
    }


}
