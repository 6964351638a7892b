/*
 * Shows one emoji item full-screen: a GIF loaded through MyImageManage with a donut progress ring,
 * optional tag chips, and a row of actions for favouriting, opening the maker, saving, reporting
 * and sharing. newInstance builds the fragment and records it in the static weak currentInstance.
 * A caller may then set an ItemNavigator, which getNextItem and getPrevItem consult so swipes and
 * arrow buttons can swap emojiItem and rerun refreshContent in place. onCreateView finds every
 * view before calling refreshContent, because that method touches the arrow buttons, progress ring
 * and gifView. The static helpers inspect the top back-stack entry to decide bar visibility, and
 * every share action goes through the application's ShareManagerProvider with the drawable
 * currently shown.
 */
package layout.maker.search;

import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lifecycle.BannerAdHelper;

import com.elrirel.ActivityResultListener;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyTag;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;

import app.editor.ColorPickerAdapter;

import app.ui.share.GestureTouchListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import layout.common.views.MyImageAboveTextButton;
import layout.maker.MyGifMakerFragment;

import me.kaede.tagview.TagView;

import layout.maker.MyCustomFinishFragment.ItemNavigator;

import pl.droidsonroids.gif.GifImageView;

import app.lorrelin.MySetting;

import emoji.share.EmojiActionListener;
import emoji.share.ShareManagerProvider;

import tags.EmojiTag;
import tags.TagClickListener;

public class MyCommonItemDetailFragment extends Fragment implements ActivityResultListener {
   /**
    * Set by newInstance to the most recently created fragment; being weak, it does not keep a
    * fragment alive after it is gone.
    */
   public static WeakReference<MyCommonItemDetailFragment> currentInstance = null;
   public GifImageView gifView;
   public DonutProgress progress;
   public RelativeLayout save;
   public RelativeLayout report;
   public FrameLayout tagConiner;
   /**
    * The item on screen; setEmojiAndRefresh replaces it, and the image-load callbacks compare
    * their URL against this item's URL at the moment they run.
    */
   public MyEmojiItem emojiItem;
   public RelativeLayout diy;
   public RelativeLayout fav;
   /**
    * Local favourite state: checkFavorite resets it to false and then sets it from the stored
    * list, while toggleFavorite flips it at once.
    */
   public boolean isFavorite;
   public RecyclerView shareView;
   public ColorPickerAdapter shareAdapter;
   public ArrayList<ColorPickerAdapter.ColorItem> shareList = new ArrayList();
   public Button swipeLeftButton;
   public Button swipeRightButton;
   /**
    * Null until setItemNavigator runs; while it is null or its target has been collected, there is
    * no previous or next item.
    */
   public WeakReference<ItemNavigator> itemNavigator;
   public int sourceType;
   public String sourceName;
   /**
    * When non-null, loadGifImage cancels this request before starting a new one; the load
    * callbacks clear it.
    */
   public Object getGifTask;
   /**
    * True only after a successful load for the current item; setEmojiAndRefresh and failed loads
    * reset it.
    */
   public boolean gifLoaded = false;
   public RelativeLayout imageContainer;
   public BannerAdHelper pageBannerAdHelper;
   public ImageView favImage;
   public ImageView diyImage;

   public MyCommonItemDetailFragment() {
   }

