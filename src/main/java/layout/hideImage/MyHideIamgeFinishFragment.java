/*
 * A fragment that shows the finished image for one emoji item under a row of share buttons, a
 * banner ad and a cancel button. showInContainer builds it through newInstance, adds it with a
 * back-stack entry and shows a toast. onCreateView restores saved state, binds the views and then
 * runs setupContent, which fills the share row and starts an asynchronous image load. The load
 * callbacks check the item's current URL before touching resultImage. Share clicks hand the
 * displayed drawable to the application's share manager and record the use in EmojiDataLayer.
 * Detaching deletes the shared media through MySetting.
 */
package layout.hideImage;

import emoji.share.EmojiActionListener;
import emoji.share.ShareManagerProvider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.ColorPickerAdapter;
import app.lorrelin.MySetting;

import com.google.gson.Gson;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.DeviceUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageAboveTextButton;

import lifecycle.BannerAdHelper;

import pl.droidsonroids.gif.FrameDecoderDrawable;

public class MyHideIamgeFinishFragment extends Fragment {
    /**
     * Points at the most recent fragment built by newInstance and is replaced on every call; being
     * weak, it does not keep a removed fragment alive.
     */
    public static WeakReference<MyHideIamgeFinishFragment> instance;

    public boolean imageLoaded = false;
    /**
     * Cancelled through EmojiDataLayer and cleared at the start of loadImage, and cleared again
     * when the current item's load finishes or fails.
     */
    public Object pendingTask;

    public MyEmojiItem emojiItem;
    public String itemPlace;
    public RecyclerView shareView;
    public ColorPickerAdapter adapter;
    public ImageView resultImage;
    public RelativeLayout imageLayout;
    /**
     * Its parity picks the image background on each tap: even gives black and odd gives white.
     */
    public int clickCount;
    /**
     * Set only by newInstance, so it is null after the fragment is recreated until the cancel
     * button fills it from getActivity.
     */
    public AppCompatActivity activity;
    public BannerAdHelper adManager;

    /**
     * Fields are assigned directly rather than through an arguments Bundle, so only emojiItem and
     * itemPlace survive recreation, by way of onSaveInstanceState. A null or empty place is stored
     * as "unknown".
     */
    public static MyHideIamgeFinishFragment newInstance(AppCompatActivity activity,MyEmojiItem item, String place) {
        if (instance != null){
            MyHideIamgeFinishFragment hideInstance = instance.get();
        }
        MyHideIamgeFinishFragment fragment = new MyHideIamgeFinishFragment();
        instance = new WeakReference<>(fragment);

        fragment.emojiItem = item;
        fragment.itemPlace = place;
        fragment.activity = activity;

        if (place == null || place.length() < 1) {
            fragment.itemPlace = "unknown";
        }
        return fragment;
    }

