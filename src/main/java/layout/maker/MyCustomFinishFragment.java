/*
 * Shows one finished emoji full screen with its animated image, share targets, favorite, save and
 * report actions, and a remove-watermark button. Static factories build the fragment and add it to
 * a back stack, either for an existing item or for a fresh DIY picture that is saved first.
 * onCreateView binds views and listeners, registers the event-bus callback and calls loadContent,
 * which refreshes swipe buttons, share list, image and favorite state for the current emojiItem.
 * switchToItem reruns loadContent for a neighbour supplied by the weakly held ItemNavigator. Image
 * and file sizes recorded when loading finishes gate the friend-share path, and what onCreateView
 * opens is released in onDetach.
 */
package layout.maker;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileUtils;

import receive.VipRepository;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageAboveTextButton;

import app.editor.ColorPickerAdapter;

import pl.droidsonroids.gif.GifImageView;

import app.share2.ShareUtils;
import app.ui.share.GestureTouchListener;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import emoji.share.EmojiActionListener;
import emoji.share.ShareManagerProvider;

public class MyCustomFinishFragment extends Fragment implements com.elrirel.ActivityResultListener
{
    /**
     * Weak reference to the most recent instance from newInstance, so a closed fragment is not
     * kept alive by it.
     */
    public static WeakReference<MyCustomFinishFragment> lastInstance;

    /**
     * Placement label; the factories replace a null or empty value with "unknown", and it is saved
     * across recreation.
     */
    public String mItemPlace;

    public ImageView favoriteImage;
    public RecyclerView shareView;
    public ColorPickerAdapter shareAdapter;
    public String imageUrl;
    public GifImageView gifImage;
    public DonutProgress progress;
    public MyEmojiItem emojiItem;
    public boolean favorited;
    public RelativeLayout favoriteLayout;
    public RelativeLayout saveLayout;
    public RelativeLayout reportLayout;
    /**
     * Intrinsic size and rounded file size of the last drawable that finished loading for the
     * current item, checked by shareToWechatFriend before sharing.
     */
    public int imageWidth;
    public int imageHeight;
    public float fileSizeMb;
    public RelativeLayout imageRelativeLayout;
    public RelativeLayout imageLayout;
    public Button swipeLeftButton;
    public Button swipeRightButton;
    public Button removeWatermarkButton;
    /**
     * Defaults to true; newDiyInstance clears it and showDetail sets it from its argument, both
     * before onCreateView reads it.
     */
    public boolean showWatermarkButton = true;
    public lifecycle.BannerAdHelper adManager;
    /**
     * Container used to add this fragment and also to open the VIP screen over it.
     */
    public int containerId;

    /**
     * Scope token opened in onCreateView, brought to front in onResume, and closed then cleared in
     * onDetach.
     */
    public Object gifHandle;
    /**
     * Request cancelled before a new load starts; cleared when a matching load finishes or fails.
     */
    public Object pendingRequest;

    // 设置是否加载完成图片
    public boolean gifLoaded = false;
    /**
     * Created with the fragment so the same instance registered in onCreateView can be
     * unregistered in onDetach.
     */
    public EventBus.EventCallback goodsUpdateListener = new GoodsUpdateListener(this);

    /**
     * Held weakly so the fragment does not keep its navigator alive. When it is null or collected,
     * no neighbours exist, both swipe buttons become invisible and swipes do nothing.
     */
    public WeakReference<ItemNavigator> navigatorRef;

    /**
     * Supplies the items on either side of the current one; returning null marks the end of the
     * sequence in that direction.
     */
    public interface ItemNavigator {
        MyEmojiItem getNext(MyEmojiItem current);
        MyEmojiItem getPrevious(MyEmojiItem current);
    }