   /**
    * Returns false when the top back-stack entry's name starts with one of the listed prefixes,
    * and true otherwise, including when there is no activity or the back stack is empty. For
    * example, a top entry "search_cats" gives false and "home" gives true.
    */
   public static boolean shouldShowNavigationBar() {
      boolean fallback = true;
      MyBaseActivity activity = AppBootstrap.getCurrentActivity();
      boolean result;
      if (activity == null) {
         result = true;
      } else {
         FragmentManager manager = activity.getSupportFragmentManager();
         int count = manager.getBackStackEntryCount();
         if (count > 0) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);

            // A null entry name makes startsWith throw; the catch turns that into the fallback of
            // true.
            try {
               String name = entry.getName();
               if (name.startsWith("compositorimage") || name.startsWith("search") || name.startsWith("diycustomfragment") || name.startsWith("SearchFeature") || name.startsWith("itemdetail") || name.startsWith("MakerImageSearch")) {
                  result = false;
                  return result;
               }
            } catch (Exception e) {
               result = fallback;
               return result;
            }

            result = true;
         } else {
            result = true;
         }
      }

      return result;
   }

   /**
    * Only a top entry starting with "diycustomfragment" forces false; otherwise the activity's own
    * isNeedShowStatusBar decides. That includes a null entry name, whose exception is swallowed so
    * control falls through. With no activity the result is true.
    */
   public static boolean shouldShowStatusBar() {
      MyBaseActivity activity = AppBootstrap.getCurrentActivity();
      boolean result;
      if (activity == null) {
         result = true;
      } else {
         FragmentManager manager = activity.getSupportFragmentManager();
         int count = manager.getBackStackEntryCount();
         if (count > 0) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(count - 1);

            try {
               if (entry.getName().startsWith("diycustomfragment")) {
                  result = false;
                  return result;
               }
            } catch (Exception e) {
            }
         }

         result = activity.isNeedShowStatusBar();
      }

      return result;
   }

   /**
    * Fields are set directly on the new instance rather than through an arguments Bundle.
    * currentInstance is updated before the source check, so it always points at the fragment
    * returned here.
    */
   public static MyCommonItemDetailFragment newInstance(MyEmojiItem item, String source, int type) {
      byte minLength = 1;
      WeakReference previousRef = currentInstance;
      if (previousRef != null) {
         MyCommonItemDetailFragment previous = (MyCommonItemDetailFragment)previousRef.get();
      }

      MyCommonItemDetailFragment fragment = new MyCommonItemDetailFragment();
      fragment.sourceType = type;
      currentInstance = new WeakReference(fragment);
      fragment.emojiItem = item;
      fragment.sourceName = source;
      // A null or empty source becomes "unknown": "" gives "unknown", while "hot" is kept as is.
      if (source != null && source.length() >= minLength) {
         return fragment;
      } else {
         fragment.sourceName = "unknown";
         return fragment;
      }
   }

   /**
    * Static entry point that the anonymous share listener uses to reach the instance method.
    */
   public static void shareViaSystemPackage(MyCommonItemDetailFragment fragment, eMySystemPackage systemPackage) {
      fragment.shareToSystemPackage(systemPackage);
   }

   public static int getSourceType(MyCommonItemDetailFragment fragment) {
      return fragment.sourceType;
   }

   public static MyEmojiItem getEmojiItem(MyCommonItemDetailFragment fragment) {
      return fragment.emojiItem;
   }

   /**
    * Asks the navigator for the item after the current one; null means no navigator, a collected
    * navigator, or the end of the list, and every caller treats null as "stay put".
    */
   public MyEmojiItem getNextItem() {
      WeakReference navigatorRef = this.itemNavigator;
      MyEmojiItem result;
      if (navigatorRef != null) {
         ItemNavigator navigator = (ItemNavigator)navigatorRef.get();
         if (navigator != null) {
            result = navigator.getNext(this.emojiItem);
            return result;
         }
      }

      result = null;
      return result;
   }

   /**
    * Mirror of getNextItem using the navigator's getPrevious; a null result hides the left arrow
    * in updateNavButtons.
    */
   public MyEmojiItem getPrevItem() {
      WeakReference navigatorRef = this.itemNavigator;
      MyEmojiItem result;
      if (navigatorRef != null) {
         ItemNavigator navigator = (ItemNavigator)navigatorRef.get();
         if (navigator != null) {
            result = navigator.getPrevious(this.emojiItem);
            return result;
         }
      }

      result = null;
      return result;
   }

   /**
    * Builds four share entries in a fixed order. The ColorItem.color field carries a drawable
    * resource id, not a colour, and the click handler in setupShareList branches on these same
    * drawable ids, so changing an icon here means changing that dispatch too.
    */
   public List<ColorPickerAdapter.ColorItem> buildShareList() {
      ArrayList list = new ArrayList();
      new ColorPickerAdapter.ColorItem();
      ColorPickerAdapter.ColorItem qqItem = new ColorPickerAdapter.ColorItem();
      qqItem.text = "QQ";
      qqItem.color = R.drawable.qq_large;
      list.add(qqItem);
      ColorPickerAdapter.ColorItem qqZoneItem = new ColorPickerAdapter.ColorItem();
      qqZoneItem.text = "QQ空间";
      qqZoneItem.color = R.drawable.qqkj_large;
      list.add(qqZoneItem);
      ColorPickerAdapter.ColorItem wechatItem = new ColorPickerAdapter.ColorItem();
      wechatItem.text = "微信";
      wechatItem.color = R.drawable.weixin_large;
      list.add(wechatItem);
      ColorPickerAdapter.ColorItem momentsItem = new ColorPickerAdapter.ColorItem();
      momentsItem.text = "朋友圈";
      momentsItem.color = R.drawable.weixinpengyou_large;
      list.add(momentsItem);
      return list;
   }

   /**
    * Finds the favourite, maker, save and report controls and wires their clicks; it runs before
    * refreshContent, so checkFavorite's callback can find favImage.
    */
   public void bindViews(View root) {
      this.fav = (RelativeLayout)root.findViewById(R.id.favorite);
      this.fav.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MyCommonItemDetailFragment.this.toggleFavorite();
         }
      });
      // The favourite icon is looked up inside the favourite button, while the maker icon is
      // looked up from the root.
      this.favImage = (ImageView)this.fav.findViewById(R.id.fav_image);
      this.diy = (RelativeLayout)root.findViewById(R.id.diy_detail_id);
      this.diyImage = (ImageView)root.findViewById(R.id.diy_image);
      // The "selvilio" build hides the favourite button and swaps in a different maker icon.
      // getAppName is null-checked before the comparison.
      if (MySetting.getAppName() != null && MySetting.getAppName().equals("selvilio")) {
         this.fav.setVisibility(View.GONE);
         this.diyImage.setImageResource(R.drawable.maker_white);
      }

      this.diy.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MyCommonItemDetailFragment.this.openGifMaker();
         }
      });
      this.save = (RelativeLayout)root.findViewById(R.id.save);
      this.save.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MyCommonItemDetailFragment.this.saveEmoji();
         }
      });
      this.report = (RelativeLayout)root.findViewById(R.id.report);
      this.report.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MyCommonItemDetailFragment.this.reportIssue();
         }
      });
   }

   /**
    * Runs on creation and after every item change: arrows first, then tags and the favourite check
    * only when MySetting.isSnapemoji() is true, with the image load in between.
    */
   public void refreshContent() {
      this.updateNavButtons();
      if (MySetting.isSnapemoji()) {
         this.initTags();
      }

      this.loadGifImage();
      if (MySetting.isSnapemoji()) {
         this.checkFavorite();
      }

   }

   /**
    * Fetches the whole favourite list asynchronously and scans it for an item whose resId matches
    * the current one. The flag is reset to false first, so a previous item's state cannot carry
    * over. A null or empty list shows the plain icon. Exceptions are swallowed, and failure and
    * progress callbacks do nothing, so the icon then keeps whatever it showed before.
    */
   public void checkFavorite() {
      if (MySetting.isSnapemoji()) {
         EmojiDataLayer.getInstance().getFavoriteEmojis(new EmojiDataLayer.ResultListener<List<MyEmojiItem>>() {
            @Override
            public void onFinish(List<MyEmojiItem> favorites, int code) {
               MyCommonItemDetailFragment.this.isFavorite = false;

               try {
                  if (favorites != null && favorites.size() > 0) {
                     for (MyEmojiItem favorite : favorites) {
                        // The comparison uses emojiItem as it is when the callback runs, which may
                        // differ from the item that started the request after a quick swipe.
                        if (favorite.resId != null && favorite.resId.equals(MyCommonItemDetailFragment.getEmojiItem(MyCommonItemDetailFragment.this).resId)) {
                           MyCommonItemDetailFragment.this.isFavorite = true;
                           break;
                        }
                     }

                     if (MyCommonItemDetailFragment.this.favImage != null) {
                        MyCommonItemDetailFragment.this.favImage.setImageResource(MyCommonItemDetailFragment.this.isFavorite ? R.drawable.favorite_select : R.drawable.favorite);
                     }
                     return;
                  }

                  if (MyCommonItemDetailFragment.this.favImage != null) {
                     MyCommonItemDetailFragment.this.favImage.setImageResource(R.drawable.favorite);
                  }
               } catch (Exception e) {
               }

            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus status, Exception error, int code) {
            }

            @Override
            public void onProgress(String url, long current, long total, int code) {
            }
         });
      }
   }

   /**
    * Cancels any pending request, resolves the URL through MySetting, shows the progress ring only
    * when the image is not cached, then starts the load. A null or empty URL is only logged, and
    * gifView then keeps its previous drawable, because the clearing step sits after the URL check.
    */
   public void loadGifImage() {
      try {
         if (this.getGifTask != null) {
            EmojiDataLayer.getInstance().cancelRequest(this.getGifTask);
            this.getGifTask = null;
         }

         final String imageUrl = MySetting.getInstance().getImageUrl(this.emojiItem);
         if (imageUrl != null && imageUrl.length() >= 1) {
            if (!MyImageManage.getInstance().isCached(imageUrl)) {
               this.progress.setVisibility(View.VISIBLE);
               this.progress.bringToFront();
            }

            // Clears the previous item's picture so it is not shown while the new one loads.
            this.gifView.setImageDrawable((Drawable)null);
            MyImageManage.getInstance().loadImageWithListener(imageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
               @Override
               public void onFailed(String url, Exception error, Drawable drawable) {
                  // Ignore results for an item that is no longer shown
                  if (url.equals(MySetting.getInstance().getImageUrl(MyCommonItemDetailFragment.getEmojiItem(MyCommonItemDetailFragment.this)))) {
                     MyCommonItemDetailFragment.this.gifLoaded = false;
                     MyCommonItemDetailFragment.this.getGifTask = null;
                     MyCommonItemDetailFragment.this.progress.setVisibility(View.GONE);
                     // On failure, the view shows whatever drawable the loader passes along with
                     // the error.
                     MyCommonItemDetailFragment.this.gifView.setImageDrawable(drawable);
                  }

               }

               @Override
               public void onFinish(String url, String path, Drawable drawable) {
                  // Same guard as in onFailed; only a result for the item still on screen updates
                  // the view and flags.
                  if (url.equals(MySetting.getInstance().getImageUrl(MyCommonItemDetailFragment.getEmojiItem(MyCommonItemDetailFragment.this)))) {
                     MyCommonItemDetailFragment.this.gifLoaded = true;
                     MyCommonItemDetailFragment.this.gifView.setImageDrawable(drawable);
                     MyCommonItemDetailFragment.this.progress.setVisibility(View.GONE);
                     MyCommonItemDetailFragment.this.getGifTask = null;
                  } else {
                     // A finished load for an item that is no longer shown is passed to
                     // pl.droidsonroids.gif.FrameDecoderDrawable.releaseDrawable instead of being displayed, so the view keeps
                     // the newer item's image.
                     pl.droidsonroids.gif.FrameDecoderDrawable.releaseDrawable(drawable);
                  }

               }

               @Override
               public void onProgress(String url, float fraction) {
                  if (url.equals(MySetting.getInstance().getImageUrl(MyCommonItemDetailFragment.getEmojiItem(MyCommonItemDetailFragment.this)))) {
                     // The fraction is scaled to a percentage and truncated: 0.42 gives 42, and
                     // 0.999 gives 99.
                     MyCommonItemDetailFragment.this.progress.setProgress((int)(fraction * 100.0F));
                  }

               }
            });
            return;
         }

         Log.e("ItemDetailFragment", "initGifImage: null url");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sets up the share row: a fixed-size RecyclerView filled with buildShareList's entries, with a
    * listener that routes each tap to a share method.
    */
   public void setupShareList() {
      this.shareView.setHasFixedSize(true);
      LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
      // The share targets scroll sideways.
      layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
      List items = this.buildShareList();
      this.shareView.setLayoutManager(layoutManager);
      this.shareAdapter = new ColorPickerAdapter(this.getContext(), 60);
      this.shareAdapter.setItems(items);
      this.shareAdapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
         @Override
         public void onColorSelected(MyImageAboveTextButton button) {
            int iconRes = button.imageResId;
            // Dispatch by icon id: the four direct ids each go to their own share method, the
            // moments id goes to shareToWechatMoments, and any other id falls back to the system
            // chooser with ALL.
            if (iconRes != R.drawable.weixin_large && iconRes != R.drawable.sinawb_large && iconRes != R.drawable.qq_large && iconRes != R.drawable.qqkj_large) {
               if (iconRes == R.drawable.weixinpengyou_large) {
                  MyCommonItemDetailFragment.this.shareToWechatMoments();
               } else {
                  MyCommonItemDetailFragment.shareViaSystemPackage(MyCommonItemDetailFragment.this, MyCommonItemDetailFragment.eMySystemPackage.ALL);
               }
            } else if (iconRes == R.drawable.qq_large) {
               MyCommonItemDetailFragment.this.shareToQq();
            } else if (iconRes == R.drawable.qqkj_large) {
               MyCommonItemDetailFragment.this.shareToQqZone();
            } else if (iconRes == R.drawable.weixin_large) {
               MyCommonItemDetailFragment.this.shareToWechat();
            } else if (iconRes == R.drawable.sinawb_large) {
               MyCommonItemDetailFragment.this.shareToWeibo();
            }

         }
      });
      this.shareView.setAdapter(this.shareAdapter);
   }

   /**
    * Calls the navigator in both directions on every refresh. INVISIBLE rather than GONE keeps
    * each button's space in the layout.
    */
   public void updateNavButtons() {
      if (this.getPrevItem() == null) {
         this.swipeLeftButton.setVisibility(View.INVISIBLE);
      } else {
         this.swipeLeftButton.setVisibility(View.VISIBLE);
      }

      if (this.getNextItem() == null) {
         this.swipeRightButton.setVisibility(View.INVISIBLE);
      } else {
         this.swipeRightButton.setVisibility(View.VISIBLE);
      }

   }

   /**
    * Rebuilds the chips from scratch, and removeAllViews keeps a second call from stacking
    * duplicates. The placeholder is removed from emojiItem.tags itself, so the change persists on
    * the shared item and a later call finds nothing to remove. If no tags remain, the container
    * stays empty.
    */
   public void initTags() {
      if (this.tagConiner != null) {
         this.tagConiner.removeAllViews();
         if (this.emojiItem != null && this.emojiItem.tags != null) {
            // Drop the first "..." placeholder tag
            for(int index = 0; index < this.emojiItem.tags.size(); ++index) {
               MyTag tag = this.emojiItem.tags.get(index);
               if (tag != null && "...".equals(tag.tag)) {
                  this.emojiItem.tags.remove(index);
                  break;
               }
            }

            if (this.emojiItem.tags.size() < 1) {
               return;
            }

            TagView tagView = new TagView(this.getContext());
            tagView.setPadding(0, 0, 20, 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.tagConiner.addView(tagView, params);
            // Chip colours come from settings, while the border, radius and sizes below are fixed.
            int tagBgColor = MySetting.getInstance().getAdrTagBgColor();
            int tagTextColor = MySetting.getInstance().getAdrTagTextColor();
            int tagCount = this.emojiItem.tags.size();
            ArrayList extraTags = new ArrayList(tagCount);
            // A tap trims the chip text and ignores blank results; otherwise it pops this fragment
            // first and then opens a search for the keyword with the same sourceType. For example,
            // " cat " searches for "cat".
            tagView.setOnTagClickListener(new TagClickListener() {
               @Override
               public void onTagClick(int position, EmojiTag clickedTag) {
                  String name = clickedTag.text;
                  if (name != null) {
                     String keyword = name.trim();
                     if (keyword.length() > 0) {
                        MyCommonItemDetailFragment.this.popBackStack();

                        try {
                           if (AppBootstrap.getCurrentActivity() != null) {
                              MyCommonSearchResultFragment.openSearchWithContext(keyword, true, MyCommonItemDetailFragment.getSourceType(MyCommonItemDetailFragment.this), MyCommonItemDetailFragment.this.getContext());
                           }
                        } catch (Exception e) {
                           e.printStackTrace();
                           Log.e("ItemDetailFragment", "initTags failed.");
                        }
                     }
                  }

               }
            });
            Iterator iterator = this.emojiItem.tags.iterator();

            // The loop stops at the first empty tag text and returns, so later tags are not shown;
            // tags "a", "", "b" show only "a".
            for(int added = 0; added < tagCount && iterator.hasNext(); ++added) {
               MyTag tag = (MyTag)iterator.next();
               String text = tag.tag;
               if (TextUtils.isEmpty(text)) {
                  return;
               }

               EmojiTag emojiTag = new EmojiTag(text);
               emojiTag.textColor = tagTextColor;
               emojiTag.backgroundColor = tagBgColor;
               emojiTag.borderColor = Color.parseColor("#555555");
               emojiTag.radius = 10.0F;
               emojiTag.textSize = 14.0F;
               emojiTag.borderWidth = 1.0F;
               emojiTag.selectedTextColor = tagTextColor;
               tagView.addTag(emojiTag);
            }

            tagView.addTags(extraTags);
         }
      }

   }

   /**
    * Optimistic toggle: the flag and icon change immediately, then the new state is saved
    * asynchronously. It does nothing when no item is set. For example, false becomes true, the
    * icon switches to favorite_select, and true is saved.
    */
   public void toggleFavorite() {
      if (this.emojiItem != null) {
         boolean wasFavorite = this.isFavorite;
         this.isFavorite = !wasFavorite;
         if (this.favImage != null) {
            this.favImage.setImageResource(!wasFavorite ? R.drawable.favorite_select : R.drawable.favorite);
         }

         EmojiDataLayer.getInstance().saveEmojiAsync(this.emojiItem, this.isFavorite);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(R.layout.fragment_my_item_detail, container, false);
      this.imageContainer = (RelativeLayout)root.findViewById(R.id.imageLayout);
      // The ad helper is attached to the ad container within the layout just inflated.
      this.initAd(root);
      this.gifView = (GifImageView)root.findViewById(R.id.gifview);
      LinearLayout shareLayout = (LinearLayout)root.findViewById(R.id.shareLayout);
      shareLayout.setBackgroundColor(this.getContext().getResources().getColor(R.color.imageview_item_Bg));
      shareLayout.setClickable(true);
      this.tagConiner = (FrameLayout)root.findViewById(R.id.taglistplacehold);
      this.shareView = (RecyclerView)root.findViewById(R.id.shareView);
      this.progress = (DonutProgress)root.findViewById(R.id.progress);
      RelativeLayout imageLayout = (RelativeLayout)root.findViewById(R.id.imageRelativeLayout);
      // Swiping left moves to the next item and swiping right to the previous one, a single tap
      // closes the fragment, and vertical swipes are ignored; a null neighbour leaves the current
      // item in place.
      imageLayout.setOnTouchListener(new GestureTouchListener(this.getActivity()) {
         @Override
         public void onSwipeDown() {
         }

         @Override
         public void onSwipeLeft() {
            MyEmojiItem item = MyCommonItemDetailFragment.this.getNextItem();
            if (item != null) {
               MyCommonItemDetailFragment.this.setEmojiAndRefresh(item);
            }

         }

         @Override
         public void onSwipeRight() {
            MyEmojiItem item = MyCommonItemDetailFragment.this.getPrevItem();
            if (item != null) {
               MyCommonItemDetailFragment.this.setEmojiAndRefresh(item);
            }

         }

         @Override
         public void onSwipeUp() {
         }

         @Override
         public boolean onSingleTap(MotionEvent event) {
            MyCommonItemDetailFragment.this.popBackStack();
            return true;
         }
      });
      // The left arrow goes to the previous item, the same as swiping right.
      this.swipeLeftButton = (Button)root.findViewById(R.id.swipeLeftButton);
      this.swipeLeftButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MyEmojiItem item = MyCommonItemDetailFragment.this.getPrevItem();
            if (item != null) {
               MyCommonItemDetailFragment.this.setEmojiAndRefresh(item);
            }

         }
      });
      // The right arrow goes to the next item, the same as swiping left.
      this.swipeRightButton = (Button)root.findViewById(R.id.swiperightbutton);
      this.swipeRightButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            MyEmojiItem item = MyCommonItemDetailFragment.this.getNextItem();
            if (item != null) {
               MyCommonItemDetailFragment.this.setEmojiAndRefresh(item);
            }

         }
      });
      // All views used by refreshContent have been found by this point; setupShareList then fills
      // the share row.
      this.bindViews(root);
      this.refreshContent();
      this.setupShareList();
      return root;
   }

   @Override
   public void onDetach() {
      super.onDetach();
      MySetting.getInstance().deleteShareMedia();
      MyBaseActivity activity = AppBootstrap.getCurrentActivity();
      if (activity != null) {
         activity.showNavigationbar(shouldShowNavigationBar());
      }

   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   /**
    * Pops through the current activity's manager, immediately, so the back stack has changed
    * before the caller continues, as the tag click does before opening a search. Exceptions, such
    * as an IllegalStateException after state has been saved, are only logged.
    */
   public void popBackStack() {
      MyBaseActivity activity = AppBootstrap.getCurrentActivity();
      if (activity != null) {
         try {
            activity.getSupportFragmentManager().popBackStackImmediate();
         } catch (Exception e) {
            Log.e("ItemDetailFragment", "onPressBackButton failed.");
         }
      }

   }

   /**
    * The body is "uid:" plus the user id, followed by the item's Gson JSON, and the same text is
    * copied to the clipboard. With no item, the body is empty and the clipboard is untouched, but
    * the email is still attempted; if it cannot be sent, a toast is shown.
    */
   public void reportIssue() {
      String json = "";
      StringBuilder report = new StringBuilder();
      if (this.emojiItem != null) {
         json = (new Gson()).toJson(this.emojiItem, MyEmojiItem.class);
         report.append("uid:" + EmojiDataLayer.getInstance().getCurrentUserId());
         report.append(json);
         ((ClipboardManager)this.getActivity().getSystemService("clipboard")).setText(report);
      }

      DeviceUtils.sendReportEmail(this.getString(R.string.report_str), report.toString(), this.getContext(), new DeviceUtils.EmailFailedListener() {
         @Override
         public void onFailed() {
            Toast.makeText(MyCommonItemDetailFragment.this.getContext(), R.string.email_fail, Toast.LENGTH_SHORT).show();
         }
      });
   }

   /**
    * Uses whatever gifView currently shows, which is null while a load is in progress, because
    * loadGifImage clears the view first.
    */
   public void saveEmoji() {
      ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage().onCopy(this.emojiItem, this.gifView.getDrawable(), this.getActivity());
   }

   /**
    * Resets gifLoaded before swapping the item, so the flag stays false until the new image
    * arrives.
    */
   public void setEmojiAndRefresh(MyEmojiItem item) {
      this.gifLoaded = false;
      this.emojiItem = item;
      this.refreshContent();
   }

   /**
    * Held weakly, so the navigator's lifetime is owned by whoever set it.
    */
   public void setItemNavigator(ItemNavigator navigator) {
      this.itemNavigator = new WeakReference(navigator);
   }

   /**
    * Hands the current item and its displayed drawable to the share manager's onSend.
    */
   public void shareToQq() {
      ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage().onSend(this.emojiItem, this.gifView.getDrawable(), this.getActivity());
   }

   /**
    * Hands the current item and its displayed drawable to the share manager's onSave.
    */
   public void shareToQqZone() {
      ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage().onSave(this.emojiItem, this.gifView.getDrawable(), this.getActivity());
   }

   public void shareToWeibo() {
   }

   /**
    * The share call only happens when an item is set, but the use is recorded either way, because
    * the record call sits outside the null check.
    */
   public final void shareToSystemPackage(eMySystemPackage systemPackage) {
      EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
      if (this.emojiItem != null) {
         shareManage.onFilter(this.emojiItem, this.gifView.getDrawable(), this.getActivity(), "");
      }

      EmojiDataLayer.getInstance().recordEmojiUse(this.emojiItem, "System", "");
   }

   /**
    * Guards on gifView rather than on the item, then records the use under "wechat_firend" whether
    * or not the share call ran.
    */
   public void shareToWechatMoments() {
      EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
      if (this.gifView != null) {
         shareManage.onShareFromActivity(this.emojiItem, this.gifView.getDrawable(), this.getActivity());
      }

      EmojiDataLayer.getInstance().recordEmojiUse(this.emojiItem, "wechat_firend", "");
   }

   /**
    * Passes the item and drawable to the share manager's onDelete, then records the use under
    * "wechat".
    */
   public void shareToWechat() {
      EmojiActionListener shareManage = ((ShareManagerProvider)AppBootstrap.getApplication()).provideShareManage();
      if (this.gifView != null) {
         shareManage.onDelete(this.emojiItem, this.gifView.getDrawable(), this.getActivity());
      }

      EmojiDataLayer.getInstance().recordEmojiUse(this.emojiItem, "wechat", "");
   }

   /**
    * Opens the editor on the current activity with this fragment's sourceType, the current item
    * and the hot-expression list from settings.
    */
   public void openGifMaker() {
      ArrayList<String> hotExpressions = MySetting.getInstance().getHotExpressions();
      MyGifMakerFragment.openEmojiEditor(AppBootstrap.getCurrentActivity(), this.sourceType, this.emojiItem, hotExpressions, null);
   }

   /**
    * A new helper is created on each onCreateView and attached to the adcontainer frame of that
    * layout.
    */
   public void initAd(View root) {
      this.pageBannerAdHelper = new BannerAdHelper();
      FrameLayout adContainer = (FrameLayout)root.findViewById(R.id.adcontainer);
      this.pageBannerAdHelper.attachAdView(this.getActivity(), adContainer);
   }

   /**
    * ALL is the value used by the share row's fallback to the system chooser.
    */
   public static enum eMySystemPackage {
      ALL,
      QQ,
      Facebook,
      Email,
      Message;

      private eMySystemPackage() {
      }

      /**
       * Returns a new array on each call, in declaration order.
       */
      public static eMySystemPackage[] allPackages() {
         return new eMySystemPackage[]{ALL, QQ, Facebook, Email, Message};
      }
   }
}