    public static void showInContainer(AppCompatActivity activity, int containerViewId, MyEmojiItem item, String itemPlace) {
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            MyHideIamgeFinishFragment fragment = newInstance(activity, item, itemPlace);
            // Appending the current time gives each call its own tag and back-stack name, so
            // showing the screen twice pushes two separate entries.
            String tag = "HideIamgeFinish" + System.currentTimeMillis();
            // Entering slides in from the right while the old content leaves to the left, and a
            // pop plays the platform's reverse slides. The back-stack entry lets popBackStack or
            // the back key remove the fragment.
            FragmentTransaction transaction = fm.beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, android.R.anim.slide_in_left, android.R.anim.slide_out_right).add(containerViewId, fragment, tag).addToBackStack(tag);
            transaction.commit();
            // commit is asynchronous, so this toast may appear before the fragment's view exists;
            // its offset is 190 dp above the bottom, converted to pixels.
            Toast toast = Toast.makeText(activity, R.string.save_success, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, DeviceUtils2.toPixels(190,activity));
            toast.show();
        }
    }


    public enum eMySystemPackage {
        ALL,//所有
        QQ,
        Facebook,
        Email,//邮件
        Message;//信息

        public static eMySystemPackage[] allPackages() {
            eMySystemPackage[] packages = {ALL, QQ, Facebook, Email, Message};
            return packages;
        }
    }


    private void shareSystemFromFragment(eMySystemPackage systemPackage) {
        shareToSystem(systemPackage);
    }

    private MyEmojiItem getEmojiItem() {
        return emojiItem;
    }

    private int getClickCount() {
        return clickCount;
    }

    /**
     * Post-increment returns the count from before the increase, and the caller ignores that
     * value.
     */
    private int incrementClickCount() {
        return clickCount++;
    }

    /**
     * Builds a single entry whose color field carries a drawable resource id rather than a color
     * value, with empty text.
     */
    public List<ColorPickerAdapter.ColorItem> buildShareItems() {
        List<ColorPickerAdapter.ColorItem> colors = new ArrayList<ColorPickerAdapter.ColorItem>();
        ColorPickerAdapter.ColorItem item = new ColorPickerAdapter.ColorItem();
        item.text = "";
        item.color = R.drawable.qq_large;
        colors.add(item);
        return colors;
    }


    /**
     * Both setupShareView and loadImage dereference views bound in onCreateView, so this must run
     * only after those assignments.
     */
    public void setupContent() {
        setupShareView();
        onImageReady();
        loadImage();
    }

    public void onImageReady() {

    }

    /**
     * Any earlier request is cancelled first. An empty or null URL logs and returns without
     * clearing the current image; otherwise the image is blanked before the new load starts. Any
     * exception thrown here is printed and swallowed.
     */
    public void loadImage() {
        try {
            if (pendingTask != null) {
                EmojiDataLayer.getInstance().cancelRequest(pendingTask);
                pendingTask = null;
            }
            final String imageUrl = MySetting.getInstance().getImageUrl(getEmojiItem());
            if (null == imageUrl || imageUrl.length() < 1) {
                Log.e("ItemDetailFragment", "initGifImage: null url");
                return;
            }
            MyImageManage.getInstance().isCached(imageUrl);
            resultImage.setImageDrawable(null);
            // Each callback compares its URI with the URL for the current item, so a result that
            // arrives after the item changed is ignored; on finish such a stray drawable is passed
            // to FrameDecoderDrawable.releaseDrawable instead of being shown.
            MyImageManage.getInstance().loadImageWithListener(imageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
                @Override
                public void onProgress(String uri, float progress) {
                    if (uri.equals(MySetting.getInstance().getImageUrl(getEmojiItem()))) {

                    }
                }

                @Override
                public void onFailed(String uri, Exception e, Drawable tmpDrawable) {
                    if (uri.equals(MySetting.getInstance().getImageUrl(getEmojiItem()))) {
                        // On failure for the current item, the placeholder drawable supplied by
                        // the loader is shown in place of the image.
                        imageLoaded = false;
                        pendingTask = null;
                        resultImage.setImageDrawable(tmpDrawable);
                    }
                }

                @Override
                public void onFinish(String uri, String bitmapUri, Drawable drawable) {
                    if (uri.equals(MySetting.getInstance().getImageUrl(getEmojiItem()))) {
                        imageLoaded = true;
                        if (drawable instanceof FrameDecoderDrawable) {
                            FrameDecoderDrawable gifDrawable = (FrameDecoderDrawable) drawable;
                            gifDrawable.ignoreVisibility = true;
                        }
                        resultImage.setImageDrawable(drawable);
                        pendingTask = null;
                    } else {
                        FrameDecoderDrawable.releaseDrawable(drawable);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the buttons out in a horizontal row and routes each click by the button's imageResId.
     */
    public void setupShareView() {
        shareView.setHasFixedSize(true); // 设置固定大小
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        List<ColorPickerAdapter.ColorItem> colors = buildShareItems();
        shareView.setLayoutManager(linearLayoutManager);
        adapter = new ColorPickerAdapter(getContext(), 60);
        adapter.setItems(colors);
        adapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(MyImageAboveTextButton button) {
                // Three ids are grouped under one check and each inner branch returns, so at most
                // one share action runs per click; ids outside that group and the separate friends
                // id fall through to the system share with ALL.
                if (button.imageResId == R.drawable.weixin_large || button.imageResId == R.drawable.sinawb_large || button.imageResId == R.drawable.qq_large) {
                    if (button.imageResId == R.drawable.weixin_large) {
                        shareWechat();
                        return;
                    }
                    if (button.imageResId == R.drawable.sinawb_large) {
                        shareSina();
                        return;
                    }
                    if (button.imageResId == R.drawable.qq_large) {
                        shareToQq();
                        return;
                    }
                } else if (button.imageResId == R.drawable.weixinpengyou_large) {
                    shareWechatFriends();
                } else {
                    shareSystemFromFragment(eMySystemPackage.ALL);
                }
            }
        });
        shareView.setAdapter(adapter);
    }

    /**
     * The application object is cast to ShareManagerProvider, which throws if it does not
     * implement that interface. The drawable is passed only when the package is installed and
     * resultImage is bound; otherwise a toast is shown. Usage is recorded with key "wechat_firend"
     * in both cases.
     */
    public void shareWechatFriends() {
        EmojiActionListener actionListener = ((ShareManagerProvider) AppBootstrap.getApplication()).provideShareManage();
        if (DeviceUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
            if (null != resultImage) {
                actionListener.onShareFromActivity(getEmojiItem(), resultImage.getDrawable(), getActivity());
            }
        } else {
            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        EmojiDataLayer.getInstance().recordEmojiUse(getEmojiItem(), "wechat_firend", "");
    }

    /**
     * Follows the same checks as shareWechatFriends but hands the drawable to the listener's
     * onDelete and records usage under "wechat".
     */
    public void shareWechat() {
        EmojiActionListener actionListener = ((ShareManagerProvider) AppBootstrap.getApplication()).provideShareManage();
        if (DeviceUtils.isAppInstalled(getContext(), "com.tencent.mm")) {
            if (null != resultImage) {
                actionListener.onDelete(getEmojiItem(), resultImage.getDrawable(), getActivity());
            }
        } else {
            Toast.makeText(getContext(), "请安装微信客户端", Toast.LENGTH_SHORT).show();
        }
        EmojiDataLayer.getInstance().recordEmojiUse(getEmojiItem(), "wechat", "");
    }

    public void shareSina() {

    }

    /**
     * Passes the current drawable to onFilter with an empty string whenever resultImage is bound,
     * then records "System" usage either way.
     */
    public final void shareToSystem(eMySystemPackage myPackage) {
        EmojiActionListener actionListener = ((ShareManagerProvider) AppBootstrap.getApplication()).provideShareManage();
        if (null != resultImage) {
            actionListener.onFilter(getEmojiItem(), resultImage.getDrawable(), getActivity(), "");
        }
        EmojiDataLayer.getInstance().recordEmojiUse(getEmojiItem(), "System", "");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hideimage_finish, container, false);
        // On recreation the item is restored from the JSON written in onSaveInstanceState, and the
        // place from its plain string; the activity field is not restored here, so the cancel
        // button falls back to the host activity.
        if (savedInstanceState != null) {
            Gson gson = new Gson();
            emojiItem = gson.fromJson(savedInstanceState.getString("emojiItem"), MyEmojiItem.class);
            itemPlace = savedInstanceState.getString("itemPlace");
        }
        imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
        initAd(view);

        ImageButton cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the activity field lazily from the host before popping the fragment's
                // back-stack entry.
                if (activity == null && getActivity() instanceof AppCompatActivity) {
                    activity = (AppCompatActivity) getActivity();
                }
                if (activity != null) {
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
        });
        resultImage = (ImageView) view.findViewById(R.id.result_image);
        shareView = (RecyclerView) view.findViewById(R.id.shareView);

        // 点击图片时在黑白背景之间切换
        resultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a drawable is shown. The first counted tap sets black
                // (count 0) and the second sets white (count 1).
                if (resultImage.getDrawable() != null) {
                    resultImage.setBackgroundColor(getClickCount() % 2 == 0 ? Color.BLACK : Color.WHITE);
                    incrementClickCount();
                }
            }
        });

        // Must stay after resultImage and shareView are assigned.
        setupContent();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs once the fragment leaves its host, including after a back-stack pop.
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
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The item is stored as a Gson JSON string that onCreateView parses back into MyEmojiItem.
        Gson gson = new Gson();
        outState.putString("emojiItem", gson.toJson(emojiItem));
        outState.putString("itemPlace", itemPlace);
    }

    public void shareToQq() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // A null launch intent means no launchable package; a failed start is logged. Both cases
        // fall through to the toast. A null context, meaning the fragment is detached, returns
        // silently.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
        if (launchIntent != null) {
            try {
                startActivity(launchIntent);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.w("ItemDetailFragment", "Unable to open QQ", e);
            }
        }
        Toast.makeText(context, "无法打开腾讯QQ，请确认已安装可用的QQ客户端", Toast.LENGTH_SHORT).show();
    }

    /**
     * Called before the other views are bound; it attaches the banner into the adcontainer frame
     * using the host activity.
     */
    public void initAd(View view) {
        adManager = new BannerAdHelper();
        adManager.attachAdView(getActivity(), (FrameLayout) view.findViewById(R.id.adcontainer));
    }

}
