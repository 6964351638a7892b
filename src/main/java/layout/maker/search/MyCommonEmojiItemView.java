/*
 * Renders one emoji entry in a list as a tappable animated image with a progress ring, up to two
 * tag chips, a like button and three share buttons. Nothing is inflated at construction: the first
 * setmEmoji call, through initView, inflates the layout and wires every listener, and later calls
 * reuse those views. reloadImage and loadImage share one CancelFlag and one progress view, so
 * starting either cancels whatever load was in flight. Callbacks drop results for URLs that are no
 * longer current. Taps either retry loading, broadcast the image URL for the current pageType,
 * open the GIF maker, or push a detail fragment into fragmentContainerId.
 */
package layout.maker.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyTag;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import analytics.TemplateExposureTracker;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

import app.ui.share.ItemDetailFragment;

import emoji.share.ShareManagerProvider;

import tags.EmojiTag;
import tags.TagClickListener;

import layout.maker.MyGifMakerFragment;

import me.kaede.tagview.TagView;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.FeatureCheck;

import layout.maker.MyCustomFinishFragment.ItemNavigator;
import emojilist.EmojiItemView;

/**
 * A list-item view that rebuilds its content each time setmEmoji gives it a new item, so one
 * instance can be recycled across rows.
 */
public class MyCommonEmojiItemView extends RelativeLayout implements EmojiItemView {

    protected GifImageView gifView;
    protected ImageView playIcon;
    protected TextView playValue;
    protected ImageButton deleteButton;
    /**
     * The source last passed to setmEmoji. It is checked against "DIY" and the "tab_me" prefix to
     * pick click actions and to choose which parts of the item stay visible.
     */
    protected String source;
    protected boolean deleteVisible = false;
    protected FrameLayout tagListPlaceHolder;
    protected MyEmojiItem emoji;
    /**
     * Lines of text used for the DIY caption and handed to the GIF maker. setEmojiHotExpress
     * refills this list in place, while openGifMaker may replace it entirely.
     */
    private ArrayList<String> emojiHotExpress = new ArrayList<>();
    /**
     * The URL the most recent reloadImage call asked for. Load callbacks compare against it so
     * that a late result from an earlier request is not shown.
     */
    private String currentUrl;
    private String pageType;
    private MyEmojiItem sourceItem;
    private int fragmentContainerId = R.id.fragment_container;
    /**
     * Held weakly, so get() returns null once the navigator has been collected. The detail
     * fragments then receive null as their provider.
     */
    private WeakReference<ItemNavigator> itemEnumerator;
    int mode;
    private boolean inflated = false;
    /**
     * Cancel handle for the load in flight. Both reloadImage and loadImage cancel it and swap in a
     * fresh flag before they start a new request.
     */
    private CancelFlag loadTask = new CancelFlag();
    private DonutProgress progress;
    private LinearLayout shareButtons;
    private ImageButton likeButton;
    private ImageButton firstShareButton,imageShareButton,imageShareButton2;
    private FrameLayout itemDescription;
    /**
     * Set only when reloadImage finishes on the current URL. The gif click handler reads it to
     * choose between retrying and acting on the item.
     */
    private boolean loaded;
    private FrameDecoderDrawable gifDrawable;
    /**
     * Watchdog that restarts a download stuck near completion. It is rescheduled on every progress
     * callback and cancelled on finish or failure.
     */
    private Timer timer;
    /**
     * Token from the like-change subscription. It is nulled once unregistered, so detach and
     * finalize never unregister it twice.
     */
    private Object likeEventToken;

    /**
     * Factory that also records pageType, which the gif click handler and the detail fragments
     * depend on. The public constructors leave pageType null.
     */
    public static MyCommonEmojiItemView create(Context context, String pageType) {

        MyCommonEmojiItemView view = new MyCommonEmojiItemView(context);
        view.pageType = pageType;

        return view;
    }

