/*
 * Shows one emoji item full screen as an animated image and lets the user page to neighbouring
 * items, share it, open the maker or leave. Neighbours come from an ItemNavigator that is held
 * weakly. Swipes, the arrow buttons and showItem all replace emojiItem and call refresh, which
 * updates arrow visibility and starts a cancellable image load. Each load callback checks that its
 * URL still matches the current item before touching the views, so late results for an earlier
 * item are dropped. On detach the navigation bar and status bar are restored according to
 * whichever fragment is now on top of the back stack.
 */
package app.ui.share;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import layout.maker.MyGifMakerFragment;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;

import app.lorrelin.MySetting;

import emoji.share.ShareManagerProvider;

import layout.maker.MyCustomFinishFragment.ItemNavigator;

import com.elrirel.ActivityResultListener;

public class ItemDetailFragment extends Fragment implements ActivityResultListener {
  public Button swipeLeftButton;
  public Button swipeRightButton;
  public DonutProgress progressView;
  public MyEmojiItem emojiItem;
  public String source;

  public GifImageView gifView;
  /**
   * Set true only when the load for the current item finishes; showItem and a failed load reset it
   * to false.
   */
  public boolean gifLoaded = false;

  /**
   * Flag handed to the image loader for the load in progress; loadGif cancels it before starting
   * another, and the callbacks set it to null once the current item's load ends.
   */
  public CancelFlag loadCallback = new CancelFlag();
  /**
   * Held weakly so the fragment does not keep the navigator alive; once it is collected,
   * getNextItem and getPreviousItem return null and both arrows hide.
   */
  public WeakReference<ItemNavigator> itemProvider;


  /**
   * Points at the most recently created fragment; newInstance replaces it on every call.
   */
  public static WeakReference<ItemDetailFragment> currentInstance = null;
  public int index = 0;

  /**
   * Always builds a new fragment and records it in currentInstance; a null or empty reason is
   * stored as "unknown", so source is never empty.
   */
  public static ItemDetailFragment newInstance(MyEmojiItem item, String showReason, int index) {
    ItemDetailFragment fragment;
    if (currentInstance != null) {
      fragment = currentInstance.get();
    }

    // 始终创建新的实例
    {
      fragment = new ItemDetailFragment();
      fragment.index = index;
      currentInstance = new WeakReference<ItemDetailFragment>(fragment);
    }
    fragment.emojiItem = item;
    fragment.source = showReason;
    if (showReason == null || showReason.length() < 1) {
      fragment.source = "unknown";
    }
    return fragment;
  }

  /**
   * get the item shown by the fragment
   *
   * @param fragment detail
   * @return item
   */
  public static MyEmojiItem getEmojiItem(ItemDetailFragment fragment) {
    return fragment.emojiItem;
  }

