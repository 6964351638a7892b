/*
 * Shows search results for a keyword in one of two ways: as an in-app emoji list driven by an
 * EmojiListController, or as a web image search in a WebView, with the active way chosen by
 * searchSource. The static openers first check the top back stack entry and reuse a search
 * fragment that is already showing; if there is none, they add a new one under a "search" tag.
 * onCreateView looks up the views, optionally attaches a PageBanner, then calls
 * updateSearchSource, setupSourceList, setupSearchInput, setupWebView and registerReceiver in that
 * order, so the first search starts before the input handlers exist. A tap on a web image goes to
 * handleImageUrl, which either broadcasts the URL to the screen that asked for an image or opens a
 * detail fragment. pageVersion, hasEnoughImages and loadFailed together decide whether the banner
 * may show for the current web page.
 */
package layout.maker.search;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.SharedPrefsListStore;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.TopActivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import layout.ads.PageBanner;
import layout.common.views.MyImageAboveTextButton;

import app.editor.ColorPickerAdapter;
import app.editor.ColorPickerAdapter.ColorItem;

import common.FeatureCheck;

import app.lorrelin.MySetting;

import com.elrirel.ActivityResultListener;

import app.ui.share.ItemDetailFragment;

import emojilist.EmojiItemView;

// 搜索结果

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyCommonSearchResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class MyCommonSearchResultFragment extends Fragment implements
        ActivityResultListener {
    /**
     * Set in onAttach only when the host context implements SearchHostCallback, and cleared in
     * onDetach; nothing else in this class reads it.
     */
    public SearchHostCallback listener;

    /**
     * Set by the openers to the container this fragment was added into, and passed on to the
     * detail fragments that showItemDetail and showStickerDetail create.
     */
    public int containerId;

    /**
     * Only the factory methods create this, and onCreateView, runSearch and the banner predicate
     * all use it. A fragment must therefore come from newInstance or newInstanceWithSource before
     * its view is built.
     */
    public EmojiListController loader;

    public ImageButton backButton;

    /**
     * A horizontal list of the search sources, filled by setupSourceList from buildSourceItems.
     */
    public RecyclerView sourceList;

    /**
     * Holds the loader's list view. It is visible only for the in-app source, and webViewLayout is
     * always toggled to the opposite state.
     */
    public FrameLayout resultContainer;


    /**
     * Every path that sets the source hides this and shows remindText instead.
     */
    public ImageView giphyLogo;
    public TextView remindText;

    /**
     * Besides holding the WebView, its visibility tells the search input handlers whether to run a
     * web query or an in-app search.
     */
    public RelativeLayout webViewLayout;
    public EditText searchInput;
    public ImageView searchButton;
    public ImageView clearButton;

    private WebView webView;

    private ProgressBar progressBar;
    // 当前页状态
    private boolean loadFailed;
    /**
     * Result of the last image count run by detectLoadedImages for the current page. The banner
     * predicate uses it for web sources, and resetPageState clears it.
     */
    public boolean hasEnoughImages;
    /**
     * Bumped by resetPageState. An asynchronous JavaScript result is applied only if this value is
     * still the one captured when the script started, so results from an older page are dropped.
     */
    public int pageVersion;
    /**
     * Read in onCreateView to decide whether to build the banner. The openers also compare it so
     * that a banner fragment is reused only for a banner request, and a fragment without a banner
     * only for a request without one.
     */
    public boolean showBanner;
    /**
     * Exists only when showBanner was true at view creation, and is set back to null in
     * onDestroyView. Every use below checks it for null first.
     */
    public PageBanner banner;

    /**
     * Created by registerReceiver each time the view is built. It listens on the local broadcast
     * manager.
     */
    public BroadcastReceiver receiver;

    /**
     * Chooses how handleImageUrl routes a tapped web image. "SEARCH_RESULT" opens a detail
     * fragment, while "BG", "STICKER", "MAIN" and "CHOOSE_IMAGE" send a broadcast.
     */
    public String source = "SEARCH_RESULT";
    /**
     * The source currently shown. SnapEmoji uses the loader and resultContainer; Google and Baidu
     * use the WebView and the URLs and scripts from MySetting.
     */
    public searchFromWho searchSource = searchFromWho.SnapEmoji;
    /**
     * The keyword the view starts with. Each submit from the search input overwrites it with the
     * trimmed text.
     */
    public String searchQuery;
    public boolean addToStack = true;
    public boolean dirty = false;
    /**
     * Three search sources. Only SnapEmoji goes through the in-app loader; the other two load web
     * pages.
     */
    public enum searchFromWho {
        SnapEmoji,Google,Baidu
    }

    /**
     * One shared factory, passed to every EmojiListController built here, that turns each item tag
     * into a MyCommonEmojiItemView.
     */
    public static EmojiListController.ItemViewFactory emojiFactory = new EmojiListController.ItemViewFactory() {
        @Override
        public EmojiItemView createItemView(String tag, Context context) {
            return MyCommonEmojiItemView.create(context, tag);
        }
    };

    public MyCommonSearchResultFragment() {
    }

    /**
     * Builds the loader against the app's current activity rather than this fragment's own,
     * because the fragment is not attached yet. The keyword goes both to the loader and to
     * searchQuery, so the input box and the first search agree. The source string stays empty, so
     * tapped web images fall through every branch in handleImageUrl.
     */
    public static MyCommonSearchResultFragment newInstance(String keyword,int searchSource, boolean addToStack) {
        MyCommonSearchResultFragment fragment = new MyCommonSearchResultFragment();

        fragment.loader = new EmojiListController(AppBootstrap.getCurrentActivity(), fragment, "", emojiFactory);
        fragment.loader.searchKeyword = keyword;
        fragment.addToStack = addToStack;
        fragment.loader.searchSource = searchSource;
        fragment.loader.searching = true;
        fragment.searchQuery = keyword;
        return fragment;
    }

    /**
     * Same as newInstance, but also stores the source string in the fragment and in the loader,
     * which decides where handleImageUrl sends tapped images.
     */
    public static MyCommonSearchResultFragment newInstanceWithSource(String source,String keyword,int searchSource, boolean addToStack) {
        MyCommonSearchResultFragment fragment = new MyCommonSearchResultFragment();
        fragment.source = source;
        fragment.loader = new EmojiListController(AppBootstrap.getCurrentActivity(), fragment, source, emojiFactory);
        fragment.loader.searchKeyword = keyword;
        fragment.addToStack = addToStack;
        fragment.loader.searchSource = searchSource;
        fragment.loader.searching = true;
        fragment.searchQuery = keyword;
        return fragment;
    }

    /**
     * Opens or reuses a search result with a banner.
     */
    public static void openSearch(String keyword, boolean addToStack, int containerId) {
        openSearchResult(keyword, addToStack, containerId, true);
    }

    /**
     * Opens or reuses a search result without a banner.
     */
    public static void openSearchWithContext(String keyword, boolean addToStack, int containerId,
                                             Context context) {
        openSearchResult(keyword, addToStack, containerId, false);
    }

    // 打开搜索结果：栈顶已是同类搜索结果窗口时，关键字相同则直接返回，否则在该窗口内重新搜索；否则打开一个新窗口
    public static void openSearchResult(String keyword, boolean addToStack, int containerId, boolean showBanner) {
        // When there is no current activity, nothing opens and nothing is reused.
        FragmentActivity activity = AppBootstrap.getCurrentActivity();
        if (activity != null) {

            FragmentManager manager = activity.getSupportFragmentManager();
            // Only the topmost back stack entry, at index count - 1, is checked for reuse.
            int n = manager.getBackStackEntryCount();
            if (n > 0) {
                n--;
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(n);
                if (backEntry != null) {
                    // Reuse works because the fragment tag and the back stack name are the same
                    // string, "search" followed by a timestamp, given by the add below.
                    if (backEntry.getName().startsWith("search")) {
                        Fragment search = manager.findFragmentByTag(backEntry.getName());

                        if (search instanceof MyCommonSearchResultFragment) {
                            MyCommonSearchResultFragment searchNew = (MyCommonSearchResultFragment) search;

                            // The banner flags must match. For example, if a fragment without a
                            // banner is on top and openSearch asks for a banner, this check fails
                            // and a second fragment is stacked above it.
                            if (searchNew.showBanner == showBanner) {
                                String keyword2 = searchNew.loader.searchKeyword;
                                // With the same keyword nothing happens. With a different one, or
                                // when the old keyword is null, the existing fragment searches
                                // again.
                                if (keyword2 != null && keyword2.equals(keyword)) {
                                    return;
                                } else {
                                    // runSearch always reloads the in-app loader, whatever source
                                    // the reused fragment is currently showing.
                                    searchNew.runSearch(keyword);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // The 2 given here is the same source code that runSearch writes into the loader.
            MyCommonSearchResultFragment fragment = newInstance(keyword,2, addToStack);
            fragment.showBanner = showBanner;
            fragment.containerId = containerId;
            // The millisecond timestamp makes each tag distinct, and the "search" prefix is what
            // the reuse check above looks for.
            String name = "search" + System.currentTimeMillis();
            // The fragment is added, not swapped in, so whatever was in the container stays below
            // it and shows again when this entry is popped.
            FragmentTransaction t = manager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                   t.add(containerId, fragment, name)
                    .addToBackStack(name).commit();
        }
    }

    /**
     * Same reuse and open logic as openSearchResult, but for a given activity. It reuses only
     * fragments without a banner and never turns the banner on. It also passes the source string
     * through, so tapped images are routed per handleImageUrl.
     */
    public static void openSearchInActivity(String source,String keyword, boolean addToStack,
            FragmentActivity activity, int containerId) {
        if (activity != null) {
            FragmentManager manager = activity.getSupportFragmentManager();
            int n = manager.getBackStackEntryCount();
            if (n > 0) {
                n--;
                FragmentManager.BackStackEntry backEntry = manager.getBackStackEntryAt(n);
                if (backEntry != null) {
                    if (backEntry.getName().startsWith("search")) {
                        Fragment search = manager.findFragmentByTag(backEntry.getName());

                        if (search instanceof MyCommonSearchResultFragment) {
                            MyCommonSearchResultFragment searchNew = (MyCommonSearchResultFragment) search;
                            if (searchNew.showBanner == false) {
                                String keyword2 = searchNew.loader.searchKeyword;
                                if (keyword2 != null && keyword2.equals(keyword)) {
                                    return;
                                } else {
                                    searchNew.runSearch(keyword);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            MyCommonSearchResultFragment fragment = newInstanceWithSource(source, keyword, 2, addToStack);
            String name = "search" + System.currentTimeMillis();
            fragment.containerId = containerId;
            FragmentTransaction t = manager.beginTransaction().setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
            t.add(containerId, fragment, name)
                    .addToBackStack(name).commit();
        }
    }

    /**
     * Runs after every finished page. It loads a per-engine script string from MySetting through
     * loadUrl, so the script applies to each page the WebView finishes, including followed links.
     */
    private void loadSearchHome() {
        String strBlockJS = "";
        if (searchSource == searchFromWho.Baidu){
            strBlockJS = MySetting.getInstance().getBaiduSearchJs();
        }else if (searchSource == searchFromWho.Google){
            strBlockJS = MySetting.getInstance().getGoogleBlockJs();
        }
        webView.loadUrl(strBlockJS);
    }
    /**
     * Shared by the source list when switching sources. updateSearchSource does the same two steps
     * itself.
     */
    public void showRemindText() {
        giphyLogo.setVisibility(View.GONE);
        remindText.setVisibility(View.VISIBLE);
    }
    /**
     * The exact search URL last built by loadSearchQuery, set to null in onDestroyView. Pages
     * reached in other ways do not match it, so their images are never counted.
     */
    public String currentUrl;
    /**
     * Measures only when all of these hold: a banner exists, the callback's view is this
     * fragment's WebView, the load did not fail, the view still shows url, and url or the view's
     * original URL equals currentUrl. The original-URL test lets a redirected search page still
     * count.
     */
    private void detectLoadedImages(WebView view, String url) {
        if (banner == null || view != webView || loadFailed
                || !TextUtils.equals(url, view.getUrl())
                || currentUrl == null
                || (!currentUrl.equals(url) && !currentUrl.equals(view.getOriginalUrl()))) {
            return;
        }
        // Captured before the asynchronous script runs. A page start, an error or onDestroyView in
        // the meantime bumps pageVersion, and the late result is then ignored.
        int version = pageVersion;
        // The script counts images that are at least 64x64 in natural size and at least 48x48 on
        // screen, and returns true as soon as it finds the second one. For example, one large
        // photo and many small icons give false, while two thumbnails give true.
        view.evaluateJavascript("(function(){var count=0; for(var i=0;i<document.images.length;i++){var img=document.images[i];if(img.naturalWidth>=64&&img.naturalHeight>=64&&img.offsetWidth>=48&&img.offsetHeight>=48&&++count>=2)return true;} return false;})()",
                result -> {
                    if (version == pageVersion && banner != null) {
                        // evaluateJavascript passes the result as a JSON string, so a boolean true
                        // arrives as the text "true".
                        hasEnoughImages = "true".equals(result);
                        banner.updateVisibility();
                    }
                });
    }

    /**
     * Invalidates pending image counts and clears hasEnoughImages. The banner then recomputes,
     * which for web sources hides it until a new count succeeds.
     */
    private void resetPageState() {
        pageVersion++;
        hasEnoughImages = false;
        if (banner != null) {
            banner.updateVisibility();
        }
    }

    /**
     * An empty keyword changes nothing, not even the page state.
     */
    private void loadSearchQuery(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        resetPageState();
        // Blanks the view before the real query. The blank page's callbacks are filtered out by
        // detectLoadedImages, because its URL never equals currentUrl.
        webView.loadUrl("about:blank");
        String searchBaseUrl = "";
        if (searchSource == searchFromWho.Baidu)
            searchBaseUrl = MySetting.getInstance().getBaiduImageUrl();
        else if (searchSource == searchFromWho.Google)
            searchBaseUrl = MySetting.getInstance().getGoogleSearchUrl();

        String searchKeyword = "";
        try {
            // Form encoding turns spaces into plus signs, so "cute cat" becomes "cute+cat" and is
            // appended to the engine's base URL. If encoding throws, the keyword stays empty and
            // only the base URL is loaded.
            searchKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        currentUrl = searchBaseUrl + searchKeyword;
        webView.loadUrl(currentUrl);
    }


    /**
     * The order of items matters because the list shows them left to right. The in-app source is
     * omitted only for the "selvilio" app name, Google is omitted in the China edition, and Baidu
     * is always present. colorItem.color holds a drawable id, which onColorSelected uses to tell
     * the sources apart.
     */
    public List<ColorItem> buildSourceItems() {
        // The order here is the left-to-right order in the list, and the first item matches the
        // default that updateSearchSource picks.
        List<ColorItem> items = new ArrayList<>();
        ColorItem colorItem = new ColorItem();

        if (null == MySetting.getAppName() || !MySetting.getAppName().equals("selvilio")) {
            colorItem = new ColorItem();
            colorItem.text = getString(R.string.biaoqing_resource);
            colorItem.color = R.drawable.appwidget;
            items.add(colorItem);
        }

        if (!FeatureCheck.isChinaRegion()) {
            colorItem = new ColorItem();
            colorItem.text = getString(R.string.google_resource);
            colorItem.color = R.drawable.google_large;
            items.add(colorItem);
        }

        colorItem = new ColorItem();
        colorItem.text = getString(R.string.baidu_resource);
        colorItem.color = R.drawable.baidu_large;
        items.add(colorItem);
        return items;
    }
    /**
     * Sizes each item so that a fixed number fit across the screen. With more than three items it
     * uses 3.5 columns, leaving half an item visible to show that the list scrolls. For example,
     * on a 1080-pixel screen at density 3 with two items, each item is 1080 / 2 / 3 = 180. With a
     * single item there is nothing to choose, so the list is hidden.
     */
    public void setupSourceList() {
        sourceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        List<ColorItem> items = buildSourceItems();

        sourceList.setLayoutManager(layoutManager);
        int screenWidth = BitmapUtils.getScreenSize(getContext()).width;

        float columns, density;
        density = DeviceUtils2.getDensity(getContext());
        if (items.size() > 3)
            columns = 3.5f;
        else
            columns = items.size();

        if (columns == 1) {
            sourceList.setVisibility(View.GONE);
        }

        int width = (int) (screenWidth / columns / density);
        ColorPickerAdapter adapter = new ColorPickerAdapter(getContext(), width);
        adapter.setItems(items);
        // Tells the sources apart by the drawable id that buildSourceItems stored as the item
        // color. An empty input box falls back to the keyword "gif". The in-app branch swaps in
        // resultContainer, and the web branches swap in webViewLayout before loading.
        adapter.setOnColorSelectListener(new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(MyImageAboveTextButton button) {
                String  searchkey = searchInput.getText().toString();
                if (button.imageResId == R.drawable.appwidget) {
                                searchSource = searchFromWho.SnapEmoji;
                                remindText.setText(R.string.searchresultremindtextbiaoqing);
                                showRemindText();
                                resultContainer.setVisibility(View.VISIBLE);
                                webViewLayout.setVisibility(View.GONE);
                                loader.clearItems();
                    if (TextUtils.isEmpty(searchkey))
                        searchkey = "gif";
                    runSearch(searchkey);
                }else if (button.imageResId == R.drawable.baidu_large){
                    searchSource = searchFromWho.Baidu;
                    remindText.setText(R.string.searchresultremindtextbaidu);
                    showRemindText();
                    resultContainer.setVisibility(View.GONE);
                    webViewLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(searchkey))
                        searchkey = "gif";
                    loadSearchQuery(searchkey);
                }else if(button.imageResId == R.drawable.google_large){
                    searchSource = searchFromWho.Google;
                    remindText.setText(R.string.searchresultremindtextgoogle);
                    showRemindText();
                    resultContainer.setVisibility(View.GONE);
                    webViewLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(searchkey))
                        searchkey = "gif";
                    loadSearchQuery(searchkey);
                }
            }
        });
        sourceList.setAdapter(adapter);
    }

    /**
     * Empty keywords are ignored. Otherwise it points the loader at the keyword with source code
     * 2, clears the current items and loads again, so old results never mix with new ones.
     */
    public void runSearch(String keyword) {
        if (TextUtils.isEmpty(keyword))
            return;
        loader.searchKeyword = keyword;
        loader.searchSource = 2;//从哪个源来搜索
        loader.searching = true;
        loader.clearItems();
        loader.loadItems(true);
    }

    /**
     * The keyboard action and the search button run the same steps. Each non-empty trimmed query
     * is saved in the recent list of SharedPrefsListStore. Then the keyboard is hidden and
     * searchQuery is updated, and the query goes to the WebView or to the loader depending on
     * which layout is visible. An empty query only shows the search_hint toast.
     */
    public void setupSearchInput() {
        searchInput.setText(searchQuery);
        searchInput.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Go, Done and Next from the soft keyboard all submit, and so does a
                // hardware Enter, which arrives as IME_NULL and is acted on only on key down.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String text = v.getText().toString();
                    if (null != text) {
                        text = text.trim();
                        if (text.length() > 0)
                            SharedPrefsListStore.addRecentItem(getContext(), "TAKEOFFANDROID",
                                    "Countries", text);
                    }
                    // Hide keyboard
                    InputMethodManager inputManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                    searchQuery = text;
                    if (null != text) {
                        text = text.trim();
                        if (text.length() > 0) {
                            if (webViewLayout.getVisibility() == View.VISIBLE) {
                                loadSearchQuery(text);
                            } else {
                                runSearch(text);
                            }

                            return true;
                        }
                    }
                    Toast.makeText(getContext(), R.string.search_hint, Toast.LENGTH_LONG).show();
                    return true;

                }
                // Every editor action is reported as handled, including ones that did not submit.
                return true;
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = searchInput.getText().toString();
                if (null != text) {
                    text = text.trim();
                    if (text.length() > 0)
                        SharedPrefsListStore.addRecentItem(getContext(), "TAKEOFFANDROID",
                                "Countries", text);
                }
                // Hide keyboard
                InputMethodManager inputManager = (InputMethodManager)
                        getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

                searchQuery = text;
                if (null != text) {
                    text = text.trim();
                    if (text.length() > 0) {
                        if (webViewLayout.getVisibility() == View.VISIBLE) {
                            loadSearchQuery(text);
                        } else {
                            runSearch(text);
                        }

                        return;
                    }
                }
                Toast.makeText(getContext(), R.string.search_hint, Toast.LENGTH_LONG).show();
            }
        });
        // Clears only the input text; the results on screen stay.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
    }

    /**
     * Enables JavaScript, sets the user agent back to its own current value, exposes this fragment
     * to page scripts as "imagelistner", and installs PageWebViewClient. The touch listener turns
     * a tap, but not a drag, on an image into a call to handleImageUrl.
     */
    @SuppressLint("JavascriptInterface")
    public void setupWebView() {

        webView.getSettings().setJavaScriptEnabled(true);

        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua);
        webView.addJavascriptInterface(this, "imagelistner");
        PageWebViewClient webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setOnTouchListener(new View.OnTouchListener() {
            boolean moved = false;
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = x - lastX;
                        float dy = y - lastY;
                        // Movement is measured between consecutive events, not from the touch-down
                        // point. A drag of 3 pixels per event never sets moved, even after 30
                        // pixels in total. Once moved is set, it stays set until the next
                        // ACTION_DOWN.
                        if (java.lang.Math.abs(dx) > 5||java.lang.Math.abs(dy) > 5) {
                            moved = true;
                        }
                        lastX = x;
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!moved) {
                            // The hit test describes the element last touched. For image and
                            // image-link types, getExtra holds the image URL.
                            WebView.HitTestResult result = webView.getHitTestResult();
                            if (null != result) {
                                int type = result.getType();
                                if (type == WebView.HitTestResult.IMAGE_TYPE ||
                                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                                    String imgUrl = result.getExtra();
                                    handleImageUrl(imgUrl, source);
                                    // For an in-app search result from Baidu, the block script
                                    // from MySetting is loaded again one second after the tap.
                                    if (source.equals("SEARCH_RESULT") && searchSource == searchFromWho.Baidu)
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                //execute the task
                                                loadBlockScript();
                                            }
                                        }, 1000);
                                }
                            }
                        }
                        break;
                }

                // Returning false lets the WebView still scroll and handle clicks itself.
                return false;
            }
        });
    }

    public void updateSearchSource(){
        // The "selvilio" app has no in-app source, so it defaults to Baidu in the China edition
        // and to Google elsewhere. All other apps default to the in-app source. This matches the
        // first item offered by buildSourceItems.
        if(null != MySetting.getAppName() && MySetting.getAppName().equals("selvilio")) {
            if (FeatureCheck.isChinaRegion()) {
                searchSource = searchFromWho.Baidu;
                remindText.setText(R.string.searchresultremindtextbaidu);
            } else {
                searchSource = searchFromWho.Google;
                remindText.setText(R.string.searchresultremindtextgoogle);
            }
        }else{
            searchSource = searchFromWho.SnapEmoji;
            remindText.setText(R.string.searchresultremindtextbiaoqing);
        }

        // Both branches show the reminder text for the chosen source instead of the logo.
        giphyLogo.setVisibility(View.GONE);
        remindText.setVisibility(View.VISIBLE);

        // Starts the first search with searchQuery in the chosen mode. Both runSearch and
        // loadSearchQuery do nothing when the query is empty.
        if(searchSource == searchFromWho.SnapEmoji) {
            resultContainer.setVisibility(View.VISIBLE);
            webViewLayout.setVisibility(View.GONE);

            runSearch(searchQuery);

        }else{
            resultContainer.setVisibility(View.GONE);
            webViewLayout.setVisibility(View.VISIBLE);

            loadSearchQuery(searchQuery);
        }
        loader.loadItems(false);
    }

    /**
     * Any source string not listed here leaves the tap unhandled after logging. For
     * "SEARCH_RESULT", the item uses the URL as both image URLs and takes its extension from the
     * URL. Its id is the MD5 of the URL, so the same image always gets the same id. The China
     * edition opens MyCommonItemDetailFragment, and other editions open ItemDetailFragment.
     */
    public void handleImageUrl(String imgUrl,String source){
        Log.d("xibalama",imgUrl);
        Log.d("xibalama",imgUrl);
        if (source.equals("BG")) {
            // Each requesting screen has its own action name, and the URL travels in the "url"
            // extra. registerReceiver listens for the BG, STICKER and CHOOSE_IMAGE actions, so
            // picking an image for those screens also closes the search; "MAIN" is not among them.
            Intent intent = new Intent("LOAD_NETIMAGE_FINISH");
            intent.putExtra("url", imgUrl);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }else if (source.equals("STICKER")) {
            Intent intent = new Intent("LOAD_NETSTICKER_FINISH");
            intent.putExtra("url", imgUrl);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }else if (source.equals("MAIN")) {
            Intent intent = new Intent("LOAD_NETEDIT_FINISH");
            intent.putExtra("url", imgUrl);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }else if (source.equals("CHOOSE_IMAGE")) {
            Intent intent = new Intent("LOAD_NETPUZZLE_FINISH");
            intent.putExtra("url", imgUrl);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }else if (source.equals("SEARCH_RESULT")) {
            MyEmojiItem item = new MyEmojiItem();
            item.mdImageUrl = imgUrl;
            item.hqImageUrl = imgUrl;
            item.fileExt = FileUtils.getExtension(imgUrl);
            item.resId = Md5Utils.md5OfString(imgUrl);

            MyBaseActivity activity = AppBootstrap.getCurrentActivity();
            if (null == activity)
                return;
            if (FeatureCheck.isChinaRegion()) {
                showItemDetail(activity,item);
            }else{
                showStickerDetail(activity,item);
            }
        }
    }

    /**
     * On any of the three finish actions, this pops the top back stack entry, which normally
     * closes this search after an image was picked. Any exception from the pop, such as no
     * fragment manager once detached, is swallowed.
     */
    public void registerReceiver(){
        IntentFilter filter = new IntentFilter("LOAD_NETIMAGE_FINISH");
        filter.addAction("LOAD_NETSTICKER_FINISH");
        filter.addAction("LOAD_NETPUZZLE_FINISH");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try{
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.popBackStack();
                }catch (Exception e){

                }
            }
        };
        // 注册自定义动作（receiver的IntentFilter）
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, final String url) {
            // JavaScript is switched on again at every page start and finish, so the loaded
            // scripts and the image count always run.
            webView.getSettings().setJavaScriptEnabled(true);
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(webView, url);
            // The block script runs first, and the image count runs on the page as the script
            // leaves it.
            loadSearchHome();
            detectLoadedImages(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // Only this fragment's own WebView clears the error flag and restarts the page state.
            if (webView == MyCommonSearchResultFragment.this.webView) {
                loadFailed = false;
                resetPageState();
            }
            webView.getSettings().setJavaScriptEnabled(true);
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (view == webView) {
                loadFailed = true;
                resetPageState();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // Only main-frame HTTP errors count, so a broken thumbnail does not mark the whole
            // results page as failed.
            if (view == webView && request.isForMainFrame()) {
                loadFailed = true;
                resetPageState();
            }
        }

        /**
         * Every link opens in this same WebView, and the navigation is reported as handled. Such
         * pages do not match currentUrl, so their images are not counted for the banner.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * Reloads the Baidu block script from MySetting into the current page. It is used after an
     * image tap, when the page may have changed.
     */
    private void loadBlockScript(){
        Log.d("xibahahah", "执行block JS");
        String js = MySetting.getInstance().getBaiduBlockJs();
        webView.loadUrl(js);
    }

    /**
     * Always adds into R.id.fragment_container, not containerId; containerId is only passed on to
     * the detail fragment. The four animations cover entering, exiting and both directions of
     * popping the "itemdetail" entry.
     */
    public void showItemDetail(AppCompatActivity activity,MyEmojiItem item) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        MyCommonItemDetailFragment fragment = MyCommonItemDetailFragment
                .newInstance(item, "", containerId);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .add(R.id.fragment_container, fragment).addToBackStack("itemdetail")
                    .commit();
        }
    }
    /**
     * Same transaction as showItemDetail, but with ItemDetailFragment, which the non-China edition
     * uses.
     */
    public void showStickerDetail(AppCompatActivity activity,MyEmojiItem item) {

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ItemDetailFragment fragment = ItemDetailFragment
                .newInstance(item, "", containerId);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .add(R.id.fragment_container, fragment).addToBackStack("itemdetail")
                    .commit();
        }
    }

    /////////////////////////
    // fragment lifecycle
    /////////////////////////

    @Override
    public void onAttach(Context context) {
        // Keeps the host only when it implements SearchHostCallback; any other host leaves
        // listener null.
        super.onAttach(context);
        if (context instanceof SearchHostCallback) {
            listener = (SearchHostCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflate the layout for this fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // updateSearchSource needs remindText, giphyLogo, resultContainer, webViewLayout, webView
        // and the loader's view, so it must run after all the lookups and after loader.createView.
        View view = inflater.inflate(R.layout.fragment_my_search_new_result, container, false);
        sourceList = (RecyclerView) view.findViewById(R.id.from_who);
        giphyLogo = view.findViewById(R.id.giphy_logo);
        remindText = view.findViewById(R.id.remind_text);
        webViewLayout = (RelativeLayout) view.findViewById(R.id.webview_layout);
        TopActivityUtils u = new TopActivityUtils();
        u.getTopActivityClassName(getContext());
        backButton = (ImageButton) view.findViewById(R.id.back_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back pops the top entry, which is this search when it was opened through the
                // back stack.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.popBackStack();
            }
        });

        resultContainer = (FrameLayout) view.findViewById(R.id.searchresultview);
        loader.createView(inflater, resultContainer, true);

        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        searchInput = (EditText) view.findViewById(R.id.etSearch);
        clearButton = (ImageView) view.findViewById(R.id.clear_bt);
        searchButton = (ImageView) view.findViewById(R.id.mSearchImage);
        webView = (WebView) view.findViewById(R.id.baidu_search_view);
        progressBar = (ProgressBar) view.findViewById(R.id.pg);
        progressBar.bringToFront();

        // Casts the root view to a LinearLayout. The block holding the results gets height 0 and
        // weight 1, so it takes the leftover space and the banner fits beside it.
        if (showBanner) {
            LinearLayout layout = (LinearLayout) view;
            View resultBlock = (View) resultContainer.getParent();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1.0f;
            resultBlock.setLayoutParams(params);
            banner = new PageBanner(
                    requireActivity(),
                    layout,
                    () -> {
                        // The banner shows only with at least 436 dp between the top of the
                        // results block and the bottom of the layout; at density 3 that is 1308
                        // pixels. Beyond that, the in-app source needs at least one loaded item,
                        // and web sources need hasEnoughImages.
                        int heightDp = 436;
                        int minHeight = Math.round(heightDp * getResources().getDisplayMetrics().density);
                        if (layout.getHeight() - resultBlock.getTop() < minHeight) {
                            return false;
                        }
                        if (searchSource == searchFromWho.SnapEmoji) {
                            return !loader.items.isEmpty();
                        }
                        return hasEnoughImages;
                    }
            );
            banner.attachTo(layout);
        }

        updateSearchSource();
        setupSourceList();
        setupSearchInput();
        setupWebView();
        registerReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        // banner is set to null before resetPageState, so the reset does not touch the old banner.
        // Together with the version bump, this makes any image count still running drop its
        // result.
        banner = null;
        currentUrl = null;
        resetPageState();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with onAttach, so the fragment does not keep a host that has gone away.
        listener = null;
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
     * Has no methods. onAttach only checks whether the host implements it.
     */
    public interface SearchHostCallback {

    }
}