    /**
     * 创建
     */
    public static MyCustomFinishFragment newInstance(MyEmojiItem emojiItem, String itemPlace) {
        MyCustomFinishFragment fragment;
        if (lastInstance != null) {
            fragment = lastInstance.get();
        }
        MyCustomFinishFragment f = new MyCustomFinishFragment();
        // Replaces the previous reference, so only the newest instance is tracked.
        lastInstance = new WeakReference<>(f);
        f.emojiItem = emojiItem;
        f.mItemPlace = itemPlace;
        if (f.mItemPlace == null || f.mItemPlace.length() < 1) {
            f.mItemPlace = "unknown";
        }
        // Catalogue items show their high-quality URL, while DIY items use the local file path
        // instead.
        f.imageUrl = emojiItem.hqImageUrl;
        return f;
    }

    public static MyCustomFinishFragment newDiyInstance(String originalPicPath, MyGifMaker.eGeneratePictureType templateType,
                                                        MySize imageSize, String itemPlace) {
        MyCustomFinishFragment f = new MyCustomFinishFragment();
        // The DIY item is stored in the data layer under the DIY category while the fragment is
        // built, so the save happens before any transaction commits.
        MyEmojiItem emojiItem = MyGifMakerFragment.createEmojiItem(originalPicPath, templateType, imageSize);
        EmojiDataLayer.getInstance().saveDiyEmoji(emojiItem, "DIY", "");
        // DIY results never show the remove-watermark button.
        f.showWatermarkButton = false;
        f.emojiItem = emojiItem;
        f.mItemPlace = itemPlace;
        f.imageUrl = originalPicPath;
        if (f.mItemPlace == null || f.mItemPlace.length() < 1) {
            f.mItemPlace = "unknown";
        }
        return f;
    }