  /**
   * Each arrow becomes INVISIBLE, which keeps its layout space, when there is no item in that
   * direction or no navigator. The buttons are assigned in onCreateView, so this must run after
   * it.
   */
  public void updateSwipeButtons() {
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
   * Pops the top back stack entry of the current activity immediately; any failure is only logged.
   */
  public void goBack() {
    FragmentActivity activity = AppBootstrap.getCurrentActivity();
    if (activity != null) {
      try {
        activity.getSupportFragmentManager().popBackStackImmediate();
      } catch (Exception e) {
        Log.e("ItemDetailFragment", "onPressBackButton failed.");
      }
    }
  }

  /**
   * Shares whatever drawable gifView holds now, which is null while a load is running and the
   * error drawable after a failure.
   */
  public void share() {
    ((ShareManagerProvider) AppBootstrap.getApplication()).provideShareManage().onShareFromActivity(emojiItem,
            gifView.getDrawable(), getActivity());
  }

  /**
   * gifLoaded is cleared before refresh so the new item counts as not loaded until its own load
   * finishes.
   */
  public void showItem(MyEmojiItem item) {
    this.gifLoaded = false;
    this.emojiItem = item;
    refresh();
  }

  public void setItemProvider(ItemNavigator provider) {
    this.itemProvider = new WeakReference<ItemNavigator>(provider);
  }

  /**
   * Opens the editor with this fragment's index and item plus the saved hot expression list.
   */
  public void openMaker() {
    ArrayList<String> hotExpressions = MySetting.getInstance().getHotExpressions();

    MyGifMakerFragment.openEmojiEditorWithFlag(AppBootstrap.getCurrentActivity(), this.index, emojiItem,
            hotExpressions, null, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           final Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_selvilio_itemdetail, container, false);
    gifView = (GifImageView) view.findViewById(R.id.gifview);

    // Full screen and the hidden navigation bar set here are undone in onDetach.
    MyBaseActivity activity = AppBootstrap.getCurrentActivity();
    if (activity != null) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      activity.showNavigationbar(false);
    }

    progressView = (DonutProgress) view.findViewById(R.id.progress);

    RelativeLayout afterShadowLayout = view.findViewById(R.id.imageRelativeLayout);

    // Swipes work like page turns: swiping right shows the previous item and swiping left the next
    // one; up and down do nothing, and a single tap leaves the detail view.
    afterShadowLayout.setOnTouchListener(new GestureTouchListener(getActivity()) {
      @Override
      public void onSwipeRight() {
        MyEmojiItem nextItem = ItemDetailFragment.this.getPreviousItem();
        if (nextItem != null) {
          ItemDetailFragment.this.showItem(nextItem);
        }
      }

      @Override
      public void onSwipeUp() {

      }

      @Override
      public void onSwipeLeft() {
        MyEmojiItem nextItem = ItemDetailFragment.this.getNextItem();
        if (nextItem != null) {
          ItemDetailFragment.this.showItem(nextItem);
        }
      }

      @Override
      public void onSwipeDown() {

      }

      @Override
      public boolean onSingleTap(MotionEvent e) {
        ItemDetailFragment.this.goBack();
        return true;
      }
    });

    // The arrow buttons use the same previous/next lookups as the swipes, so both inputs reach the
    // same item.
    swipeLeftButton = (Button) view.findViewById(R.id.swipeLeftButton);
    swipeLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MyEmojiItem nextItem = ItemDetailFragment.this.getPreviousItem();
        if (nextItem != null) {
          ItemDetailFragment.this.showItem(nextItem);
        }
      }
    });
    swipeRightButton = (Button) view.findViewById(R.id.swiperightbutton);
    swipeRightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MyEmojiItem nextItem = ItemDetailFragment.this.getNextItem();
        if (nextItem != null) {
          ItemDetailFragment.this.showItem(nextItem);
        }
      }
    });

    // gifView, progressView and the buttons must all be found before refresh, since refresh and
    // the load callbacks use them.
    bindButtons(view);
    refresh();


    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // deleteShareMedia runs on every detach, whatever item was shown.
    MySetting.getInstance().deleteShareMedia();

    MyBaseActivity activity = AppBootstrap.getCurrentActivity();
    if (activity != null) {
      // Both settings are chosen from the entry now on top of the back stack, since this fragment
      // is on its way out.
      activity.showNavigationbar(isNavigationVisible());
      if (isStatusBarNeeded()) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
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
   * Asks the navigator for the item after the one shown; null means there is no next item or no
   * navigator.
   */
  public MyEmojiItem getNextItem() {
    if (itemProvider != null) {
      ItemNavigator itemNavigator = itemProvider.get();
      if (itemNavigator != null) {
        return itemNavigator.getNext(this.emojiItem);
      }
    }
    return null;
  }

  /**
   * Mirror of getNextItem for the item before the one shown.
   */
  public MyEmojiItem getPreviousItem() {
    if (itemProvider != null) {
      ItemNavigator itemNavigator = itemProvider.get();
      if (itemNavigator != null) {
        return itemNavigator.getPrevious(this.emojiItem);
      }
    }
    return null;
  }

  // bind back button, maker button and share button actions
  public void bindButtons(View view) {
    ImageView backButton = (ImageView) view.findViewById(R.id.back_bt);
    ImageView editButton = (ImageView) view.findViewById(R.id.maker_bt);
    ImageView shareButton = (ImageView) view.findViewById(R.id.save_bt);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ItemDetailFragment.this.goBack();
      }
    });

    // The analytics event is sent each time the view is built, for the item shown at that moment,
    // not on later swipes.
    if (emojiItem != null) {
      ProductAnalytics.trackTemplateEvent("template_detail", emojiItem.resId);
    }

    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ItemDetailFragment.this.openMaker();
      }
    });
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ItemDetailFragment.this.share();
      }
    });
  }

  public void refresh() {
    updateSwipeButtons();
    loadGif();
  }

  public void loadGif() {
    try {
      // Cancelling the earlier load first keeps its result from being applied to the new item.
      if (loadCallback != null) {
        loadCallback.cancel();
      }

      String imageUrl = MySetting.getInstance().getImageUrl(emojiItem);
      // With no URL it returns before clearing gifView, so the previous image and progress state
      // stay on screen.
      if (imageUrl == null || imageUrl.length() < 1) {
        Log.e("ItemDetailFragment", "initGifImage: null url");
        return;
      }
      // The progress ring is shown only for uncached images; a cached one loads without it.
      boolean imageCached = MyImageManage.getInstance().isCached(imageUrl);
      if (!imageCached) {
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();
      }
      // Clearing the image keeps the previous item from showing while the new one loads.
      gifView.setImageDrawable(null);
      loadCallback = new CancelFlag();
      MyImageManage.getInstance().loadImage(imageUrl, loadCallback, new MyImageManage.ImageLoadListener() {
        @Override
        public void onFailed(String url, Exception e, Drawable errorDrawable) {
          String shareImageURL = MySetting.getInstance().getImageUrl(getEmojiItem(ItemDetailFragment.this));
          // Compares the failed URL with the URL of the item shown now, so a failure for an item
          // already paged away leaves the views alone.
          if (url.equals(shareImageURL)) {
            gifLoaded = false;
            loadCallback = null;
            progressView.setVisibility(View.GONE);
            gifView.setImageDrawable(errorDrawable);
          }
        }

        @Override
        public void onFinish(String url, String localFilePath, Drawable drawable) {
          if (url.equals(MySetting.getInstance().getImageUrl(getEmojiItem(ItemDetailFragment.this)))) {
            gifLoaded = true;
            gifView.setImageDrawable(drawable);
            progressView.setVisibility(View.GONE);
            loadCallback = null;
          } else {
            // A drawable that finished for an item no longer shown is passed to FrameDecoderDrawable.releaseDrawable instead of
            // being displayed.
            FrameDecoderDrawable.releaseDrawable(drawable);
          }
        }

        @Override
        public void onProgress(String url, float progress) {
          if (url.equals(MySetting.getInstance().getImageUrl(getEmojiItem(ItemDetailFragment.this)))) {
            // Progress arrives as a fraction and is shown as a percent, so 0.42 becomes 42.
            progressView.setProgress((int) (progress * 100f));
          }
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * True when there is no activity and false when the top back stack entry name starts with
   * "diycustomfragment"; otherwise the activity decides. A null entry name throws inside the try
   * and falls through to the activity's answer.
   */
  public static boolean isStatusBarNeeded() {
    MyBaseActivity activity = AppBootstrap.getCurrentActivity();
    if (activity == null) {
      return true;
    }

    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    if (backStackEntryCount > 0) {
      FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
      try {
        if (backStackEntry.getName().startsWith("diycustomfragment")) { // on custom fragment
          return false;
        }
      } catch (Exception e) {
      }
    }
    return activity.isNeedShowStatusBar();
  }

  /**
   * False when the top back stack entry name starts with one of the five listed prefixes; no
   * activity, an empty back stack or a null entry name all give true.
   */
  public static boolean isNavigationVisible() {
    FragmentActivity activity = AppBootstrap.getCurrentActivity();
    if (activity == null) {
      return true;
    }

    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    if (backStackEntryCount > 0) {
      FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(backStackEntryCount - 1);
      try {
        if (backStackEntry.getName().startsWith("search")
                || backStackEntry.getName().startsWith("diycustomfragment")
                || backStackEntry.getName().startsWith("SearchFeature")
                || backStackEntry.getName().startsWith("itemdetail")
                || backStackEntry.getName().startsWith("MakerImageSearch")) {
          return false;
        }
      } catch (Exception e) {
      }
    }
    return true;
  }
}
