/*
 * Shows one finished or chosen emoji image with share, save, favorite and report actions, and lets
 * the user step to neighboring items. Static factories build the fragment either from an existing
 * item or from a newly generated file, which is first saved as a DIY item. show2 and
 * showInFragment then add the fragment to a back-stacked container. onCreateView binds the views
 * and calls refreshAll, which updates the navigation buttons, the share row, the image load and
 * the favorite state; setCurrentItem runs refreshAll again for another item. Image callbacks
 * compare their URL with the current item's URL, so late results for an item already left are not
 * shown, and state needed across recreation goes into the saved Bundle, with the item as Gson
 * JSON.
 */
package com.sellelix.zhspec.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.ActivityResultListener;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;

import app.provider.BuyVipProvider;
import receive.VipRepository;
import app.editor.ColorPickerAdapter;
import app.editor.ColorPickerAdapter.ColorItem;
import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.share.ShareManager;
import app.ui.share.GestureTouchListener;
import app.maker.tab.BasePageFragment;
import lifecycle.BannerAdHelper;
import app.dialog.DialogHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageAboveTextButton;

import pl.droidsonroids.gif.GifImageView;

public class MyCustomFinishFragment extends BasePageFragment implements ActivityResultListener {
    private static final String TAG = "ItemDetailFragment";
    /**
     * Weak reference to the fragment most recently built by newInstanceForEmoji; because it is
     * weak, it does not keep a popped fragment alive.
     */
    public static WeakReference<MyCustomFinishFragment> _instance;
    public ImageView favoriteImage;
    /**
     * Ring shown while an uncached image loads; loadGifImage sets its percentage and hides it on
     * finish or failure.
     */
    public DonutProgress progress;
    public Button swipeLeftButton;
    public Button swipeRightButton;
    /**
     * Bound in onCreateView; GoodsUpdateListener also changes its click listener or visibility
     * when goods are updated.
     */
    public Button removeWatermarkButton;
    public RelativeLayout reportLayout;
    public ColorPickerAdapter shareAdapter;
    public RelativeLayout saveLayout;
    public RelativeLayout favoriteLayout;
    public RelativeLayout imageRelativeLayout;
    public MyEmojiItem emojiItem;  //当前页面显示的表情对象
    public GifImageView gifView;
    public RecyclerView shareList;
    /**
     * Decides whether onCreateView may show the remove-watermark button. newInstanceForGenerated
     * sets it false, showInFragment takes it from the caller, and it survives recreation through
     * the saved Bundle.
     */
    public boolean showWatermarkButton =true;
    public RelativeLayout imageLayout;

    public String itemPlace; //记录从哪里进入的详情页面
    /**
     * Favorite state as last read by checkFavorited or flipped by toggleFavorite; it picks the
     * favorite icon.
     */
    public boolean favorited;
    //图片是否已加载
    public boolean imageLoaded = false;
    //当前是否有请求
    public Object pendingLoad;
    //编辑后的图片宽
    public int imageWidth;
    //编辑后的图片高
    public int imageHeight;
    //编辑后的图片文件大小
    public float fileSizeMb;
    /**
     * Passed on to the buy-VIP page so it opens in the same container. It is set by show() and
     * restored from saved state.
     */
    public int containerId;

    public MyCustomFinishFragment() {
        super("完成页面");
    }

    /**
     * 根据已有的表情创建完成页面
     */
    static public MyCustomFinishFragment newInstanceForEmoji(MyEmojiItem emojiItem, String itemPlace){
        if (_instance != null) {
            _instance.get();
        }
        MyCustomFinishFragment fragment=new MyCustomFinishFragment();
        _instance =new WeakReference<MyCustomFinishFragment>(fragment);
        fragment.emojiItem=emojiItem;
        fragment.itemPlace = itemPlace;
        // A null or empty place is stored as "unknown", so analytics labels such as
        // "制作完成"+itemPlace get a readable place.
        if (itemPlace == null || itemPlace.length() < 1) {
            fragment.itemPlace = "unknown";
        }
        // The high-quality URL is kept as imageUrl; the image itself is loaded through
        // MySetting.getImageUrl in loadGifImage.
        fragment.imageUrl = emojiItem.hqImageUrl;

        return fragment;
    }