    /**
     * Builds a DIY fragment, which saves the item, and adds it to containerId. The id is not
     * stored on the fragment here, so its field stays 0.
     */
    public static void show5(FragmentActivity activity, int containerId, String originalPicPath,
                             MyGifMaker.eGeneratePictureType templateType,
                             MySize imageSize, String place) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = MyCustomFinishFragment.newDiyInstance(originalPicPath, templateType, imageSize, place);
        FragmentTransaction transaction = fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.add(containerId, f).addToBackStack("itemdetail");
        // Allowing state loss means the commit does not throw after the activity has saved its
        // state; the addition may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public MyCustomFinishFragment() {
    }

    public static void showDetail(MyEmojiItem item, FragmentManager fm, int containerId, boolean withWaterMark) {
        // A null manager makes the call a no-op. The placement label is fixed for this path, and
        // watermark visibility and container come from the caller.
        if (fm != null) {
            Fragment f = MyCustomFinishFragment.newInstance(item, "模板制作");
            ((MyCustomFinishFragment)f).showWatermarkButton = withWaterMark;
            ((MyCustomFinishFragment)f).containerId = containerId;
            FragmentTransaction transaction = fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            transaction.add(containerId, f).addToBackStack("itemdetail");
            transaction.commitAllowingStateLoss();
        }
    }

    public List<ColorPickerAdapter.ColorItem> buildShareItems() {
        List<ColorPickerAdapter.ColorItem> colorItems = new ArrayList<>();
        // Outside the Play build three app-specific targets come first, so the list holds four
        // items there and one in the Play build.
        if (!MySetting.isGplayBuild()) {
            // 微信
            ColorPickerAdapter.ColorItem colorItem = new ColorPickerAdapter.ColorItem();
            colorItem.text = "微信";
            // The color field carries a drawable id; the select listener in setupShareList
            // compares that id to choose the share path.
            colorItem.color = R.drawable.weixin_large;
            colorItems.add(colorItem);

            // 微信朋友圈
            colorItem = new ColorPickerAdapter.ColorItem();
            colorItem.text = "朋友圈";
            colorItem.color = R.drawable.weixinpengyou_large;
            colorItems.add(colorItem);

            // qq
            colorItem = new ColorPickerAdapter.ColorItem();
            colorItem.text = "QQ";
            colorItem.color = R.drawable.qq_large;
            colorItems.add(colorItem);
        }
        // The generic entry is always last and falls into the else branch of the select listener.
        ColorPickerAdapter.ColorItem colorItem2 = new ColorPickerAdapter.ColorItem();
        colorItem2.text = "更多";
        colorItem2.color = R.drawable.shareapp;
        colorItems.add(colorItem2);

        return colorItems;
    }

    public void setupShareList() {
        shareView.setHasFixedSize(true);
        LinearLayoutManager shareLayoutManager = new LinearLayoutManager(getContext());
        shareLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        List<ColorPickerAdapter.ColorItem> colorItems = buildShareItems();
        shareView.setLayoutManager(shareLayoutManager);
        // A new adapter is built on every loadContent call, so each item switch replaces the
        // previous adapter and listener.
        shareAdapter = new ColorPickerAdapter(getContext(), 60);
        shareAdapter.setItems(colorItems);
        shareAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(MyImageAboveTextButton aboveTextButton) {
                // Dispatch is by image resource id. Any id not matched here, including the generic
                // entry, shares through the system with ALL.
                if (aboveTextButton.imageResId == R.drawable.weixin_large ||
                        aboveTextButton.imageResId == R.drawable.sinawb_large ||
                        aboveTextButton.imageResId == R.drawable.qq_large) {
                    if (aboveTextButton.imageResId == R.drawable.weixin_large) {
                        shareToWechatFriend();
                    } else if (aboveTextButton.imageResId == R.drawable.sinawb_large) {
                        shareToSinaWeibo();
                    } else if (aboveTextButton.imageResId == R.drawable.qq_large) {
                        shareToQq();
                    }
                } else if (aboveTextButton.imageResId == R.drawable.weixinpengyou_large) {
                    shareToWechatMoments();
                } else {
                    shareToSystem(eMySystemPackage.ALL);
                }
            }
        });
        shareView.setAdapter(shareAdapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_customfinish, container, false);
        imageLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayout);

        // Registered on each view creation and unregistered in onDetach.
        EventBus.register("GoodsUpdated", goodsUpdateListener);

        initAd(rootView);
        gifHandle = pl.droidsonroids.gif.FrameDecoderDrawable.openScope();
        removeWatermarkButton = (Button)rootView.findViewById(R.id.removewatermark);
        // Hidden when the factory disabled it, in the Play build, or when the user already has a
        // membership. Only the remaining case makes it visible and clickable.
        if (!this.showWatermarkButton || MySetting.isGplayBuild()) {
            removeWatermarkButton.setVisibility(View.GONE);
        }
        else {
            if (VipRepository.hasMembership()) {
                removeWatermarkButton.setVisibility(View.GONE);
            }
            else {
                removeWatermarkButton.setVisibility(View.VISIBLE);
                removeWatermarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        app.receive.BuyVipFragment.showVip(getActivity().getSupportFragmentManager(), containerId);
                    }
                });
            }
        }
        // Only emojiItem and the placement come back from the bundle. Other factory-set fields
        // revert to their defaults when the system recreates the fragment through the no-argument
        // constructor.
        if (savedInstanceState != null) {
            emojiItem = new Gson().fromJson(savedInstanceState.getString("emojiItem"), MyEmojiItem.class);
            mItemPlace = savedInstanceState.getString("itemPlace");
        }
        gifImage = (GifImageView) rootView.findViewById(R.id.gifviewsssssssssssssss);
        LinearLayout shareLayout = (LinearLayout) rootView.findViewById(R.id.shareLayout);
        shareLayout.setBackgroundColor(getContext().getResources().getColor(R.color.imageview_item_Bg));
        shareView = (RecyclerView) rootView.findViewById(R.id.shareView);
        shareView.setBackgroundColor(getContext().getResources().getColor(R.color.imageview_item_Bg));
        progress = (DonutProgress) rootView.findViewById(R.id.progress);
        imageRelativeLayout = (RelativeLayout)rootView.findViewById(R.id.imageRelativeLayout);
        // Swipe right goes to the previous item and swipe left to the next, matching the two
        // buttons. A single tap pops the back stack, and vertical swipes are ignored.
        imageRelativeLayout.setOnTouchListener(new GestureTouchListener(getActivity()) {
            @Override
            public void onSwipeRight() {
                MyEmojiItem previous = getPreviousItem();
                if (previous != null) {
                    switchToItem(previous);
                }
            }

            @Override
            public void onSwipeLeft() {
                MyEmojiItem next = getNextItem();
                if (next != null) {
                    switchToItem(next);
                }
            }

            @Override
            public void onSwipeUp() {
            }

            @Override
            public void onSwipeDown() {
            }

            @Override
            public boolean onSingleTap(MotionEvent e) {
                goBack();
                return true;
            }
        });
        this.swipeLeftButton = (Button) rootView.findViewById(R.id.swipeLeftButton);
        swipeLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEmojiItem previous = getPreviousItem();
                if (previous != null) {
                    switchToItem(previous);
                }
            }
        });

        this.swipeRightButton = (Button) rootView.findViewById(R.id.swiperightbutton);
        swipeRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEmojiItem next = getNextItem();
                if (next != null) {
                    switchToItem(next);
                }
            }
        });

        // All views that loadContent writes to, such as the swipe buttons, share list and image
        // view, must be bound before it runs.
        bindActionButtons(rootView);

        loadContent();

        return rootView;
    }

    public void bindActionButtons(View rootView) {
        // 收藏
        favoriteLayout = (RelativeLayout)rootView.findViewById(R.id.favorite);
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        // The favorite and report actions are hidden for one specific app name; a null name keeps
        // them visible.
        if ((MySetting.getAppName() != null && MySetting.getAppName().equals("selvilio"))) {
            favoriteLayout.setVisibility(View.GONE);
        }

        favoriteImage = (ImageView) favoriteLayout.findViewById(R.id.fav_image);
        // In the Play build only the icon is hidden; the layout still responds to clicks.
        if (MySetting.isGplayBuild()) {
            favoriteImage.setVisibility(View.GONE);
        }

        // 保存
        saveLayout = (RelativeLayout)rootView.findViewById(R.id.save);
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEmoji();
            }
        });

        // 举报
        reportLayout = (RelativeLayout)rootView.findViewById(R.id.report);
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEmoji();
            }
        });
        if ((MySetting.getAppName() != null && MySetting.getAppName().equals("selvilio"))) {
            reportLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs swipe buttons, share list, subclass hook, image load and favorite lookup in that order,
     * and reruns in full on every item switch.
     */
    public void loadContent() {
        updateSwipeButtons();
        setupShareList();
        onContentReady();
        loadGifImage();
        checkFavoriteState();
    }

    /**
     * Empty hook called after the share list is built and before the image load starts.
     */
    public void onContentReady() {
    }

    /**
     * 检测当前emoji是否为收藏
     */
    public void checkFavoriteState() {
        // The lookup runs only when isSnapemoji is true; otherwise favorited keeps whatever value
        // it already had.
        if (MySetting.isSnapemoji()) {
            EmojiDataLayer.getInstance().getFavoriteEmojis(new EmojiDataLayer.ResultListener<List<MyEmojiItem>>() {
                @Override
                public void onFinish(List<MyEmojiItem> data, int type) {
                    // Reset first so a result without a match leaves the item unfavorited; entries
                    // with a null resId never match.
                    favorited = false;
                    if (data != null && data.size() > 0) {
                        for (MyEmojiItem item : data) {
                            if (item.resId != null && item.resId.equals(getEmojiItem(MyCustomFinishFragment.this).resId)) {
                                favorited = true;
                                break;
                            }
                        }
                        if (favoriteImage != null) {
                            favoriteImage.setImageResource(favorited ? R.drawable.favorite_select : R.drawable.favorite);
                        }
                    }
                    else {
                        // A null or empty list shows the unselected icon.
                        if (favoriteImage != null) {
                            favoriteImage.setImageResource(R.drawable.favorite);
                        }
                    }
                }

                @Override
                public void onProgress(String url, long downloaded, long totalBytes, int type) {
                }

                @Override
                public void onFailed(HttpManage.eTYNetworkStatus status, Exception exp, int type) {
                }
            });
        }
    }

    public void updateSwipeButtons() {
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift
        // between items.
        if (getPreviousItem() == null) {
            swipeLeftButton.setVisibility(View.INVISIBLE);
        }
        else {
            swipeLeftButton.setVisibility(View.VISIBLE);
        }
        if (getNextItem() == null) {
            swipeRightButton.setVisibility(View.INVISIBLE);
        }
        else {
            swipeRightButton.setVisibility(View.VISIBLE);
        }
    }
    
    public MyEmojiItem getNextItem() {
        // Both lookups pass the current emojiItem and return null when there is no navigator.
        ItemNavigator navigator = navigatorRef != null ? navigatorRef.get() : null;
        return navigator != null ? navigator.getNext(emojiItem) : null;
    }
    
    public MyEmojiItem getPreviousItem() {
        ItemNavigator navigator = navigatorRef != null ? navigatorRef.get() : null;
        return navigator != null ? navigator.getPrevious(emojiItem) : null;
    }

    public void switchToItem(MyEmojiItem emojiItem) {
        // Cleared before reloading so the flag reflects only the new item's image.
        gifLoaded = false;
        this.emojiItem = emojiItem;
        loadContent();
    }

    public void shareToWechatMoments() {
        EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
        // The installed check decides between handing over the current drawable and showing a
        // toast; the use is recorded either way.
        boolean b = DeviceUtils.isAppInstalled(getContext(), "com.tencent.mm");
        if (b) {
            if (gifImage != null) {
                shareManage.onShareFromActivity(emojiItem, gifImage.getDrawable(), getActivity());
            }
        }
        else {
            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        EmojiDataLayer.getInstance().recordEmojiUse(emojiItem, "wechat_firend", "");
    }

    public void shareToWechatFriend() {
        // The limit uses the rounded size. For example, 5,767,168 bytes gives 5.50 and stops here
        // with a dialog, while exactly 5.00 passes.
        if (fileSizeMb > 5.0) {
            String message = "微信不支持分享的图片大于5MB。\n当前文件大小为"+fileSizeMb+"MB";
            app.dialog.DialogHelper.showInfoDialog(getActivity(), "文件大小受限", message);
            return;
        }
        // Either side over 1024 pixels blocks the share. For example, 1200 by 800 shows a dialog
        // quoting both values.
        if (imageWidth > 1024 || imageHeight > 1024) {
            String message = "微信不支持分享宽或高超过1024像素的图片。\n "+"当前文件宽*高为"+imageWidth+"*"+imageHeight;
            app.dialog.DialogHelper.showInfoDialog(getActivity(), "文件大小受限", message);
            return;
        }
        EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
        boolean b = DeviceUtils.isAppInstalled(getContext(), "com.tencent.mm");
        if (b) {
            if (gifImage != null) {
                // With the app installed, the drawable is passed to the share manager's onDelete;
                // a null image view skips it.
                shareManage.onDelete(emojiItem, gifImage.getDrawable(), getActivity());
            }
        }
        else {
            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        EmojiDataLayer.getInstance().recordEmojiUse(emojiItem, "wechat", "");
    }

    public void shareToSinaWeibo() {
        if (emojiItem == null || gifImage == null) {
            AppLog.error("ItemDetailFragment", "shareToWechat: null emoji");
            return;
        }
    }

    public void shareToQq() {
        EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
        // No use is recorded for this target, unlike the other share paths.
        boolean b = DeviceUtils.isAppInstalled(getContext(), "com.tencent.mobileqq");
        if (b) {
            shareManage.onSend(emojiItem, gifImage.getDrawable(), getActivity());
        }
        else {
            Toast.makeText(getContext(), "请安装腾讯QQ客户端分享", Toast.LENGTH_SHORT).show();
        }
    }

    public enum eMySystemPackage {
        ALL, QQ, Facebook, Email, Message;
        /**
         * Returns a fresh array on each call, in declaration order.
         */
        public static eMySystemPackage[] allValues() {
            return new eMySystemPackage[]{ALL, QQ, Facebook, Email, Message};
        }
    }

    /**
     * Returns the instance's current item; the favorite lookup callback reads it through this
     * accessor.
     */
    public static MyEmojiItem getEmojiItem(MyCustomFinishFragment instance) {
        return instance.emojiItem;
    }

    public static void shareToSystemPackage(MyCustomFinishFragment instance, eMySystemPackage eMySystemPackage) {
        instance.shareToSystem(eMySystemPackage);
    }

    public void openVideo(String fileName) {
        // Empty names and unreadable files return without sharing.
        if(TextUtils.isEmpty(fileName)||!FileUtils.isReadableFile(fileName))
        {
            return;
        }
        ShareUtils.shareFile(getContext(),new File(fileName),"video/*","");
    }

    public final void shareToSystem(eMySystemPackage eMySystemPackage) {
        // The Play build shares the item's file through the system as a video; other builds go
        // through the share manager and record the use as System.
        if (MySetting.isGplayBuild()) {
            if (emojiItem != null) {
                // A null item or a null URL skips sharing entirely.
                String videoImageUrl = MySetting.getInstance().getImageUrl(emojiItem);
                if (videoImageUrl != null) {
                    openVideo(videoImageUrl);
                }
            }
        }
        else {
            EmojiActionListener shareManage = ((ShareManagerProvider) AppBootstrap.getApplication()).provideShareManage();
            if (gifImage != null) {
                shareManage.onFilter(MyCustomFinishFragment.this.emojiItem, gifImage.getDrawable(), getActivity(), "");
            }
            EmojiDataLayer.getInstance().recordEmojiUse(MyCustomFinishFragment.this.emojiItem, "System", "");
        }
    }

    public void reportEmoji()
    {
        StringBuilder reportInfo = new StringBuilder();
        // Without an item the report body is empty, but the email is still composed.
        if(emojiItem!=null)
        {
            reportInfo.append("resid:"+emojiItem.resId);
            reportInfo.append(";hqurl:"+emojiItem.hqImageUrl);
            reportInfo.append(";uid:"+ EmojiDataLayer.getInstance().getCurrentUserId());
        }
        // The recipient comes from a string resource; a failed send shows a toast.
        String receive = getString(R.string.report_str);
        DeviceUtils.sendEmail(receive, reportInfo.toString(), getContext(),new DeviceUtils.EmailCallback(){
            @Override
            public void onFailed() {
                Toast.makeText(getContext(),R.string.email_fail,Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 保存表情
    public void saveEmoji()
    {
        // Both the item and the image view are required; otherwise a save-failed toast is shown.
        if (emojiItem != null && gifImage != null) {
            EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
            shareManage.onSave(emojiItem, gifImage.getDrawable(), getActivity());
        }
        else {
            Toast.makeText(getActivity(),R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    // 缓存数据的
    public void loadGifImage()
    {
        try {
            // An earlier request is cancelled first, so two loads do not compete for the same
            // view.
            if (pendingRequest != null) {
                EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
                pendingRequest = null;
            }
            String url = MySetting.getInstance().getImageUrl(emojiItem);
            // A null or empty URL only logs an error.
            if (url != null && url.length() >= 1) {
                // The progress ring appears only for uncached images; cached ones load without it.
                if (!MyImageManage.getInstance().isCached(url)) {
                    progress.setVisibility(View.VISIBLE);
                    progress.bringToFront();
                }
                // Cleared so the previous item's frame is not shown while the new one loads.
                gifImage.setImageDrawable(null);
                MyImageManage.getInstance().loadImageWithListener(url, com.elrirel.utils.CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                    @Override
                    public void onFinish(String srcPath, String url, Drawable drawable) {
                        String imageKey = MySetting.getInstance().getImageUrl(emojiItem);
                        // Results are matched against the current item's URL. A late result for an
                        // item already switched away from is released instead of displayed.
                        if (srcPath.equals(imageKey)) {
                            gifLoaded = true;
                            if (drawable instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
                                pl.droidsonroids.gif.FrameDecoderDrawable gifDrawable = (pl.droidsonroids.gif.FrameDecoderDrawable) drawable;
                                gifDrawable.ignoreVisibility = true;
                            }
                            gifImage.setImageDrawable(drawable);
                            progress.setVisibility(View.GONE);
                            pendingRequest = null;
                            //本地资源获取宽高
                            imageWidth = drawable.getIntrinsicWidth();
                            imageHeight = drawable.getIntrinsicHeight();
                            long fileSize = FileUtils.getFileSizeBytes(url);
                            // Converts bytes to megabytes at 1,048,576 bytes each, then rounds
                            // half-up to two decimals. For example, 3,000,000 bytes gives about
                            // 2.861 and is stored as 2.86.
                            fileSizeMb = (float)fileSize/1048576;
                            BigDecimal bigDecimal = new BigDecimal(fileSizeMb);
                            fileSizeMb = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                            resizeImage(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        } else {
                            pl.droidsonroids.gif.FrameDecoderDrawable.releaseDrawable(drawable);
                        }
                    }

                    @Override
                    public void onProgress(String url, float perent) {
                        String imageKey = MySetting.getInstance().getImageUrl(emojiItem);
                        if (url.equals(imageKey)) {
                            // The fraction becomes a truncated whole percent, so 0.375 shows 37.
                            progress.setProgress((int) (perent * 100));
                        }
                    }

                    @Override
                    public void onFailed(String url, Exception exp, Drawable defaultDrawable) {
                        String imageKey = MySetting.getInstance().getImageUrl(emojiItem);
                        // Failures for an earlier item are ignored; for the current one, the
                        // default drawable replaces the progress ring.
                        if (url.equals(imageKey)) {
                            gifLoaded = false;
                            pendingRequest = null;
                            progress.setVisibility(View.GONE);
                            gifImage.setImageDrawable(defaultDrawable);
                        }
                    }
                });
            }
            else {
                AppLog.error("ItemDetailFragment", "initGifImage: null url");
            }
        }catch (Exception e)
        {
            // Any exception while starting the load is printed and swallowed, and the view stays
            // as it was.
            e.printStackTrace();
        }
    }

    public void resizeImage(int width, int height) {
        // Posted so the container has been laid out and reports real width and height before
        // sizing.
        imageRelativeLayout.post(new Runnable() {
            @Override
            public void run() {
                // Skips the work when the fragment is no longer attached by the time the post
                // runs.
                if (getContext() == null) {
                    return;
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)gifImage.getLayoutParams();
                if (layoutParams == null) layoutParams = new RelativeLayout.LayoutParams(0, 0);

                int containerWidth = imageRelativeLayout.getWidth();
                int containerHeight = imageRelativeLayout.getHeight();
                // Converts the intrinsic size with DeviceUtils2.toPixels and passes it with the
                // container bounds to BitmapUtils.shrinkToFit. The result becomes the image view's
                // size, centred in its parent.
                MySize size = new MySize(DeviceUtils2.toPixels(width, getContext()), DeviceUtils2.toPixels(height, getContext()));
                size = BitmapUtils.shrinkToFit(size, containerWidth, containerHeight);
                layoutParams.width = size.width;
                layoutParams.height = size.height;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                gifImage.setLayoutParams(layoutParams);
            }
        });
    }

    public void initAd(View rootView) {
        FrameLayout layout = rootView.findViewById(R.id.adcontainer);
        adManager = new lifecycle.BannerAdHelper();
        adManager.attachAdView(getActivity(), layout);
    }

    public void toggleFavorite()
    {
        // Flips the flag locally first, updates the icon, then persists the new state
        // asynchronously.
        favorited = !favorited;
        if (favoriteImage != null) {
            favoriteImage.setImageResource(favorited ? R.drawable.favorite_select : R.drawable.favorite);
        }
        EmojiDataLayer.getInstance().saveEmojiAsync(emojiItem, favorited);
    }

    public void goBack() {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // Pops immediately; any exception, including one from a missing activity, is logged
            // rather than thrown.
            fm.popBackStackImmediate();
        } catch(Exception e) {
            AppLog.errorWithThrowable("ItemDetailFragment", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the item as JSON, which onCreateView reads back with Gson.
        outState.putString("emojiItem", new Gson().toJson(emojiItem));
        outState.putString("itemPlace", mItemPlace);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration and gif scope from onCreateView, then deletes shared media and
        // clears the full-screen flag.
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

    @Override
    public void onResume() {
        super.onResume();
        // Brings this fragment's gif scope to the front each time it resumes.
        pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(gifHandle);
    }
}
