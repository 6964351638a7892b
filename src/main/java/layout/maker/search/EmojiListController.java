/*
 * Drives a paged staggered grid of emoji items. createView inflates the layout and wires
 * pull-to-refresh and a scroll-based load-more listener. loadItems or searchItems fetch one page
 * through EmojiDataLayer, and the callbacks feed addItems. The shared state is the items list, the
 * page counter and the loadingMore flag: page is raised before a load-more fetch and stepped back
 * when a fetch fails or returns nothing, and loadingMore keeps a second fetch from starting until
 * addItems or a failure clears it. Each item view gets this controller as its navigator, so
 * getPrevious and getNext walk items, scroll and prefetch; createView must run first, since it
 * builds the adapter, views and layout manager these paths use.
 */
package layout.maker.search;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elrirel.OnRcvScrollListener;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyEmojiSearchItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import emojilist.EmojiItemView;
import layout.maker.MyCustomFinishFragment.ItemNavigator;

/**
 * Shows a paged emoji list (normal or search results) in a RecyclerView.
 */
public class EmojiListController implements ItemNavigator {
    /**
     * Created in createView; clearItems and addItems call it, so they need createView to have run
     * first.
     */
    public EmojiAdapter adapter;

    public Context context;
    public ViewStub loadingMoreView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;
    public String categoryKey;
    /**
     * When true, loadItems hands off to searchItems and a pull-to-refresh only stops the spinner.
     */
    public boolean searching = false;
    public List<MyEmojiItem> items = new ArrayList<>();
    /**
     * Zero-based page last requested; raised before a load-more fetch and lowered again (never
     * below 0) when that fetch fails or comes back empty, so the next attempt asks for the same
     * page.
     */
    public int page;
    /**
     * Holds the first page-0 result seen by loadItems; later page-0 results do not replace it.
     */
    public List<MyEmojiItem> firstPage;
    public ItemViewFactory viewFactory;
    /**
     * Passed to every item view created by the adapter.
     */
    public int containerId = R.id.fragment_container;
    /**
     * Held weakly; createView calls fragment.get() for resources, so the fragment must still be
     * alive then.
     */
    public WeakReference<Fragment> fragment;
    public LinearLayout progressLayout;
    /**
     * 0 selects getEmojiPageAsync with an empty keyword; any other value selects getEmojiPage with
     * searchKeyword.
     */
    public  int mode;
    public String searchKeyword;
    /**
     * Passed unchanged to searchEmojis on every search request.
     */
    public  int searchSource = 2;

    public EmojiListController(final Context context, Fragment fragment, String categoryKey, ItemViewFactory viewFactory) {
        this.categoryKey = categoryKey;
        this.context = context;
        this.fragment = new WeakReference<Fragment>(fragment);
        this.viewFactory = viewFactory;
    }

    /**
     * Number of items asked for in each non-search page request.
     */
    public static int getPageSize() {
        return 40;
    }

    /**
     * Screen width in dp divided by 170, floored at 2: 600dp gives 600/170 = 3 columns, 360dp
     * gives 2, and 320dp gives 1, which is raised to 2.
     */
    public static int getColumnCount(Context context) {
        int ret = DeviceUtils2.getScreenSizeDp(context).x / 170;
        if (ret < 2)
            ret = 2;
        return ret;
    }

    /**
     * Gate shared by refresh, load-more and getNext so that only one page fetch runs at a time.
     */
    public boolean loadingMore = false;

    /**
     * 表情列表导航器，注册到各表情伪控件实例中，供其查找到实际或虚拟意义的前后项。
     */
    @Override
    public MyEmojiItem getPrevious(MyEmojiItem item) {
        if (items == null)
            return  null;
        // Returns null for an item that is not in the list, or for the first item.
        int pos = items.indexOf(item);
        if (pos<0)
            return null;
        int prePos = pos-1;
        if(prePos >= 0) {
            boolean canUsePre = false;
            // The staggered grid reports one first-visible position per column; if any column
            // already shows pos-2 or earlier, the previous item is on screen. Otherwise the list
            // scrolls to pos-2 (clamped to 0): for pos 5 with first-visible {4,6}, neither is <=
            // 3, so it scrolls to 3. The previous item is returned in both cases.
            int[] pos2 = layoutManager.findFirstVisibleItemPositions(null);
            if (pos2 != null && pos2.length > 0) {
                for (int i = 0; i < pos2.length; ++i) {
                    if (pos2[i] <= pos - 2) {
                        canUsePre = true;
                        break;
                    }
                }
            }
            if(canUsePre){
                return items.get(prePos);
            }else{
                recyclerView.smoothScrollToPosition(Math.max(pos-2, 0));
                return items.get(prePos);
            }
        }
        return null;
    }