    /**
     * Static entry used by the share row's fallback item; it forwards to shareToSystem on the
     * given fragment.
     */
    public static void shareToSystemPackage(MyCustomFinishFragment fragment, eMySystemPackage eMySystemPackage) {
        fragment.shareToSystem(eMySystemPackage);
    }

    /**
     * 获取emoji对象
     */
    public static MyEmojiItem getEmojiItem(MyCustomFinishFragment myCustomFinishFragment) {
        return myCustomFinishFragment.emojiItem;
    }

    /**
     * 更多分享展示按钮
     * @return
     */
    public List<ColorItem> getShareItems() {
        // Four entries in a fixed order. The drawable id stored in each entry's color field is
        // what setupShareList's click handler compares to pick a share target.
        List<ColorItem> rett=new ArrayList<ColorItem>();
        ColorItem wx=new ColorItem();
        wx.text="微信";
        wx.color= R.drawable.weixin_large;
        rett.add(wx);

        ColorItem friends=new ColorItem();
        friends.text="朋友圈";
        friends.color= R.drawable.weixinpengyou_large;
        rett.add(friends);

        ColorItem qq=new ColorItem();
        qq.text="QQ";
        qq.color= R.drawable.qq_large;
        rett.add(qq);

        ColorItem more=new ColorItem();
        more.text="更多";
        more.color= R.drawable.shareapp;
        rett.add(more);

        return rett;
    }