    /**
     * Only this constructor subscribes to like-change events. Each event updates likeButton when
     * its "resid" matches the bound item's resId.
     */
    public MyCommonEmojiItemView(Context context) {
        super(context);
        initView(null,0,null);
        likeEventToken = EventBus.register("RES_LIKE_CHANGE_EVENT", new EventBus.EventCallback() {
            @Override
            public void onEvent(String name, Map<String, Object> data) {
                String resId = (String)data.get("resid");
                if (emoji != null && emoji.resId != null && emoji.resId.equals(resId)) {
                    // The event's "value" entry must be a Boolean, or this cast fails. likeButton
                    // exists only after the first inflation, which always happens with a non-null
                    // emoji.
                    boolean v = (Boolean)data.get("value");
                    likeButton.setSelected(v);
                }

            }
        });

    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (likeEventToken != null) {
            EventBus.unregister(likeEventToken);
            likeEventToken = null;
        }
    }

    /**
     * Unsubscribes when the view leaves the window so the event bus stops calling into a detached
     * row.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (likeEventToken != null) {
            EventBus.unregister(likeEventToken);
            likeEventToken = null;
        }
    }

    public MyCommonEmojiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs,0,null);
    }

    public MyCommonEmojiItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr,null);
    }

    /**
     * Does nothing but clear the image while emoji is null. The constructors call this before any
     * item is bound, so real setup first happens from setmEmoji. After that, every call resets the
     * badge and progress, applies delete visibility, rebuilds the tags, reloads the like state and
     * restarts the image load.
     */
    protected void initView(AttributeSet attrs, int defStyle, String source) {
        if (emoji != null) {
            if (inflated == false) {
                inflate(getContext(), R.layout.sample_my_emoji_item, this);
                gifView = findViewById(R.id.gifview);
                playIcon = findViewById(R.id.gifplayid);
                playValue = findViewById(R.id.gifplay_value_id);
                deleteButton = findViewById(R.id.id_item_delete);

                if (gifView != null) {

                    // The source read inside this listener is the parameter captured at first
                    // inflation, not the field. Later setmEmoji calls with a different source do
                    // not change which branch is taken here.
                    gifView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(logTag, "onClick: click on gif view");
                            String url = MySetting.getInstance().getImageUrl(emoji);
                            // When MySetting reports a changed URL, the view loads the download
                            // URL instead (defaultAfterLoad true). If the last load did not
                            // finish, it retries the image URL and shows a toast. Only a loaded,
                            // unchanged item goes on to act on the item.
                            if (MySetting.getInstance().isUrlChanged(emoji, url)) {
                                hidePlayBadge();
                                reloadImage(source, true);
                            } else if (!loaded) {
                                gifView.setImageDrawable(null);
                                reloadImage(source, false);
                                Toast.makeText(getContext(), R.string.retry_load, Toast.LENGTH_SHORT).show();
                            } else {
                                // A "DIY" source opens the editor. Otherwise pageType picks a
                                // local broadcast that carries the image URL, and any other
                                // pageType, including null, opens the detail page.
                                if (source != null && source.equals("DIY")) {
                                    openGifMaker();
                                } else if (pageType!= null && pageType.equals("BG")) {
                                    Intent intent = new Intent("LOAD_NETIMAGE_FINISH");
                                    intent.putExtra("url", url);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                } else if ("MAIN".equals(pageType)) {
                                    Intent intent = new Intent("LOAD_NETEDIT_FINISH");
                                    intent.putExtra("url", url);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                } else if ("CHOOSE_IMAGE".equals(pageType)) {
                                    Intent intent = new Intent("LOAD_NETPUZZLE_FINISH");
                                    intent.putExtra("url", url);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                } else if ("STICKER".equals(pageType)) {
                                    Intent intent = new Intent("LOAD_NETSTICKER_FINISH");
                                    intent.putExtra("url", url);
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                } else {
                                    openDetail();
                                }
                            }
                        }
                    });

                    // Removal depends on the captured source: "tab_me3" un-saves, "tab_me2"
                    // un-likes, "tab_me1" drops the use record, and "tab_me0" deletes the file at
                    // hqImageUrl and reports the DIY item removed. Any other source does nothing.
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (source != null && source.equals("tab_me3")) {
                                EmojiDataLayer.getInstance().saveEmojiAsync(emoji,false);
                            } else if (source != null && source.equals("tab_me2")) {
                                EmojiDataLayer.getInstance().likeEmojiAsync(emoji, false, null);
                            } else if (source != null && source.equals("tab_me1")) {
                                EmojiDataLayer.getInstance().deleteUseRecord(emoji.resId);;
                            } else if (source != null && source.equals("tab_me0")) {
                                FileUtils.deleteFile(emoji.hqImageUrl);
                                EmojiDataLayer.getInstance().notifyDiyRemoved(emoji.resId);
                            }
                        }
                    });

                }
                tagListPlaceHolder = findViewById(R.id.taglistplacehold);
                progress = findViewById(R.id.progress);
                shareButtons = findViewById(R.id.sharebuttons);
                itemDescription = findViewById(R.id.item_describtion);
                bindShareButtons();
                inflated = true;
            } else {
                // This is the reuse path. The old drawable is cleared first so the previous item's
                // image is not shown while the new one loads.
                gifView.setImageDrawable(null);
                if (isCached(emoji)) {
                    showPlayValue();
                } else {
                    hidePlayBadge();
                }
                progress.setProgress(0);
            }

            if (deleteVisible) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            // Tags and the like state are refreshed before the image load starts, which may hide
            // them again if the image is not cached.
            populateTags();
            try {
                if (emoji != null) {
                    loadLikeState(emoji.resId);
                    reloadImage(source,false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (gifView != null) {
            gifView.setImageDrawable(null);
        }
    }

    /**
     * Each share button first checks MySetting.isUrlChanged. If it reports true, the button routes
     * through loadImage with an action code so the share runs after the download; otherwise it
     * shares at once.
     */
    protected void bindShareButtons() {
        likeButton = shareButtons.findViewById(R.id.likeButton);
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(v);
            }
        });
        firstShareButton = shareButtons.findViewById(R.id.firstShareButton);
        firstShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = MySetting.getInstance().getImageUrl(emoji);
                hidePlayBadge();
                if (MySetting.getInstance().isUrlChanged(emoji, url)) {
                    loadImage(1, v);
                } else {
                    shareToWechat(v);
                }
            }
        });
        imageShareButton = shareButtons.findViewById(R.id.imageButton);
        imageShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = MySetting.getInstance().getImageUrl(emoji);
                hidePlayBadge();
                if (MySetting.getInstance().isUrlChanged(emoji, url)) {
                    loadImage(2,v);
                } else {
                    shareToMoments(v);
                }
            }
        });
        imageShareButton2 = shareButtons.findViewById(R.id.imageButton2);
        imageShareButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = MySetting.getInstance().getImageUrl(emoji);
                hidePlayBadge();
                if (MySetting.getInstance().isUrlChanged(emoji, url)) {
                    loadImage(3, v);
                } else {
                    shareToWechatFriend(v);
                }
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setFragmentContianerId(int fragmentContainerId) {
        this.fragmentContainerId = fragmentContainerId;
    }

    /**
     * Only a weak reference is kept, so this view does not keep the navigator alive.
     */
    @Override
    public void setItemEnumerator(ItemNavigator itemEmuerator) {
        this.itemEnumerator = new WeakReference<ItemNavigator>(itemEmuerator);
    }

    /**
     * Null checks allow calls before inflation, such as from the gif click path on a fresh view.
     */
    private void hidePlayBadge() {
        if (playIcon != null) {
            playIcon.setVisibility(GONE);
        }
        if (playValue != null) {
            playValue.setVisibility(GONE);
        }
    }

    /**
     * Rebinding the same item keeps the current load, though initView then reaches reloadImage,
     * which cancels it anyway. Exposure tracking is bound only when MySetting.isSelvilio() is
     * true, and it is given a null id for a null item.
     */
    @Override
    public void setmEmoji(MyEmojiItem item, String source, boolean deleteVisible, MyEmojiItem sourceItem) {
        this.sourceItem = sourceItem;
        if (loadTask != null && (emoji == null || !emoji.equals(item))) {
            loadTask.cancel();
        }
        this.source = source;
        this.deleteVisible = deleteVisible;
        this.emoji = item;
        if (MySetting.isSelvilio()) {
            TemplateExposureTracker.bindTemplate(this, item == null ? null : item.resId);
        }

        initView(null,0, source);
    }

    public FrameLayout getmTagListPlaceHolder() {
        return tagListPlaceHolder;
    }

    public void setmTagListPlaceHolder(FrameLayout tagListPlaceHolder) {
        this.tagListPlaceHolder = tagListPlaceHolder;
    }

    /**
     * When defaultAfterLoad is true, the download URL is used and the tags and share buttons stay
     * visible during the load. When false, the image URL is used and those views are hidden until
     * onFinish. Either way, the previous load is cancelled before the new request starts.
     */
    public void reloadImage(String source,boolean defaultAfterLoad) {
        loaded = false;
        if (defaultAfterLoad) {
            currentUrl = MySetting.getInstance().getDownloadUrl(emoji);
        } else{
            currentUrl = MySetting.getInstance().getImageUrl(emoji);
        }
        // A cached URL skips the progress ring and the visibility changes, since the listener is
        // expected to finish almost at once.
        if (!MyImageManage.getInstance().isCached(currentUrl)) {
            showProgress();
            if (defaultAfterLoad) {
                if (tagListPlaceHolder != null) {
                    tagListPlaceHolder.setVisibility(View.VISIBLE);
                }
                if (shareButtons != null) {
                    shareButtons.setVisibility(View.VISIBLE);
                }
            } else {
                if (tagListPlaceHolder != null) {
                    tagListPlaceHolder.setVisibility(View.GONE);
                }
                if (shareButtons != null) {
                    shareButtons.setVisibility(View.GONE);
                }
            }
        }

        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new CancelFlag();

        MyImageManage.getInstance().loadImageWithListener(currentUrl, loadTask, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String url, final float progressValue) {
                // Progress for another URL still resets the watchdog timer, but it does not move
                // the ring. A value of 0.42 becomes setProgress(42).
                if (url.equals(currentUrl)) {
                    progress.setProgress((int) (progressValue * 100));
                }
                if (timer != null) {
                    timer.cancel();
                }
                // retry the load if it stays at the end of the download for 3 seconds
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The task fires only if no newer progress arrives within 3000 ms. It
                        // reloads only when the last value was at least 0.99, so 0.995 gives 99.5
                        // and retries, while 0.98 gives 98 and waits. The reload is posted to the
                        // UI thread because Timer runs on its own thread.
                        if (progressValue * 100 >= 99) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadImage(source, defaultAfterLoad);
                                }
                            });
                        }
                    }
                }, 3000);
            }

            // Stops the watchdog first so a finished download is not restarted.
            @Override
            public void onFinish(String url, String path, Drawable drawable) {
                if (timer != null) {
                    timer.cancel();
                }
                if (url.equals(currentUrl)) {
                    loaded = true;
                    gifView.setImageDrawable(drawable);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    gifView.startAnimation(animation);

                    // Only frame-decoded drawables are kept in gifDrawable; other drawable types
                    // leave the previous value in place.
                    if (drawable instanceof FrameDecoderDrawable) {
                        gifDrawable = (FrameDecoderDrawable) drawable;
                    }

                    // The play badge follows isCached, which returns MySetting.isUrlChanged for
                    // the image URL.
                    if (isViewItemCached(MyCommonEmojiItemView.this, emoji)) {
                        showPlayInfo(MyCommonEmojiItemView.this);
                    } else {
                        hideBadge(MyCommonEmojiItemView.this);
                    }

                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }

                    if (tagListPlaceHolder != null) {
                        tagListPlaceHolder.setVisibility(View.VISIBLE);
                    }
                    if (shareButtons != null) {
                        shareButtons.setVisibility(View.VISIBLE);
                    }

                    if (source != null && source.equals("DIY")) {
                        showDiyText();
                    }
                    // These rules run in order after the general show step, so a later rule
                    // overrides an earlier one. A "tab_me" source hides the tags, and the selvilio
                    // app hides both the tags and the share buttons even for DIY items.
                    if (source != null && source.startsWith("tab_me")) {
                        tagListPlaceHolder.setVisibility(View.GONE);
                    }

                    if (MySetting.getAppName() != null && MySetting.getAppName().equals("selvilio")) {
                        shareButtons.setVisibility(View.GONE);
                        tagListPlaceHolder.setVisibility(View.GONE);
                    }
                    // After a successful display, sourceItem is passed to downloadEmoji, even when
                    // it is null.
                    MyImageManage.getInstance().downloadEmoji(sourceItem);
                } else {
                    // A drawable for a URL that is no longer current is passed to FrameDecoderDrawable.releaseDrawable instead of
                    // being shown, so it never reaches gifView.
                    FrameDecoderDrawable.releaseDrawable(drawable);
                }
            }

            // On failure, loaded stays false, so the next tap on the image retries. The failure
            // drawable is shown in place of the image.
            @Override
            public void onFailed(String url, Exception e, Drawable drawable) {
                if (timer != null) {
                    timer.cancel();
                }
                if (url.equals(currentUrl)) {
                    loaded = false;
                    progress.setVisibility(GONE);
                    gifView.setImageDrawable(drawable);
                    if (isViewItemCached(MyCommonEmojiItemView.this, emoji)) {
                        showPlayInfo(MyCommonEmojiItemView.this);
                    } else {
                        hideBadge(MyCommonEmojiItemView.this);
                    }
                }
            }

            // Replaces the tags and share buttons with a centered white caption. The caption is
            // the first hot-expression line, or the default DIY text if the list is empty.
            public void showDiyText() {
                shareButtons.setVisibility(View.GONE);
                tagListPlaceHolder.setVisibility(View.GONE);
                itemDescription.setVisibility(VISIBLE);
                itemDescription.removeAllViews();
                TextView textView = new TextView(getContext());
                textView.setSingleLine(false);
                textView.setTextColor(Color.WHITE);
                if (emojiHotExpress != null && emojiHotExpress.size() > 0) {
                    textView.setText(emojiHotExpress.get(0));
                } else {
                    textView.setText(R.string.diy_default_text);
                }
                textView.setGravity(Gravity.CENTER);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                itemDescription.addView(textView, layoutParams);
            }
        });
    }

    /**
     * Rebuilds the chip row from scratch, and adds no TagView at all when the item has no tags.
     * Tapping a chip opens a search for its trimmed text using this view's mode.
     */
    protected void populateTags() {
        if (tagListPlaceHolder != null) {
            tagListPlaceHolder.removeAllViews();
            if (emoji != null && emoji.tags != null && emoji.tags.size() >= 1) {
                TagView tagView = new TagView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                );
                tagListPlaceHolder.addView(tagView, layoutParams);

                int bg = MySetting.getInstance().getAdrTagBgColor();
                int textColor = MySetting.getInstance().getAdrTagTextColor();
                int maxTagCount = 2;
                int curTagCount = 0;
                List<EmojiTag> tagList = new ArrayList<>(maxTagCount);
                tagView.setOnTagClickListener(new TagClickListener() {
                    @Override
                    public void onTagClick(int position, EmojiTag tag) {
                        Log.d(logTag, "onTagClick: click on tag:" + tag.text);
                        if (tag.text != null && tag.text.trim().length() > 0) {
                            try {
                                MyCommonSearchResultFragment.openSearchWithContext(tag.text.trim(), true, mode, getContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // The counter advances for every tag examined, skipped ones included, so at most
                // the first two tags are considered. For tags "...", "cat", "dog", only "cat" is
                // shown.
                for (MyTag tag : emoji.tags) {
                    if (curTagCount >= maxTagCount) {
                        break;
                    }
                    // Empty tags and the literal "..." are skipped.
                    if (!TextUtils.isEmpty(tag.tag) && !tag.tag.equals("...")) {
                        EmojiTag radTag = new EmojiTag(tag.tag);
                        radTag.textColor = textColor;
                        radTag.backgroundColor = bg;
                        radTag.pressedColor = Color.parseColor("#555555");
                        radTag.radius = 10;
                        radTag.textSize = 12;
                        radTag.borderWidth = 1;
                        radTag.borderColor = textColor;
                        tagView.addTag(radTag);
                    }
                    ++curTagCount;
                }

                tagView.addTags(tagList);
            }
        }
    }

    /**
     * Passes the item, the drawable currently shown and the current activity to the share
     * manager's onDelete. Items from "tab_me" sources are not recorded as used.
     */
    public void shareToWechat(View v) {
        if (emoji != null) {
            ShareManagerProvider shareManageProvider = (ShareManagerProvider) (AppBootstrap.getApplication());
            shareManageProvider.provideShareManage().onDelete(emoji, gifView.getDrawable(), AppBootstrap.getCurrentActivity());
            if (source == null || !source.startsWith("tab_me")) {
                EmojiDataLayer.getInstance().recordEmojiUse(emoji, "wechat", "");
            }
        }
    }

    /**
     * The button is flipped right away rather than waiting for the async call. A later like-change
     * event or loadLikeState result can still overwrite it.
     */
    public void toggleLike(View v) {
        Log.d(logTag, "onLike: ");

        if (emoji != null) {
            final boolean newState = !likeButton.isSelected();
            EmojiDataLayer.getInstance().likeEmojiAsync(emoji, newState, null);
            likeButton.setSelected(newState);
        }
    }

    /**
     * Unlike the other two share paths, this one also requires gifView and shows a failure toast
     * when it is missing. It records no use.
     */
    public void shareToMoments(View v) {
        if (emoji != null && gifView != null) {
            ShareManagerProvider shareManageProvider = (ShareManagerProvider) (AppBootstrap.getApplication());
            shareManageProvider.provideShareManage().onShareFromActivity(emoji, gifView.getDrawable(), AppBootstrap.getCurrentActivity());
        } else {
            Toast.makeText(getContext(), R.string.share_friends_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Matches shareToWechat except for the channel name passed to recordEmojiUse.
     */
    public void shareToWechatFriend(View v) {
        if (emoji != null) {
            ShareManagerProvider shareManageProvider = (ShareManagerProvider) (AppBootstrap.getApplication());
            shareManageProvider.provideShareManage().onDelete(emoji, gifView.getDrawable(), AppBootstrap.getCurrentActivity());
            if (source == null || !source.startsWith("tab_me")) {
                EmojiDataLayer.getInstance().recordEmojiUse(emoji, "wechat_firend", "");
            }
        }
    }

    /**
     * The result is applied only if the view still shows the same resId, so an answer that arrives
     * after the view is recycled is ignored. Failures leave the button unchanged.
     */
    public void loadLikeState(final String resId) {
        //check favorite
        EmojiDataLayer.getInstance().checkLikedAsync(resId, new EmojiDataLayer.ResultListener<Boolean>() {
            @Override
            public void onFinish(Boolean aBoolean, int type) {
                if (emoji != null && emoji.resId.equals(resId)) {
                    likeButton.setSelected(aBoolean);
                }
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus failStatus, Exception e, int type) {

            }

            @Override
            public void onProgress(String progressKey, long cur, long total, int type) {

            }
        });
    }

    /**
     * These static wrappers let the anonymous listeners reach the private helpers through an
     * explicit instance.
     */
    static void showPlayInfo(MyCommonEmojiItemView item) {
        item.showPlayValue();
    }

    static void hideBadge(MyCommonEmojiItemView item) {
        item.hidePlayBadge();
    }

    static boolean isViewItemCached(MyCommonEmojiItemView item, MyEmojiItem emoji) {
        return item.isCached(emoji);
    }

    /**
     * The icon is always shown. The size label appears only when MySetting returns non-empty text,
     * and is hidden otherwise.
     */
    private void showPlayValue() {
        playIcon.setVisibility(VISIBLE);
        String size = MySetting.getInstance().getFileSizeText(emoji);
        if (!TextUtils.isEmpty(size)) {
            playValue.setVisibility(VISIBLE);
            playValue.setText(size);
            playValue.setTextColor(Color.WHITE);
        } else {
            playValue.setVisibility(GONE);
        }
    }

    /**
     * Returns MySetting.isUrlChanged for the image URL. It returns false for a null item or an
     * empty URL, which hides the badge.
     */
    private boolean isCached(MyEmojiItem emoji) {
        if (emoji != null) {
            String imgUrl = MySetting.getInstance().getImageUrl(emoji);
            if (!TextUtils.isEmpty(imgUrl)) {
                return MySetting.getInstance().isUrlChanged(emoji, imgUrl);
            }
        }
        return false;
    }

    /**
     * Puts the ring above its siblings with a transparent background and hides the play badge
     * while loading.
     */
    private void showProgress() {
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
            progress.setBackgroundColor(0);
            progress.bringToFront();
        }
        hidePlayBadge();
    }

    /**
     * Downloads the download URL, then runs a share given by action: 1 is shareToWechat, 2 is
     * shareToMoments, 3 is shareToWechatFriend, and any other value shares nothing. It does not
     * touch currentUrl or loaded.
     */
    public void loadImage(final int action, final View view) {
        String url = MySetting.getInstance().getDownloadUrl(emoji);
        boolean isCached = MyImageManage.getInstance().isCached(url);
        if (!isCached) {
            showProgress();
            if (tagListPlaceHolder != null) {
                tagListPlaceHolder.setVisibility(View.VISIBLE);
            }
            if (shareButtons != null) {
                shareButtons.setVisibility(View.VISIBLE);
            }
        }

        if (loadTask != null) {
            loadTask.cancel();
        }
        loadTask = new CancelFlag();
        MyImageManage.getInstance().loadImageWithListener(url,loadTask, new MyImageManage.ImageLoadListener() {
            @Override
            public void onFinish(String url, String path, Drawable drawable) {
                // Freshness is checked by recomputing the download URL rather than comparing
                // against currentUrl.
                if (url.equals(MySetting.getInstance().getDownloadUrl(emoji))) {
                    gifView.setImageDrawable(drawable);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
                    gifView.startAnimation(animation);
                    if (isViewItemCached(MyCommonEmojiItemView.this, emoji)) {
                        showPlayInfo(MyCommonEmojiItemView.this);
                    } else {
                        hideBadge(MyCommonEmojiItemView.this);
                    }
                    if (progress.getVisibility() == View.VISIBLE) {
                        progress.setVisibility(View.GONE);
                    }

                    if (tagListPlaceHolder != null) {
                        tagListPlaceHolder.setVisibility(View.VISIBLE);
                    }
                    if (shareButtons != null) {
                        shareButtons.setVisibility(View.VISIBLE);
                    }
                } else {
                    FrameDecoderDrawable.releaseDrawable(drawable);
                }
                // The share runs after either branch, so it uses whatever drawable gifView holds
                // at that moment, including when the result was released as stale.
                if (action == 1) {
                    shareToWechat(view);
                } else if (action == 2) {
                    shareToMoments(view);
                } else if (action == 3) {
                    shareToWechatFriend(view);
                }
            }

            @Override
            public void onProgress(String progressKey, float progress) {
                // Progress is shown only for the item's current download URL; progress for other
                // keys, or with an empty key, is ignored.
                String wxUrl = MySetting.getInstance().getDownloadUrl(emoji);
                if (!TextUtils.isEmpty(progressKey) && !TextUtils.isEmpty(wxUrl) && wxUrl.equals(progressKey)) {
                    MyCommonEmojiItemView.this.progress.setProgress((int) (progress * 100));
                }
            }

            @Override
            public void onFailed(String url, Exception e, Drawable drawable) {
                if (url.equals(MySetting.getInstance().getDownloadUrl(emoji))) {
                    MyCommonEmojiItemView.this.progress.setVisibility(GONE);
                    gifView.setImageDrawable(drawable);
                    if (isViewItemCached(MyCommonEmojiItemView.this, emoji)) {
                        showPlayInfo(MyCommonEmojiItemView.this);
                    } else {
                        hideBadge(MyCommonEmojiItemView.this);
                    }
                }
            }

        });
    }

    /**
     * The list is copied into the existing one, so later changes to the caller's list do not reach
     * this view. Passing null just empties it.
     */
    public void setEmojiHotExpress(List<String> emojiHotExpress) {
        this.emojiHotExpress.clear();
        if (emojiHotExpress != null) {
            this.emojiHotExpress.addAll(emojiHotExpress);
        }
    }

    public void openGifMaker() {
        // An empty list is replaced with MySetting's hot expressions before opening the editor, so
        // the editor always gets that fallback.
        if (emojiHotExpress != null && emojiHotExpress.size() < 1) {
            emojiHotExpress = MySetting.getInstance().getHotExpressions();
        }
        MyGifMakerFragment.openEmojiEditor(AppBootstrap.getCurrentActivity(),
                fragmentContainerId, emoji, emojiHotExpress, null);
    }

    private final String logTag = "MyEmojiItemView";

    /**
     * The region check chooses which detail fragment to show. Nothing opens if there is no current
     * activity, and any exception is logged rather than thrown.
     */
    public void openDetail () {
        try {
            MyBaseActivity activity = AppBootstrap.getCurrentActivity();
            if (activity != null) {
                if (!FeatureCheck.isChinaRegion()) {
                    showNewDetailFragment(activity);
                } else {
                    showDetailFragment(activity);
                }

            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(logTag, e);
        }
    }

    /**
     * Adds the fragment over the list instead of replacing it, pushed on the "itemdetail" back
     * stack with fade animations both ways, so Back returns to the list.
     */
    public void showNewDetailFragment(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ItemDetailFragment detailFragment = ItemDetailFragment.newInstance(emoji, pageType , fragmentContainerId);
        if (detailFragment != null) {
            if (itemEnumerator != null) {
                detailFragment.setItemProvider(itemEnumerator.get());
            }
        }
        // A null fragment from newInstance skips both the navigator setup and the transaction.
        if (detailFragment != null) {
            fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(fragmentContainerId, detailFragment)
                    .addToBackStack("itemdetail")
                    .commit();
        }
    }

    /**
     * Same flow as showNewDetailFragment, but it builds MyCommonItemDetailFragment and hands over
     * the navigator through setItemNavigator.
     */
    public void showDetailFragment(AppCompatActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        MyCommonItemDetailFragment detailFragment = MyCommonItemDetailFragment.newInstance(emoji, pageType, fragmentContainerId);
        if (detailFragment != null) {
            if (itemEnumerator != null) {
                detailFragment.setItemNavigator(itemEnumerator.get());
            }
        }
        if (detailFragment != null) {
            fm.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(fragmentContainerId, detailFragment)
                    .addToBackStack("itemdetail")
                    .commit();
        }
    }
}
