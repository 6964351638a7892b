/*
 * Drives a pull-to-refresh and load-more list: it sets up a PullLoadMoreRecyclerView, binds rows
 * through a caller's ItemHandler and keeps the item list the adapter shows. A RefreshListener
 * turns pulls into loadData calls, reading the shared offset and pageSize. RefreshCallback and
 * LoadMoreCallback drop stale replies and post an applier to the UI thread, which calls addItems.
 * Later edits go through removeItem, replaceItem, refreshItem and sortItems, each of which
 * notifies the adapter of the touched positions.
 */
package layout.common.recycleview;

import functions.Function;

import android.content.Context;
import android.view.ViewTreeObserver;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.menu.SpaceItemDecoration;
import receive.VipRepository;
import app.ui.ListDiffUtil;
import callback.ResultCallback;

import com.elrirel.R;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.ThreadUtils;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import ui.holder.ItemViewHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MyLoadItemList<T>
{
    /**
     * loadData fetches count items from offset, with bRefresh true for a pull-to-refresh and false
     * for load-more, and reports through the callback; bindItem fills one row.
     */
    public interface ItemHandler<T> {
        void loadData(boolean bRefresh, int offset, int count, VipRepository.ResponseCallback<MyHttpReturnValue<List<T>>> callback);
        void bindItem(ItemViewHolder holder , T t , int iPos);
    }
    public interface DataRequester<T> {
        void requestData(boolean bRefresh, int offset, int count, ResultCallback<List<T>> callback, ResultCallback<Exception> failback);

    }
    public PullLoadMoreRecyclerView recyclerView;
    public int layoutId;
    /**
     * This list is handed to the adapter when it is constructed; the edit methods change it and
     * then notify the adapter of the touched positions.
     */
    public List<T> items=new ArrayList<T>();
    public Context context;
    /**
     * This is the start of the last applied page. onRefresh sets it to 0, and LoadMoreCallback
     * sets it to the requested offset only for a non-empty page, so after an empty load-more the
     * next one asks for the same offset again.
     */
    public int offset = 0;
    /**
     * It is both the count requested and the step between pages: with 20, the first load-more asks
     * for offset 20.
     */
    public int pageSize = 20;
    public ItemHandler callback;
    public int layoutType = LayoutType.HORIZON;

    /**
     * Sends a loaded list to onDataLoaded, which repaints matching rows or, when the list is
     * empty, starts a refresh.
     */
    public ResultCallback<List<T>> loadCallback;
    public ItemAdapter adapter;


    public CancelFlag sortTask;

    public MyLoadItemList(Context ctx, PullLoadMoreRecyclerView recyclerView ,final int layout, ItemHandler handler){
        this.recyclerView=recyclerView;
        this.context=ctx;
        this.layoutId = layout;
        this.callback = handler;
        loadCallback = new ResultCallback<List<T>>() {
            @Override
            public void onResult(List<T> result) {
                onDataLoaded(result);
            }
        };

        init();
    }

    /**
     * 用于滑动不想自动加载的地方
     * @param ctx
     * @param recyclerView
     * @param layout
     * @param handler
     */
    public MyLoadItemList(Context ctx, PullLoadMoreRecyclerView recyclerView ,final int layout, @LayoutType int type,boolean autoRefresh, ItemHandler handler){
        this.recyclerView=recyclerView;
        this.autoRefresh = autoRefresh;
        this.context=ctx;
        this.layoutId = layout;
        this.callback = handler;
        this.layoutType = type;
        loadCallback = new ResultCallback<List<T>>() {
            @Override
            public void onResult(List<T> result) {
                onDataLoaded(result);
            }
        };

        // Field initializers such as autoRefresh = true run before this body, so the assignments
        // above win; init comes last because it reads them.
        init();
    }

    public boolean autoRefresh = true;

    public int columnCount = -1;

    /**
     * columnWidth is a column width in pixels; the span is worked out from the measured width once
     * the first layout pass is done.
     */
    public MyLoadItemList(Context ctx, PullLoadMoreRecyclerView recyclerView ,
                          final int layout,
                          @LayoutType int type,
                          int columnWidth,
                          boolean autoRefresh,
                          ItemHandler handler){
        this.recyclerView=recyclerView;
        this.autoRefresh = autoRefresh;
        // The column width is stored in columnCount; any value above 0 makes init compute the span
        // on the first layout instead of using getSpanCount.
        this.columnCount = columnWidth;
        this.context=ctx;
        this.layoutId = layout;
        this.callback = handler;
        this.layoutType = type;
        loadCallback = new ResultCallback<List<T>>() {
            @Override
            public void onResult(List<T> result) {
                onDataLoaded(result);
            }
        };

        init();
    }

    public int getSpanCount()
    {
        return 2;
    }



     /**
      * It is true while convert binds a row; removeItem checks it and re-posts itself rather than
      * change items mid-bind.
      */
     public boolean loading = false;
    public class ItemAdapter extends com.zhy.adapter.recyclerview.CommonAdapter<T>
    {
        public ItemAdapter()
        {
            super(context, layoutId, items) ;
        }
        @Override
        public void convert(final ItemViewHolder holder, final T o, int position) {
            loading = true;
            try {
                addHolder(holder);
                callback.bindItem(holder, o,position);
            }finally {
                loading = false;
            }

        }

        @Override
        public void onViewRecycled(@NonNull ItemViewHolder holder) {
            super.onViewRecycled(holder);
            removeHolder(holder);
            // The bounds check skips holders whose position is -1, meaning no longer bound, or
            // past the end of the list.
            if(callback instanceof RecycleAwareItemHandler){
                int pos = holder.getBindingAdapterPosition();
                if(pos >= 0 && pos < getDatas().size()){
                    Object data = getDatas().get(pos);
                    ((RecycleAwareItemHandler)callback).onItemRecycled(holder, (T)data);
                }

            }
        }
    }
    public boolean showDivider = false;
    public void init(){

        recyclerView.setPullRefreshEnable(true);
        recyclerView.setFooterViewText(context.getString(R.string.loading));
        recyclerView.setPushRefreshEnable(true);
        // VECTRICLE gets a grid and POSTER a staggered grid, both starting with getSpanCount
        // columns; any other type, HORIZON included, gets a linear list.
        if(layoutType==LayoutType.VECTRICLE){
            recyclerView.setGridLayout(getSpanCount());
        }else if(layoutType==LayoutType.POSTER){
            recyclerView.setStaggeredGridLayout(getSpanCount());
        }else{
            recyclerView.setLinearLayout();
        }

        adapter  = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        // 关闭动画
        recyclerView.setItemAnimator(null);
        // This is 4 dp in pixels: at density 2.0 it is 8 px, used for both spacing arguments.
        int spacingInPixels = (int)(4* DeviceUtils.getDensity());
        recyclerView .addItemDecoration(new SpaceItemDecoration(spacingInPixels, spacingInPixels));
        if(showDivider)recyclerView .addItemDecoration(new DividerItemDecoration(context, 1));

        recyclerView.setOnPullLoadMoreListener(new RefreshListener(this));

        // A positive columnCount holds a column width, so the first load waits until the view has
        // a measured width to divide.
        if(columnCount >0){
            recyclerView.getRecyclerView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        recyclerView.getRecyclerView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // 按列宽计算列数
                        int span = (int)(Math.floor(recyclerView.getRecyclerView().getMeasuredWidth()/(float)columnCount));

                        // For example, a width of 1080 and a column of 300 give floor(3.6) = 3,
                        // and a view narrower than one column gives 0, which is raised to 1.
                        if(span<=0)span = 1;
                        // HORIZON keeps its linear layout with no span; a cast that does not match
                        // the installed manager is caught and logged below.
                        if(layoutType==LayoutType.VECTRICLE){
                            ((GridLayoutManager)recyclerView.getRecyclerView().getLayoutManager()).setSpanCount(span);
                        }else {
                        if(layoutType==LayoutType.POSTER) {
                            ((StaggeredGridLayoutManager) recyclerView.getRecyclerView().getLayoutManager()).setSpanCount(span);

                        }}
                        // The first automatic refresh is posted only after the span is set, and
                        // only when no refresh is running and autoRefresh is on.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!recyclerView.isRefresh()){
                                    if(autoRefresh){
                                        recyclerView.setIsRefresh(true);
                                        recyclerView.setRefreshing(true);
                                        recyclerView.refresh();
                                    }

                                }
                            }
                        });

                    }catch (Exception ex){
                        AppLog.errorWithThrowable("loadlist",ex);
                    }

                }
            });

        }else{
            // Without a column width, the first automatic refresh runs 500 ms later under the same
            // checks.
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!recyclerView.isRefresh()) {
                        if(autoRefresh){
                            recyclerView.setIsRefresh(true);
                            recyclerView.setRefreshing(true);
                            recyclerView.refresh();
                        }

                    }
                }
            },500);
        }

    }

    /**
     * Offset 0 replaces the whole list, leaving it empty for null, and redraws everything. Any
     * other offset appends after the last item whatever its value, and null changes nothing; for
     * example, 20 items plus a 20-item page insert positions 20 to 39.
     */
    public void addItems(int offset, List<T> appItem){
        if(offset==0){
            items.clear();
            if(appItem!=null){
                items.addAll(appItem);
            }

            adapter.notifyDataSetChanged();
        }else {
            int posstart = items.size();
            if(appItem!=null){
                items.addAll(appItem);
                adapter.notifyItemRangeInserted(posstart,appItem.size());
            }


        }
    }

    /**
     * Non-empty data only repaints rows already in items, matched by indexOf and so by equals, and
     * never adds rows; empty or null data starts a refresh instead.
     */
    public void onDataLoaded(List<T> data){
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(data!=null && data.size()>=1){
                    for(T item:data){
                        refreshItem(item);
                    }
                }else{
                    onEmptyData();
                }
            }
        });

    }

    /**
     * The refresh flag and the spinner are set only when no refresh is running, but refresh() is
     * called either way.
     */
    public void onEmptyData(){
        if(!recyclerView.isRefresh()) {
            recyclerView.setIsRefresh(true);
            recyclerView.setRefreshing(true);
        }
        recyclerView.refresh();
    }
    public void clearItems(){
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public interface RecycleAwareItemHandler<T> extends ItemHandler<T> {
        void onItemRecycled(ItemViewHolder holder, T item);
    }

    abstract public static  class LoaderItemHandler<T> implements ItemHandler<T> {
        public DataRequester<T> loader;

        public LoaderItemHandler(DataRequester<T> loader) {
            this.loader = loader;
        }

        @Override
        public void loadData(boolean bRefresh, int offset, int count, final VipRepository.ResponseCallback<MyHttpReturnValue<List<T>>> callback) {
            loader.requestData(bRefresh, offset, count, new ResultCallback<List<T>>() {
                @Override
                public void onResult(List<T> result) {
                    // Wraps the list in a status-OK MyHttpReturnValue, so onSuccess gets the same
                    // shape as a network reply.
                    MyHttpReturnValue returnValue = new MyHttpReturnValue();
                    returnValue.setStatusOK();
                    returnValue.value = result;
                    callback.onSuccess(returnValue);

                }
            }, new ResultCallback<Exception>() {
                @Override
                public void onResult(Exception result) {
                    // Any exception becomes a Fail status whose statusdesc is the exception's
                    // message.
                    TYJsonStatusRes status = TYJsonStatusRes.fromeTYNetworkStatus(HttpManage.eTYNetworkStatus.Fail);
                    status.statusdesc = result.getMessage();
                    callback.onError(status);

                }
            });

        }

    }

    /**
     * Lets an ItemHandler hand its ResponseCallback to data layers that report through a
     * VipRepository.ResultCallback: onSuccess goes to onSuccess, onFail to onError.
     */
    public static <R extends TYJsonStatusRes> VipRepository.ResultCallback<R> asResultCallback(final VipRepository.ResponseCallback<R> callback) {
        return new VipRepository.ResultCallback<R>() {
            @Override
            public void onSuccess(R result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFail(TYJsonStatusRes status) {
                callback.onError(status);
            }
        };
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LayoutType.HORIZON, LayoutType.VECTRICLE, LayoutType.POSTER})
    public @interface LayoutType {

        int HORIZON=0;

        int VECTRICLE=1;

        int POSTER=2;



    }

    /**
     * While a row is being bound, the removal is re-posted to the UI thread until binding ends;
     * only the first match is removed.
     */
    public void removeItem(final Function<Boolean, T> func)
    {
        if(loading){
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeItem(func);
                }
            });
            return;
        }
        int index = findIndex(func);
        if(index>=0)
        {
            items.remove(index);
            adapter.notifyItemRemoved(index);
        }
    }

    /**
     * Unlike removeItem, this does not check loading; it replaces the first match in place and
     * redraws that one row.
     */
    public  void replaceItem(T newT, final Function<Boolean, T> func)
    {
        int index = findIndex(func);
        if(index>=0)
        {
            items.set(index , newT) ;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Returns the index of the first item for which Func1 is true, or -1 when none matches or
     * items is empty.
     */
    public int findIndex(Function<Boolean, T> func){
        int pos = 0;
        for(T t : items){
            if(func.Func1(t)){
                return pos;
            }
            pos ++;
        }
        return -1;
    }

    public void refreshItem(T t){
        int index  = items.indexOf(t);
        if(index >=0 ){
            adapter.notifyItemChanged(index);
        }
    }
    public List<WeakReference<ItemViewHolder>> holders = new ArrayList<>();
    public void addHolder(ItemViewHolder holder){
        // Holders are compared by identity, so binding the same holder again adds no duplicate.
        if(ListUtils.indexOf(holders, new Function<Boolean, WeakReference<ItemViewHolder>>() {
            @Override
            public Boolean Func1(WeakReference<ItemViewHolder> weakReference) {
                return weakReference.get()==holder;
            }
        })>=0){
            return;
        }
        holders.add(new WeakReference<ItemViewHolder>(holder));
    }
    public void removeHolder(ItemViewHolder holder){
        // This also drops references whose holder has already been collected.
        ListUtils.removeAll(holders, new Function<Boolean, WeakReference<ItemViewHolder>>() {
            @Override
            public Boolean Func1(WeakReference<ItemViewHolder> weakReference) {
                return weakReference.get()==null || weakReference.get()==holder;
            }
        });

    }
    /**
     * Cancels the previous flag before making a new one, so only the newest sort's flag stays
     * uncancelled.
     */
    public void sortItems(List<T> originItems,Comparator<T> comparator){
        if(sortTask!=null){
            sortTask.cancel();
        }
        sortTask = new CancelFlag();
        ListDiffUtil.submitDiff(adapter, items, sortTask, originItems, comparator);
    }
}