    /**
     * Wires up favorite, save and report. Favorite is hidden for the "selvilio" app name.
     */
    public void bindViews(View v) {

        // Runs after the layout is inflated and before refreshAll, so favoriteImage exists when
        // checkFavorited draws the favorite state.
        favoriteLayout = v.findViewById(R.id.favorite);
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });
        if (MySetting.getAppName() != null && MySetting.getAppName().equals("selvilio")) {
            favoriteLayout.setVisibility(View.GONE);
        }
        favoriteImage = favoriteLayout.findViewById(R.id.fav_image);
        saveLayout = v.findViewById(R.id.save);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveImage();
            }
        });

        reportLayout = v.findViewById(R.id.report);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportProblem();
            }
        });

    }


    /**
     * Saves the generated file as a DIY emoji before the fragment exists, so the item is stored
     * even if the page is never shown; the watermark button is turned off for generated output.
     */
    public static MyCustomFinishFragment newInstanceForGenerated(String fullImagePath,
                                                                 MyGifMaker.eGeneratePictureType picType,
                                                                 final MySize utf8,
                                                                 String place) {
        final MyEmojiItem myEmojiItem = buildEmojiItem(fullImagePath, picType, utf8);
        EmojiDataLayer.getInstance().saveDiyEmoji(myEmojiItem, "DIY", "");

        MyCustomFinishFragment fragment = new MyCustomFinishFragment();
        fragment.showWatermarkButton = false;
        fragment.emojiItem = myEmojiItem;
        fragment.itemPlace = place;
        fragment.imageUrl = fullImagePath;
        if (place == null || place.length() < 1) {
            fragment.itemPlace = "unknown";
        }
        return fragment;
    }

    /**
     * Builds an item whose medium and high-quality URLs are both the local path and whose two
     * sizes are both the given MySize.
     */
    public static MyEmojiItem buildEmojiItem(String fullImagePath, MyGifMaker.eGeneratePictureType picType, MySize utf8) {
        MyEmojiItem myEmojiItem = new MyEmojiItem();
        myEmojiItem.mdImageUrl = fullImagePath;
        myEmojiItem.hqImageUrl = fullImagePath;
        myEmojiItem.fileExt = "gif";
        myEmojiItem.hqSize = utf8;
        myEmojiItem.mqSize = utf8;

        myEmojiItem.isMake = true;
        try {
            // resId is the MD5 of the bytes readFileSegment returns, so byte-identical files share
            // an id; if reading or hashing throws, the MD5 of the path string is used instead.
            myEmojiItem.resId = Md5Utils.md5OfBytes(FileUtils.readFileSegment(fullImagePath, 0, -1));
        } catch (Exception e) {
            myEmojiItem.resId = Md5Utils.md5OfString(fullImagePath);
            e.printStackTrace();
        }
        // fileExt starts as "gif", so any picType other than the three matched here keeps that
        // value.
        if (picType == MyGifMaker.eGeneratePictureType.Gif) {
            myEmojiItem.fileExt = "gif";
        } else if (picType == MyGifMaker.eGeneratePictureType.PNG) {
            myEmojiItem.fileExt = "png";
        }else if(picType== MyGifMaker.eGeneratePictureType.Webp){
            myEmojiItem.fileExt="webp";
        }
        return myEmojiItem;
    }

    /**
     * 跳转到完成页面
     *
     * @param fullImagePath  最终生成的图片路径
     * @param picType        输出的图片格式
     * @param utf8           最终图片的大小
     * @param itemPlace 具体哪个制作工具的类型
     */
    public static void show2(AppCompatActivity instance, int containerId,
                             String fullImagePath,
                             MyGifMaker.eGeneratePictureType picType,
                             MySize utf8, String itemPlace) {
        FragmentManager supportFragmentManager = instance.getSupportFragmentManager();
        final MyCustomFinishFragment fragment = MyCustomFinishFragment.newInstanceForGenerated(fullImagePath, picType, utf8,itemPlace);
        // Added over the current content with fade animations and pushed to the back stack, so
        // back or goBack() pops it; the broadcast after the commit asks the media scanner to index
        // the new file.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                        android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, fragment)
                .addToBackStack("itemdetail")
                .commit();
        //更新相册
        instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fullImagePath)));
    }

    /**
     * 显示已有表情的完成页面
     */
    public static void showInFragment(MyEmojiItem emojiItem, FragmentManager manager, int containerId, boolean showWatermarkButton) {
        // A null manager makes this a no-op: nothing is created or added.
        if (manager != null) {
            MyCustomFinishFragment fragment = MyCustomFinishFragment.newInstanceForEmoji(emojiItem, "模板制作");
            fragment.showWatermarkButton = showWatermarkButton;
            // Stored so that the remove-watermark click opens the buy-VIP page in this same
            // container.
            fragment.containerId = containerId;
            manager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                            android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(containerId, fragment)
                    .addToBackStack("itemdetail")
                    .commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle values override what the factory set, with the current field as the fallback.
        // onCreate runs before onCreateView, so the watermark decision there sees the restored
        // flag.
        if (savedInstanceState != null) {
            showWatermarkButton = savedInstanceState.getBoolean("showWatermarkButton", showWatermarkButton);
            containerId = savedInstanceState.getInt("containerId", containerId);
        }
    }

    /**
     * 获取下一个表情
     * @return
     */
    public MyEmojiItem getNextItem() {
        // Returns null when no navigator was attached or the weak reference was cleared; callers
        // treat null as "no neighbor".
        if (itemNavigator == null) {
            return null;
        }
        ItemNavigator nav = itemNavigator.get();
        if (nav == null) {
            return null;
        }
        MyEmojiItem next = nav.getNext(emojiItem);
        return next;
    }

    /**
     * Mirror of getNextItem that asks the navigator for the item before the current one.
     */
    public MyEmojiItem getPreviousItem() {
        if (itemNavigator == null) {
            return null;
        }
        ItemNavigator nav = itemNavigator.get();
        if (nav == null) {
            return null;
        }
        MyEmojiItem next = nav.getPrevious(emojiItem);
        return next;
    }

    /**
     * Held weakly so this fragment does not keep the list owner alive; the navigator supplies
     * neighbors relative to emojiItem.
     */
    public WeakReference<ItemNavigator> itemNavigator;
    public String imageUrl;

    /**
     * One listener object per fragment, so the object registered in onCreateView is the same one
     * unregistered in onDetach.
     */
    public EventBus.EventCallback goodsUpdateListener=new GoodsUpdateListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_my_customfinish, container, false);
        imageLayout = v.findViewById(R.id.imageLayout);
        EventBus.register("GoodsUpdated", goodsUpdateListener);
        //banner广告
        setupAd(v);
        // Opens a decoder scope; its handle is brought to the front in onResume and closed in
        // onDetach.
        gifHandle = pl.droidsonroids.gif.FrameDecoderDrawable.openScope();
        removeWatermarkButton = v.findViewById(R.id.removewatermark);
        // The button is visible only when the caller allowed it and the user has no membership
        // outside the Play build; every other case sets it GONE.
        if (showWatermarkButton) {
            //未购买会员时显示去水印按钮
            if (!VipRepository.hasMembership() && !MySetting.isGplayBuild()) {
                removeWatermarkButton.setVisibility(View.VISIBLE);
                removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads containerId at click time, so a value restored in onCreate is the
                        // one used.
                        BuyVipProvider provider = (BuyVipProvider) AppBootstrap.getApplication();
                        provider.provideBuyVip().show(getActivity(), containerId);
                    }
                });
            }else {
                removeWatermarkButton.setVisibility(View.GONE);
            }
        } else {
            removeWatermarkButton.setVisibility(View.GONE);
        }
        // The item and place are restored here, not in onCreate; this has to happen before
        // refreshAll below loads the image for emojiItem.
        if (savedInstanceState != null) {
            //这里反序列化
            Gson g = new Gson();
            emojiItem = g.fromJson(savedInstanceState.getString("emojiItem"), MyEmojiItem.class);
            itemPlace = savedInstanceState.getString("itemPlace");
        }

        gifView = (GifImageView) v.findViewById(R.id.gifviewsssssssssssssss);
        LinearLayout shareLayout = v.findViewById(R.id.shareLayout);
        shareLayout.setBackgroundColor(getContext().getResources().getColor(R.color.imageview_item_Bg));
        shareList = (RecyclerView) v.findViewById(R.id.shareView);
        shareList.setBackgroundColor(getContext().getResources().getColor(R.color.imageview_item_Bg));

        progress = (DonutProgress) v.findViewById(R.id.progress);
        imageRelativeLayout = (RelativeLayout) v.findViewById(R.id.imageRelativeLayout);
        // Horizontal swipes step through the navigator's items and a single tap pops this page;
        // vertical swipes do nothing.
        imageRelativeLayout.setOnTouchListener(new GestureTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                //从左往右划是上一页
                MyEmojiItem previousItem = getPreviousItem();
                if (previousItem != null) {
                    //有上一页
                    setCurrentItem(previousItem);
                }
            }

            @Override
            public void onSwipeLeft() {
                //从右往左滑是下一页
                MyEmojiItem nextItem = getNextItem();
                if (nextItem != null) {
                    //有下一页
                    setCurrentItem(nextItem);
                }
            }

            @Override
            public void onSwipeDown() {
            }

            @Override
            public void onSwipeUp() {
            }

            @Override
            public boolean onSingleTap(MotionEvent e) {
                goBack();
                return true;
            }
        });

        // Same step as a right swipe, plus an analytics event tagged with the entry place.
        swipeLeftButton = (Button) v.findViewById(R.id.swipeLeftButton);
        swipeLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker2.INSTANCE.trackPageAction("详情页点击左按钮", "制作完成"+itemPlace);
                MyEmojiItem previousItem = getPreviousItem();
                if (previousItem != null) {
                    //有上一页
                    setCurrentItem(previousItem);
                }
            }
        });

        // Same step as a left swipe; unlike the left button, it sends no analytics event.
        swipeRightButton = (Button) v.findViewById(R.id.swiperightbutton);
        swipeRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEmojiItem nextItem = getNextItem();
                if (nextItem != null) {
                    //有下一页
                    setCurrentItem(nextItem);
                }
            }
        });

        bindViews(v);

        //刷新页面内容
        refreshAll();

        return v;
    }


    /**
     * Refreshes everything that depends on emojiItem. It is called at view creation and from
     * setCurrentItem, so each step rebuilds the share row, reloads the image and rechecks the
     * favorite state.
     */
    public void refreshAll() {
        updateNavButtons();
        setupShareList();
        initHook();
        loadGifImage();
        checkFavorited();
    }

    /**
     * Empty hook run by refreshAll between building the share row and loading the image; as a
     * public non-final method it can be overridden.
     */
    public void initHook() {
    }


    //判断是否收藏过表情
    public void checkFavorited() {
        // Does nothing unless MySetting.isSnapemoji() is true, which leaves favorited and the icon
        // as they are.
        if (!MySetting.isSnapemoji()) return;
        EmojiDataLayer.getInstance().getFavoriteEmojis(new EmojiDataLayer.ResultListener<List<MyEmojiItem>>() {

            @Override
            public void onProgress(String url, long downloaded, long total, int percentage) {
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus networkStatus, Exception exception, int duration) {
            }

            @Override
            public void onFinish(List<MyEmojiItem> successList, int numFailed) {
                // Reset first so that a true left over from the previous item does not survive;
                // the list is then scanned for an entry with the same resId.
                favorited = false;
                if (successList != null && successList.size() > 0) {
                    for (MyEmojiItem item : successList) {
                        // Entries with a null resId never match, and the scan stops at the first
                        // match.
                        if (item.resId != null && item.resId.equals(getEmojiItem(MyCustomFinishFragment.this).resId)) {
                            favorited = true;
                            break;
                        }
                    }
                    if (favoriteImage != null) {
                        favoriteImage.setImageResource(favorited ? R.drawable.favorite_select : R.drawable.favorite);
                    }
                } else {
                    // A null or empty list means nothing is favorited, so the plain icon is shown;
                    // favorited is already false here.
                    if (favoriteImage != null) {
                        favoriteImage.setImageResource(R.drawable.favorite);
                    }
                }
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Releases what onCreateView set up: the event listener and the decoder scope. It also
        // deletes MySetting's shared media and clears the activity's fullscreen window flag.
        EventBus.unregister(goodsUpdateListener);
        pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(gifHandle);
        gifHandle = null;
        MySetting.getInstance().deleteShareMedia();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public BannerAdHelper adManager;
    /**
     * Opaque handle from openScope; it is null after onDetach.
     */
    public Object gifHandle;

    public void loadGifImage() {
        try {
            // Any earlier request recorded in pendingLoad is cancelled before a new one starts.
            if (pendingLoad!=null){
                EmojiDataLayer.getInstance().cancelRequest(pendingLoad);
                pendingLoad=null;
            }
            final String url = MySetting.getInstance().getImageUrl(emojiItem);
            // Without a URL, the old image stays on screen and no request is made.
            if (url == null || url.length() < 1) {
                AppLog.error(TAG, "initGifImage: null url");
                return;
            }
            // The progress ring appears only for uncached URLs, so cached images load without it.
            if (!MyImageManage.getInstance().isCached(url)) {
                progress.setVisibility(View.VISIBLE);
                progress.bringToFront();
            }
            // Cleared first so the previous item's image is not shown while the new one loads.
            gifView.setImageDrawable(null);
            MyImageManage.getInstance().loadImageWithListener(url, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                // Each callback compares its URL with the URL of the item shown now. If the user
                // stepped from item A to item B before A finished, A's URL no longer matches and
                // A's result is dropped.
                @Override
                public void onFailed(String url, Exception e, Drawable defaultImage) {
                    //判断是否是同一张图片
                    if (url.equals(MySetting.getInstance().getImageUrl(getEmojiItem(MyCustomFinishFragment.this)))) {
                        imageLoaded = false;
                        pendingLoad=null;
                        progress.setVisibility(View.GONE);
                        gifView.setImageDrawable(defaultImage);
                    }
                }

                @Override
                public void onFinish(String finishUrl, String localPath, Drawable gifDrawable) {
                    // On a match, the dimensions and file size used by shareToWechat's limits are
                    // recorded, then the view is sized.
                    if (finishUrl.equals(MySetting.getInstance().getImageUrl(getEmojiItem(MyCustomFinishFragment.this)))) {
                        imageLoaded = true;
                        if (gifDrawable instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
                            ((pl.droidsonroids.gif.FrameDecoderDrawable) gifDrawable).ignoreVisibility = true;
                        }
                        gifView.setImageDrawable(gifDrawable);
                        progress.setVisibility(View.GONE);
                        pendingLoad=null;
                        imageWidth = gifDrawable.getIntrinsicWidth();
                        imageHeight = gifDrawable.getIntrinsicHeight();

                        //计算文件大小
                        long length = FileUtils.getFileSizeBytes(localPath);
                        // Bytes are converted to megabytes and rounded half up to two places. For
                        // example, 5,500,000 bytes gives 5.2452…, which is stored as 5.25 and
                        // exceeds the 5 MB limit in shareToWechat.
                        fileSizeMb = length / (1024 * 1024f);
                        BigDecimal bigDecimal = new BigDecimal(fileSizeMb);
                        fileSizeMb = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //按图片宽高调整显示大小
                        adjustImageSize(gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                    } else {
                        // A drawable that arrives for a stale item is handed back through FrameDecoderDrawable.releaseDrawable
                        // instead of being shown.
                        pl.droidsonroids.gif.FrameDecoderDrawable.releaseDrawable(gifDrawable);
                    }
                }

                @Override
                public void onProgress(String url, float progress) {
                    // progress is treated as a fraction: 0.376 becomes 37 after the int cast
                    // truncates.
                    if (url.equals(MySetting.getInstance().getImageUrl(getEmojiItem(MyCustomFinishFragment.this)))) {
                        MyCustomFinishFragment.this.progress.setProgress((int) (progress * 100));
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup is printed, and the page keeps whatever it already
            // showed.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the scope opened in onCreateView to the front each time the page resumes.
        pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(gifHandle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The item is stored as Gson JSON and read back in onCreateView; the flag and containerId
        // are read back in onCreate.
        Gson g = new Gson();
        outState.putString("emojiItem", g.toJson(emojiItem));
        outState.putString("itemPlace", itemPlace);
        outState.putBoolean("showWatermarkButton", showWatermarkButton);
        outState.putInt("containerId", containerId);
    }


    public void setupShareList() {

        shareList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        final List<ColorItem> items = getShareItems();

        shareList.setLayoutManager(layoutManager);

        // A new adapter replaces the old one on every refreshAll, together with a fresh item list.
        shareAdapter = new ColorPickerAdapter(getContext(), 60);
        shareAdapter.setItems(items);
        shareAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(MyImageAboveTextButton item) {
                // The target is chosen by the clicked item's drawable id, matching the ids set in
                // getShareItems. Any id not listed here, such as the "更多" entry, falls through to
                // shareToSystemPackage with ALL.
                if (item.imageResId == R.drawable.weixin_large || item.imageResId == R.drawable.sinawb_large || item.imageResId == R.drawable.qq_large) {
                    if (item.imageResId == R.drawable.weixin_large) {
                        shareToWechat();
                    } else if (item.imageResId == R.drawable.sinawb_large) {
                        shareToWeibo();
                    } else if (item.imageResId == R.drawable.qq_large) {
                        shareToQQ();
                    }
                } else {
                    if (item.imageResId == R.drawable.weixinpengyou_large) {
                        shareToMoments();
                    } else {
                        MyCustomFinishFragment.shareToSystemPackage(MyCustomFinishFragment.this, eMySystemPackage.ALL);
                    }
                }


            }
        });

        shareList.setAdapter(shareAdapter);
    }

    public void updateNavButtons() {
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift at the
        // first or last item.
        if (getPreviousItem() == null) {
            swipeLeftButton.setVisibility(View.INVISIBLE);
        } else {
            swipeLeftButton.setVisibility(View.VISIBLE);
        }

        if (getNextItem() == null) {
            swipeRightButton.setVisibility(View.INVISIBLE);
        } else {
            swipeRightButton.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The new state is shown at once and saved asynchronously without waiting for a result;
     * checkFavorited reads the stored state again on the next refresh.
     */
    public void toggleFavorite() {
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "Favorite");
        favorited=!favorited;
        if(favoriteImage!=null) {
            favoriteImage.setImageResource(favorited ? R.drawable.favorite_select : R.drawable.favorite);
        }
        EmojiDataLayer.getInstance().saveEmojiAsync(emojiItem,favorited);
    }

    public static enum eMySystemPackage {
        ALL, QQ, Facebook, Email, Message;

        /**
         * Returns a fresh array in declaration order on every call.
         */
        public static eMySystemPackage[] listAll() {
            return new eMySystemPackage[]{ALL, QQ, Facebook, Email, Message};
        }
    }


    /**
     * Pops this page off the back stack; any exception, including one from a null activity after
     * detach, is logged and not thrown.
     */
    public void goBack() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ex) {
            AppLog.errorWithThrowable(TAG, ex);
        }
    }


    /**
     * Builds a body such as "resid:<id>;hqurl:<url>;uid:<user>"; with no item the body is empty. A
     * failed send shows a toast.
     */
    public void reportProblem() {
        StringBuilder emailBody = new StringBuilder();

        if (emojiItem != null) {
            emailBody.append("resid:" + emojiItem.resId);
            emailBody.append(";hqurl:" + emojiItem.hqImageUrl);
            emailBody.append(";uid:" + EmojiDataLayer.getInstance().getCurrentUserId());
        }

        String content = emailBody.toString();
        DeviceUtils.sendEmail(getString(R.string.report_str), content, getContext(), new DeviceUtils.EmailFailureCallback() {
            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.email_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void saveImage() {
        // Nothing can be saved without an item and its view, so a failure toast is shown instead.
        if (emojiItem == null || gifView == null) {
            Toast.makeText(getActivity(), R.string.save_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "Save");
        Drawable gifDrawable = gifView.getDrawable();
        // Saves the drawable currently on screen, which is null while a load is pending.
        ShareManager.saveToAlbum(emojiItem, gifDrawable, getActivity());
    }

    public void adjustImageSize(final int intrinsicWidth, final int intrinsicHeight) {

        // Posted to the layout so the container's width and height are read on a later UI pass;
        // getContext() is checked there because the fragment may have detached by then.
        imageRelativeLayout.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) return;
                RelativeLayout.LayoutParams imageLayoutParams =
                        (RelativeLayout.LayoutParams) gifView.getLayoutParams();
                // A view without params gets new zero-size RelativeLayout params, which are
                // overwritten below.
                if (imageLayoutParams == null) {
                    imageLayoutParams = new RelativeLayout.LayoutParams(0, 0);
                }
                int containerWidth = imageRelativeLayout.getWidth();
                int containerHeight = imageRelativeLayout.getHeight();

                // The intrinsic size is converted from dp to pixels and passed with the container
                // size to BitmapUtils.shrinkToFit; the returned size is applied and the view is
                // centered.
                MySize calc = BitmapUtils.shrinkToFit(
                        new MySize(DeviceUtils.dpToPx(intrinsicWidth, getContext()), DeviceUtils.dpToPx(intrinsicHeight, getContext())),
                        containerWidth, containerHeight);
                imageLayoutParams.width = calc.width;
                imageLayoutParams.height = calc.height;
                imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                gifView.setLayoutParams(imageLayoutParams);
            }
        });
    }

    /**
     * Resets imageLoaded before reloading, so it stays false for the new item until that item's
     * load finishes.
     */
    public void setCurrentItem(MyEmojiItem nextItem) {
        imageLoaded = false;
        emojiItem = nextItem;
        refreshAll();
    }

    public void shareToWeibo() {
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "分享到微博");
        if (emojiItem != null && gifView != null) {
            // Checks that the target app's package is installed before sharing; without it, a
            // toast asks the user to install the app.
            if (DeviceUtils.isAppInstalled(getContext(), "com.sina.weibo")) {

                ShareManager.shareToWeibo(emojiItem, gifView.getDrawable(), getActivity(), null);

            } else {
                Toast.makeText(getContext(), "请安装新浪微博客户端分享", Toast.LENGTH_SHORT).show();
            }
        } else {
            AppLog.error(TAG, "shareToWechat: null emoji");
            return;
        }
    }

    /**
     * 分享到对应应用上去
     */
    public final void shareToSystem(eMySystemPackage pak) {
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "分享到系统");
        if (gifView != null) {
            ShareManager.shareToSystem(emojiItem, gifView.getDrawable(), getActivity(), "");
        }
        EmojiDataLayer.getInstance().recordEmojiUse(emojiItem, "System", "");
    }

    public void shareToMoments() {
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "分享到朋友圈");
        if (DeviceUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
            if (gifView != null) {
                ShareManager.shareToWechatMoments(emojiItem, gifView.getDrawable(), getActivity());
            }
        } else {
            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        EmojiDataLayer.getInstance().recordEmojiUse(emojiItem, "wechat_firend", "");
    }

    public void shareToWechat() {
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "分享到微信");
        // The limits use the values loadGifImage recorded; before a load finishes they are 0, so
        // both checks pass. For example, 1080x720 is refused because the width is over 1024, while
        // 1024x1024 passes.
        if (fileSizeMb > 5) {
            //判断文件大小
            String msg = "微信不支持分享的图片大于5MB。\n当前文件大小为" + fileSizeMb + "MB";
            DialogHelper.showInfoDialog(getActivity(), "文件大小受限", msg);
            return;
        } else {
            if (imageWidth > 1024 || imageHeight > 1024) {
                //判断长宽
                String msg = "微信不支持分享宽或高超过1024像素的图片。\n 当前文件宽*高为" + imageWidth + "*" + imageHeight;
                DialogHelper.showInfoDialog(getActivity(), "文件大小受限", msg);
                return;
            }
        }
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "分享到微信");
        if (DeviceUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
            if (gifView != null) {
                ShareManager.shareEmojiToWechat(emojiItem, gifView.getDrawable(), getActivity());
            }
        } else {
            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        EmojiDataLayer.getInstance().recordEmojiUse(emojiItem, "wechat", "");
    }

    public void shareToQQ() {
        AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), "分享到QQ");
        // Shares only when the target app's package is installed; otherwise a toast asks for it.
        if (DeviceUtils.isAppInstalled(getContext(), "com.tencent.mobileqq")) {
            ShareManager.shareToQq(emojiItem, gifView.getDrawable(), getActivity());
        } else {
            Toast.makeText(getContext(), "请安装腾讯QQ客户端分享", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Supplies the neighbors of the current item for swipes and arrow buttons; returning null
     * means there is none, which hides the matching button.
     */
    public static interface ItemNavigator {
        MyEmojiItem getPrevious(MyEmojiItem currentItem);

        MyEmojiItem getNext(MyEmojiItem currentItem);
    }

    /**
     * Creates a new banner helper on each view creation and attaches its ad to the adcontainer
     * view.
     */
    public void setupAd(View rootView) {
        FrameLayout adcontainer = rootView.findViewById(R.id.adcontainer);
        adManager = new BannerAdHelper();
        adManager.attachAdView(getActivity(), adcontainer);
    }

}