    /**
     * Works like getPrevious toward the end; returns null for an unknown item or the last item,
     * and may also trigger loading of the next page.
     */
    @Override
    public MyEmojiItem getNext(MyEmojiItem item) {
        if (items == null)
            return null;
        int pos = items.indexOf(item);
        if (pos < 0)
            return null;
        final int nextPos = pos + 1;
        if (nextPos < items.size()) {
            boolean canUseNext = false;
            // Some column's last visible position must be at least pos+2: for pos 10, last-visible
            // {11,12} passes because 12 >= 12.
            int[] pos2 = layoutManager.findLastVisibleItemPositions(null);
            if (pos2 != null && pos2.length > 0) {
                for (int i = 0; i < pos2.length; ++i) {
                    if (pos2[i] >= pos + 2) {
                        canUseNext = true;
                        break;
                    }
                }
            }
            if (canUseNext) {
                return items.get(nextPos);
            } else {
                // Posted to the main thread; the target is nextPos+1, clamped to the last index.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.smoothScrollToPosition(Math.min(nextPos + 1, items.size()-1));
                    }
                });
                // close to the end of the list: load the next page
                if (pos + 7 >= items.size() && !isLoadingMore()) {
                    // With 40 items this fires from pos 33 on (33 + 7 >= 40); the flag is set
                    // before page is raised, so a second call while the fetch runs does not ask
                    // again.
                    setLoadingMore(true);
                    ++page;
                    loadItems(false);
                }
                return items.get(nextPos);
            }
        }
        return null;
    }

    /**
     * Builds the view for each new view holder from the controller's categoryKey and context.
     */
    public interface ItemViewFactory {
        EmojiItemView createItemView(String category, Context context);
    }

    /**
     * Empties the shared list and refreshes the adapter.
     */
    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
        recyclerView.invalidate();
    }

    /**
     * Merges one fetched page into items. A null or empty result steps page back and only clears
     * the loading flag; results whose channelId is not 1 are dropped the same way.
     */
    public <T extends MyEmojiItem> void addItems(List<T> items2, int channelId, int page) {
        if (items2 == null || items2.size() < 1) {
            if (this.page > 0) {
                --this.page;
            }
        }
        boolean needShow = false;
        setLoadingMore(false);
        if (channelId != 1 || items2 == null || items2.size() <= 0)
            return;
        // A page-0 result while the controller is also at page 0 is a first load or refresh: if it
        // equals the head of the current list item by item (40 fetched items matching items
        // 0..39), the list is left as is; otherwise it is cleared and rebuilt.
        if(this.page == page && page == 0){
            boolean isInSameCat = true;
            int compareIndex =0;
            // A result longer than the current list always takes the clear-and-rebuild path.
            if(items2.size() <= items.size()){
                //第一页内容与当前列表开头一致时，不需要复位列表。
                for(T item:items2){
                    if(!item.equals(items.get(compareIndex))){
                        isInSameCat = false;
                        break;
                    }
                    ++compareIndex;
                }
                if(isInSameCat){
                    return;
                }
            }
            items.clear();
            adapter.notifyDataSetChanged();
        }
        if(items2!=null && items2.size()>0){
            int itemIndex = 0;
            for (T item : items2) {
                // Items already present (by equals) are skipped. Later pages append with one
                // insert notification each; a page-0 result arriving after page has moved on
                // inserts new items ahead of the existing ones at itemIndex, which counts only
                // added items, then notifies once below.
                if(items.indexOf(item)<0){
                    if(page > 0 || itemIndex >= this.items.size()) {
                        this.items.add(item);
                        adapter.notifyItemInserted(this.items.size() - 1);
                    }else{
                        this.items.add(itemIndex, item);
                        needShow = true;
                    }
                    ++itemIndex;
                }
            }
        }
        if (needShow) {
            if(recyclerView != null) {
                adapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        }
    }

    /**
     * Converts each search result with EmojiDataLayer.toEmojiItem; a null list becomes an empty
     * one, so addItems takes its empty-result path.
     */
    public void addSearchItems(List<MyEmojiSearchItem> items2, int channelId, int page) {
        ArrayList<MyEmojiItem> emojis = new ArrayList<>(items2!=null?items2.size():0);
        if(items2 != null){
            for(MyEmojiSearchItem item:items2){
                MyEmojiItem temp = EmojiDataLayer.toEmojiItem(item);
                emojis.add(temp);
            }
        }
        addItems(emojis, channelId, page);
    }

    public View createView(LayoutInflater inflater, ViewGroup container,
                             boolean attachToRoot) {
        // Each new view starts again at page 0.
        page = 0;
        View view = inflater.inflate(R.layout.fragment_emoji_items_explore, container, attachToRoot);

        progressLayout = (LinearLayout)view.findViewById(R.id.progressLinerLayout);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (searching) {
                    //No Refresh when searching.
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (!isLoadingMore()) {
                    setLoadingMore(true);
                    // Refresh restarts at page 0 with clear set; it is skipped while any fetch is
                    // running.
                    page = 0;
                    loadItems(true);
                }
            }
        });
        // The spinner ends 24dp below the top.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, fragment.get().getResources().getDisplayMetrics()));
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);

        recyclerView.setHasFixedSize(true);

        final int columnCount = getColumnCount(context);
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new EmojiAdapter(context);
        loadingMoreView = (ViewStub)view.findViewById(R.id.vs_loadingmore);
        // A fresh list replaces any earlier contents each time the view is built.
        items = new ArrayList<MyEmojiItem>();
        // Fired by the scroll listener that the adapter adds to recyclerView; shows the footer
        // stub and fetches the following page.
        adapter.addLoadMoreListener(new OnRcvScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!isLoadingMore()) {
                    setLoadingMore(true);
                    loadingMoreView.setVisibility(View.VISIBLE);
                    loadingMoreView.bringToFront();
                    Log.e("jdoe", "Load More");
                    ++page;
                    loadItems(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Clears a flag left set by an earlier view; when it is already false this returns at
        // once.
        setLoadingMore(false);
        return view;
    }

    /**
     * Fetches the page held in page; clear is passed through to the data layer, and a non-clear
     * fetch of page 0 shows the full progress layout instead of relying on the refresh spinner.
     */
    public void loadItems(final boolean clear) {
        if (searching) {
            searchItems();
            return;
        }

        if (!clear && page == 0) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        // Captured now so that addItems compares against the page this request was for, even if
        // page changes before the callback.
        final int targetPage = page;
        if(mode == 0)
        {
            EmojiDataLayer.getInstance().getEmojiPageAsync(page, getPageSize(), "",clear, new EmojiDataLayer.ResultListener<List<MyEmojiItem>>() {
                @Override
                public void onFinish(final List<MyEmojiItem> items, int channelId) {
                    // These checks read page at callback time; a later page-0 result stops the
                    // refresh spinner after a 2000 ms delay.
                    if (firstPage == null && page == 0) {
                        firstPage = items;
                    } else if (page == 0) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                firstPage.containsAll(items);
                            }
                        }, 2000);
                    }
                    progressLayout.setVisibility(View.GONE);
                    addItems(items, channelId, targetPage);
                }

                @Override
                public void onProgress(String url, long readBytes, long totalBytes, int channelId) {
                }

                @Override
                public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int channelId) {
                    refreshLayout.setRefreshing(false);
                    progressLayout.setVisibility(View.GONE);
                    // Stepping page back lets the next load-more retry the same page; a user
                    // cancel ends here without a toast.
                    if (page > 0)
                        --page;
                    setLoadingMore(false);
                    if (status == HttpManage.eTYNetworkStatus.UserCancel)
                        return;
                    String message = EmojiDataLayer.getInstance().getStatusMessage(status);
                    if (e != null)
                        message += "\n" + e.getLocalizedMessage();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {
            // Same handling as the branch above, but the request carries searchKeyword.
            EmojiDataLayer.getInstance().getEmojiPage(page, getPageSize(), clear,searchKeyword, new EmojiDataLayer.ResultListener<List<MyEmojiItem>>() {
                @Override
                public void onFinish(final List<MyEmojiItem> items, int channelId) {
                    if (firstPage == null && page == 0) {
                        firstPage = items;
                    } else if (page == 0) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                firstPage.containsAll(items);
                            }
                        }, 2000);
                    }
                    progressLayout.setVisibility(View.GONE);
                    addItems(items, channelId, targetPage);
                }

                @Override
                public void onProgress(String url, long readBytes, long totalBytes, int channelId) {
                }

                @Override
                public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int channelId) {
                    refreshLayout.setRefreshing(false);
                    progressLayout.setVisibility(View.GONE);
                    if (page > 0)
                        --page;
                    setLoadingMore(false);
                    if (status == HttpManage.eTYNetworkStatus.UserCancel)
                        return;
                    String message = EmojiDataLayer.getInstance().getStatusMessage(status);
                    if (e != null)
                        message += "\n" + e.getLocalizedMessage();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Trims the keyword in place; a null or blank keyword makes no request.
     */
    public void searchItems() {
        if(searchKeyword != null)
            searchKeyword = searchKeyword.trim();
        if (page == 0) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (searchKeyword != null && searchKeyword.length() > 0) {
            final int targetPage = page;

            // Search results go through addSearchItems, keyed to the page captured here.
            EmojiDataLayer.getInstance().searchEmojis(searchKeyword, searchSource, page, new EmojiDataLayer.ResultListener<List<MyEmojiSearchItem>>() {
                @Override
                public void onFinish(final List<MyEmojiSearchItem> items, int channelId) {
                    progressLayout.setVisibility(View.GONE);
                    addSearchItems(items, channelId, targetPage);
                }

                @Override
                public void onProgress(String url, long readBytes, long totalBytes, int channelId) {
                }

                @Override
                public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int channelId) {
                    progressLayout.setVisibility(View.GONE);
                    if (page > 0)
                        --page;
                    setLoadingMore(false);
                    if (status == HttpManage.eTYNetworkStatus.UserCancel)
                        return;
                    String message = EmojiDataLayer.getInstance().getStatusMessage(status);
                    if (e != null)
                        message += "\n" + e.getLocalizedMessage();
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Adapter over the controller's items list; every position uses the single item view type.
     */
    public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final int viewTypeItem = 0;
        public final int viewTypeFooter = 1;
        public int preloadCount = 5;

        public Context context;
        public EmojiAdapter(Context context) {
            this.context = context;
        }

        /**
         * Attaches to the controller's recyclerView, so createView sets recyclerView before
         * creating the adapter.
         */
        public void addLoadMoreListener(final OnRcvScrollListener.OnLoadMoreListener onLoadMoreListener) {
            OnRcvScrollListener onRcvScrollListener = new OnRcvScrollListener();
            onRcvScrollListener.setOnLoadMoreListener(onLoadMoreListener);
            recyclerView.addOnScrollListener(onRcvScrollListener);
        }


        @Override
        public int getItemViewType(int position) {
            return viewTypeItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == viewTypeItem) {
                // The factory builds the view; the holder then registers the controller as that
                // view's navigator.
                EmojiItemView emojiView = viewFactory.createItemView(categoryKey, context);
                emojiView.setFragmentContianerId(containerId);
                return new EmojiViewHolder(emojiView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof EmojiViewHolder) {
                EmojiViewHolder emojiHolder = (EmojiViewHolder) holder;
                // startPos is one before the first column's last visible position and endPos one
                // after the last column's: last-visible {8,9,10} gives 7 and 11. Binding 7 passes
                // item 6 as neighbour, binding 11 passes item 12 if it exists; any other position
                // passes null.
                int[] pos2 = layoutManager.findLastVisibleItemPositions(null);
                int startPos = pos2[0] - 1;
                int endPos = pos2[pos2.length -1] + 1;
                MyEmojiItem preItem = null;
                MyEmojiItem nextItem = null;
                if (items != null) {
                    if (position == startPos) {
                        if (position-1 >=0)
                            preItem = items.get(position-1);
                    } else if (position == endPos) {
                        if (position + 1 < items.size())
                            nextItem = items.get(position+1);
                    }

                    if(items.size() > 0){
                        emojiHolder.getEmojiView().setmEmoji(items.get(position), null, false, preItem != null ? preItem : nextItem);
                    }
                }
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof EmojiViewHolder) {
                EmojiViewHolder emojiHolder = (EmojiViewHolder) holder;
                if (emojiHolder.getEmojiView() != null){
                    emojiHolder.getEmojiView().setmEmoji(null,null,false, null);
                }
            }
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
    }

    /**
     * Wraps an EmojiItemView, using its getView() as the holder's root view.
     */
    public class EmojiViewHolder extends RecyclerView.ViewHolder {
        public EmojiItemView emojiView;

        public EmojiViewHolder(EmojiItemView itemView) {
            super(itemView.getView());
            emojiView = itemView;
            emojiView.setItemEnumerator(EmojiListController.this);
        }

        public EmojiItemView getEmojiView() {
            return emojiView;
        }
    }
    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Does nothing when the value is unchanged; clearing hides the load-more stub and stops the
     * refresh spinner, while setting only changes the flag.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore)
            return;
        this.loadingMore = loadingMore;

        if (!loadingMore) {
            loadingMoreView.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
    }
}
