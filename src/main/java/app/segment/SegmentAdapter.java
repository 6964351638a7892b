/*
 * Shows a host's visible FrameSelectRange list in a RecyclerView as thumbnail cells followed by
 * one extra add cell, and keeps one selected segment marked. The list is a copy taken from the
 * FrameCollection host in setHost and reloadFromHost. It is edited in place by insertSegment,
 * removeSegment and onMove, which then notify RecyclerView, and the first two then call
 * syncSelection to pass the host's current frame to selectSegment. Thumbnails are drawn off the UI
 * thread by ThumbnailLoader and set on the UI thread by ThumbnailApplier, and both drop their work
 * when the holder has been rebound. SegmentTouchCallback reports drags to this adapter, and the
 * adapter reloads from the host when a drag ends.
 */
package app.segment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import layout.maker.exchangeposition.SegmentItemView;

import model.Frame;
import model.FrameCollection;

import frame.range.FrameSelectRange;

import pl.droidsonroids.gif.GifImageView;

/**
 * [RecyclerView适配器 - 片段管理]
 * 
 * 该适配器负责将 FrameSelectRange 对象列表显示在 RecyclerView 中。
 * 它还在列表末尾提供了添加新片段的入口。
 * 
 * 处理添加片段事件:
 * - 当用户点击"+"位置时，会调用提供的 OnClickListener 回调。
 * 
 * 处理选择事件:
 * - 当用户点击片段时，会调用提供的 OnClickListener 回调。
 * 
 * 支持拖动排序:
 * 使用 {@link SegmentTouchCallback} 处理拖动排序，拖动结束后从宿主重新读取片段。
 * 
 * 支持删除操作:
 * 允许用户通过删除按钮删除片段，并通知删除监听器。
 */
public class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.SegmentViewHolder> implements SegmentTouchCallback.SegmentActionListener, SegmentTouchCallback.ClearListener {
    /**
     * View type constants: getItemViewType returns segmentType for every position below
     * segments.size() and addType for the single trailing add cell. Because they are constant
     * variables, onCreateViewHolder can use them as case labels.
     */
    public final int segmentType = 0;
    public final int addType = 1;

    public Context context;
    public LayoutInflater inflater;
    public View.OnClickListener segmentClickListener;
    /**
     * Adapter positions below segments.size() are indices into this list. setHost and
     * reloadFromHost replace the whole list rather than editing it.
     */
    public List<FrameSelectRange> segments = new ArrayList<>();
    public View.OnClickListener addClickListener;
    public SegmentRemoveListener removeListener;
    /**
     * Held weakly so the adapter does not keep the RecyclerView or the host reachable.
     */
    public WeakReference<RecyclerView> recyclerViewRef;
    public SegmentMoveChecker canMoveChecker;
    public WeakReference<FrameCollection> hostRef;
    /**
     * Compared by identity (==) with list entries and with the host's current frame; null when
     * nothing is selected.
     */
    public FrameSelectRange selected; // 当前选中的片段
    /**
     * Pixel size of thumbnails, both converted from 40 dp in the constructor and used as the
     * bitmap and target rectangle size in ThumbnailLoader.
     */
    public int thumbWidth, thumbHeight;

    /**
     * 移动检查器接口 - 在交换两个片段位置前调用
     */
    public interface SegmentMoveChecker {
        /**
         * 在交换两个片段位置前调用
         *
         * @param seg1 第一个片段
         * @param seg2 第二个片段
         * @return 返回true时执行交换，否则不交换
         */
        boolean canMove(FrameSelectRange seg1, FrameSelectRange seg2);
    }

    /**
     * 片段缩略图加载器
     */
    public class ThumbnailLoader implements Runnable {
        /**
         * The holder and segment are captured at bind time, so run can tell whether the holder was
         * rebound to another segment before the work started.
         */
        public final SegmentAdapter adapter;
        public final SegmentViewHolder holder;
        public final FrameSelectRange segment;

        public ThumbnailLoader(SegmentAdapter adapter, SegmentViewHolder holder, FrameSelectRange segment) {
            this.adapter = adapter;
            this.holder = holder;
            this.segment = segment;
        }

        @Override
        public void run() {
            // 检查视图持有者是否仍绑定该片段
            if (holder.segment != segment) {
                // Returning here avoids drawing a bitmap for a cell that now shows a different
                // segment.
                return;
            }
            // 获取片段的第一帧作为缩略图
            Frame firstFrame = segment.getFirstFrame();
            // A segment with no first frame gets no new thumbnail, so the image view keeps
            // whatever it showed before.
            if (firstFrame != null) {
                // 绘制缩略图
                Bitmap bitmap = Bitmap.createBitmap(adapter.thumbHeight, adapter.thumbWidth, Bitmap.Config.RGB_565);
                Canvas c = new Canvas(bitmap);
                firstFrame.drawFresh(c, bitmap, new Rect(0, 0, adapter.thumbHeight, adapter.thumbWidth), null);
                // 在主线程中更新UI
                ThreadUtils.runOnUiThread(new ThumbnailApplier(this, bitmap));
            }
        }

        /**
         * 缩略图加载后的应用器 - 将图片设置
         */
        public class ThumbnailApplier implements Runnable {
            /**
             * Carries the loader, for its holder and segment, and the finished bitmap from the
             * background thread to the UI thread.
             */
            public final ThumbnailLoader loader;
            public final Bitmap bitmap;

            public ThumbnailApplier(ThumbnailLoader l, Bitmap b) {
                loader = l;
                bitmap = b;
            }

            @Override
            public void run() {
                // 再次检查视图持有者和片段是否一致，否则直接返回
                if (loader.holder.segment != loader.segment) return;
                // 设置缩略图
                loader.holder.thumbnail.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 片段删除监听器 - 当用户删除片段时触发
     */
    public interface SegmentRemoveListener {
        /**
         * 当片段被移除时调用
         *
         * @param segmentToRemove 被移除的片段
         */
        void onSegmentRemoved(FrameSelectRange segmentToRemove);
    }

    /**
     * 构造函数
     *
     * @param context     上下文
     * @param recyclerView RecyclerView实例
     * @param host        宿主对象
     */
    public SegmentAdapter(Context context, RecyclerView recyclerView, FrameCollection host) {
        super();
        this.context = context;
        this.recyclerViewRef = new WeakReference<>(recyclerView);
        // The host is held weakly. Callers of hostRef.get() must allow for null, but
        // updateSegment does not check.
        this.hostRef = new WeakReference<>(host);
        this.inflater = LayoutInflater.from(context);
        this.thumbWidth = DeviceUtils2.toPixels(40, context);
        this.thumbHeight = DeviceUtils2.toPixels(40, context);
        // Runs once with the list still empty; segments are only filled later by setHost or
        // reloadFromHost.
        onDataChanged();
    }

    /**
     * Static accessor for removeListener; the delete button's click handler reads the listener
     * through it.
     */
    public static SegmentRemoveListener getRemoveListener(SegmentAdapter segmentAdapter) {
        return segmentAdapter.removeListener;
    }

    /**
     * Not part of SegmentActionListener and has no body; reordering happens in onMove(int, int).
     */
    public void onSegmentMoved(FrameSelectRange fromSegment, FrameSelectRange toSegment) {
    }

    /**
     * 当片段被滑动删除时调用
     *
     * @param viewHolderPosition 被删除片段的位置
     */
    @Override
    public void onSwiped(int viewHolderPosition) {
        // 滑动删除，直接刷新
        notifyItemRemoved(viewHolderPosition);
    }

    /**
     * 当拖动结束时调用
     */
    @Override
    public void onClear() {
        // 拖动结束时重新从宿主读取最新片段
        FrameCollection host = hostRef != null ? hostRef.get() : null;
        // A host that was collected or never set leaves the list unchanged after the drag.
        if (host != null) {
            reloadFromHost(host);
        }
    }

    /**
     * 删除片段操作
     *
     * @param segment 需要删除的片段
     */
    public void removeSegment(FrameSelectRange segment) {
        // Only fragments are removed. If the removed segment was the selection, it is cleared
        // first, so syncSelection afterwards takes the selection from the host's current frame.
        if (!segment.isFragment()) {
            return;
        }
        int pos = segments.indexOf(segment);
        if (segment == selected) {
            selected = null;
        }
        // A segment that is not in the list changes nothing, although selected may already have
        // been cleared above.
        if (pos >= 0) {
            segments.remove(pos);
            notifyItemRemoved(pos);
            syncSelection();
        }
    }

    /**
     * 将片段插入到指定位置
     *
     * @param segment 需要插入的片段
     * @param index   插入位置
     */
    public void insertSegment(FrameSelectRange segment, int index) {
        // Only segments that are both fragments and cover all frames are inserted. A segment
        // already in the list is ignored.
        if (!segment.isFragment() || !segment.isAllFrames()) return;
        if (segments.contains(segment)) return;
        // An index at or past the end appends. For example, index 7 with 3 segments adds at
        // position 3, just before the add cell. A negative index makes List.add throw.
        if (index >= segments.size()) {
            segments.add(segment);
        } else {
            segments.add(index, segment);
        }
        // The notify call uses the actual position of the inserted segment, which is size minus
        // one when the index was past the end.
        notifyItemRangeInserted(segments.indexOf(segment), 1);
        syncSelection();
    }

    /**
     * 更新片段信息
     *
     * @param segment 已更新的片段
     */
    public void updateSegment(FrameSelectRange segment) {
        if (segment == null) {
            return;
        }
        // Segments that are not whole-range return here without any notify call.
        if (!segment.isWholeRange()) {
            return;
        }
        // indexOf matches by equals, while the selection checks elsewhere compare by identity.
        int pos = segments.indexOf(segment);
        if (pos >= 0) {
            // 片段在列表中，需要更新显示
            notifyItemChanged(pos);
            // 并更新选中状态
            selectSegment(hostRef.get().getCurrentFrame());
        }
    }

    /**
     * 获取当前选中的片段
     *
     * @return 当前选中的FrameSelectRange对象
     */
    public FrameSelectRange getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return segments.size() + 1; // 片段数量 + 一个"添加"按钮
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, position 0 is the add cell.
        if (position == segments.size()) {
            return addType; // 最后一个位置是"添加"按钮
        }

        return segmentType; // 其余位置是片段
    }

    @Override
    public SegmentViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // 创建视图并绑定视图持有者对象
        SegmentItemView itemView = new SegmentItemView(context);
        // Both view types use the same SegmentItemView. onBindViewHolder hides the mask, count and
        // delete button for the add cell.
        final SegmentViewHolder holder = new SegmentViewHolder(itemView);
        holder.thumbnail = itemView.getmImageView();
        holder.selectedMask = itemView.getSelectedMask();
        holder.deleteButton = itemView.getDeleteImg();
        holder.frameCount = itemView.getFrameCount();
        // 删除按钮点击监听器
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete click does nothing if the host or the RecyclerView has been
                // collected.
                FrameCollection host = hostRef != null ? hostRef.get() : null;
                if (host == null) {
                    return;
                }
                RecyclerView rv = recyclerViewRef.get();
                if (rv == null) {
                    return;
                }
                // 获取当前点击的片段
                int pos = rv.getChildAdapterPosition(holder.itemView);
                // The position is read at click time rather than captured here, because the holder
                // can be rebound to other positions.
                FrameSelectRange segment = segments.get(pos);
                // 回调删除事件
                if (segment != null && getRemoveListener(SegmentAdapter.this) != null) {
                    // The segment is handed to the remove listener. This handler does not edit
                    // segments itself; it only tells RecyclerView that pos was removed.
                    getRemoveListener(SegmentAdapter.this).onSegmentRemoved(segment);
                }
                // 更新UI
                notifyItemRemoved(pos);
            }
        });
        // 缩略图点击监听器
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewType is the value captured when the holder was created. RecyclerView only
                // reuses a holder for the same view type, so it still matches the holder's cell.
                switch (viewType) {
                    case segmentType:
                        RecyclerView rv = recyclerViewRef.get();
                        if (rv == null) {
                            return;
                        }
                        // 选中当前点击的片段
                        int pos = rv.getChildAdapterPosition(holder.itemView);
                        FrameSelectRange segment = segments.get(pos);
                        // Identity check: tapping the cell that is already selected neither
                        // repeats the callbacks nor scrolls.
                        if (segment == selected) {
                            // 已经选中，无需重复操作
                            return;
                        }
                        // 选中状态切换
                        SegmentViewHolder previousHolder = (SegmentViewHolder) rv.findViewHolderForAdapterPosition(segments.indexOf(selected));
                        // The previous cell is unmarked only if it is currently laid out.
                        // Off-screen cells get their state at their next bind.
                        if (previousHolder != null) {
                            previousHolder.selectedMask.setSelected(false);
                        }
                        holder.selectedMask.setSelected(true);
                        // 执行后续选择操作
                        selectSegment(segment);
                        // selectSegment has already updated selected, marked the cell and scrolled
                        // to it, so the outside listener can read getSelected.
                        if (segmentClickListener != null) {
                            segmentClickListener.onClick(v);
                        }
                        break;
                    // The add cell uses the thumbnail view as its button, so taps on it arrive
                    // here.
                    case addType:
                        // 点击"添加"按钮，回调宿主逻辑
                        if (addClickListener != null) {
                            addClickListener.onClick(v);
                        }
                        break;
                }
            }
        });

        return holder;
    }

    /**
     * 设置指定片段的选中状态
     *
     * @param segment 需要设置的片段
     * @param selected 是否选中
     */
    public void setSegmentSelected(FrameSelectRange segment, boolean selected) {
        // Same filter as insertSegment: only fragments that cover all frames are handled.
        if (!segment.isFragment() || !segment.isAllFrames()) {
            return;
        }
        int pos = segments.indexOf(segment);
        // The selection is cleared even when the call would select the same segment again, so
        // selectSegment below finds no previous cell to unmark.
        if (segment == this.selected) {
            this.selected = null;
        }
        if (pos >= 0) {
            if (selected) {
                selectSegment(segment);
            } else {
                // Deselecting only changes the mask of a cell that is laid out. A cell off screen
                // picks up its state at its next bind, which reads the host's current frame.
                SegmentViewHolder holder = (SegmentViewHolder) recyclerViewRef.get().findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    // 只有在视图已创建时才需要更新选中状态
                    holder.selectedMask.setSelected(selected);
                }
            }
        }
    }

    /**
     * 当RecyclerView的视图数据绑定到ViewHolder时调用
     * 此方法负责将数据绑定到视图上，包括设置缩略图、帧计数等。
     * 同时处理了片段的选中状态
     *
     * @param holder ViewHolder对象，包含要绑定数据的视图
     * @param position 位置索引，指示当前正在绑定数据的项在适配器中的位置
     */
    @Override
    public void onBindViewHolder(SegmentViewHolder holder, int position) {
        // 分类处理
        if (getItemViewType(position) == segmentType) {
            FrameSelectRange segment = segments.get(position);
            if (segment == null) {
                return;
            }
            // Segments that cover all frames hide the delete button; all others show it.
            if (segment.isAllFrames()) {
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            // 绑定当前片段数据
            holder.segment = segment;
            // 在后台加载缩略图
            ThreadUtils.runInBackground(new ThumbnailLoader(this, holder, segment));
            // 多帧片段显示帧范围，否则显示单帧序号
            if (segment.getFrameCount() > 1) {
                // Frame numbers are shown one-based. For example, start 0 and end 4 give "1-5",
                // and a single-frame segment starting at 2 shows "3".
                holder.frameCount.setText(String.format("%d-%d", segment.getStartFrame() + 1, segment.getEndFrame() + 1));
            } else {
                holder.frameCount.setText(String.format("%d", segment.getStartFrame() + 1));
            }
            // 显示帧计数和选中遮罩
            holder.frameCount.setVisibility(View.VISIBLE);
            holder.selectedMask.setVisibility(View.VISIBLE);
            // 设置选中状态
            if (hostRef != null) {
                FrameCollection host = hostRef.get();
                // 获取选中结果
                if (host != null) {
                    // The host's current frame decides the selection. When it differs from the
                    // cached selected, the old cell is unmarked and the cache is replaced before
                    // this cell is compared.
                    FrameSelectRange selected = host.getCurrentFrame();
                    if (selected != this.selected) {
                        // 获取之前选中的片段
                        SegmentViewHolder selectedHolder = findHolder(this.selected);
                        // 取消之前的选中状态
                        if (selectedHolder != null) {
                            selectedHolder.selectedMask.setSelected(false);
                        }
                        // 选中新的片段
                        this.selected = host.getCurrentFrame();
                    }
                }
                // Every bound cell sets its mask explicitly, because a recycled holder still
                // carries the previous cell's state.
                if (segment == this.selected) {
                    holder.selectedMask.setSelected(true);
                } else {
                    holder.selectedMask.setSelected(false);
                }
            } else {
                // With no host reference at all, no cell is shown as selected.
                holder.selectedMask.setSelected(false);
            }
        } else if (getItemViewType(position) == addType) {
            // The add cell shows a fixed icon and hides the count, mask and delete button.
            // INVISIBLE keeps their space in the layout.
            holder.thumbnail.setImageResource(R.drawable.segment_add);
            holder.frameCount.setVisibility(View.INVISIBLE);
            holder.selectedMask.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 当ViewHolder被回收时调用
     * 
     * @param holder 被回收的ViewHolder对象
     */
    @Override
    public void onViewRecycled(SegmentViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * 设置片段点击监听器
     * 
     * @param segmentClickListener 片段被点击时的回调
     */
    public void setSegmentClickListener(View.OnClickListener segmentClickListener) {
        this.segmentClickListener = segmentClickListener;
    }

    /**
     * 查找指定片段在视图中的ViewHolder
     * 
     * @param segmentToFind 需要查找的片段
     * @return 包含该片段的ViewHolder，未找到则返回null
     */
    public SegmentViewHolder findHolder(FrameSelectRange segmentToFind) {
        SegmentViewHolder holder = null;
        // Returns null both when the segment is not in the list and when its cell is not laid out.
        int pos = segments.indexOf(segmentToFind);
        if (pos >= 0) holder = (SegmentViewHolder) recyclerViewRef.get().findViewHolderForAdapterPosition(pos);
        return holder;
    }

    /**
     * 将指定片段设置为选中状态
     * 
     * @param segment 需要选中的片段
     */
    public void selectSegment(FrameSelectRange segment) {
        // 清除之前的选中状态
        if(selected != null && selected != segment) {
            // The previous cell is unmarked only if it is still in the list and laid out.
            int pos = segments.indexOf(selected);
            if (pos >= 0) {
                SegmentViewHolder holder = (SegmentViewHolder) recyclerViewRef.get().findViewHolderForAdapterPosition(pos);
                if (holder != null) {
                    holder.selectedMask.setSelected(false);
                }
            }
        }
        // 设置当前选中
        selected = segment;
        // A segment that is not in the list is still stored as selected, but nothing is marked and
        // no scroll happens.
        int pos = segments.indexOf(segment);
        if(pos >= 0) {
            // 查找片段所在的ViewHolder并设置选中状态
            SegmentViewHolder holder = (SegmentViewHolder) recyclerViewRef.get().findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                holder.selectedMask.setSelected(true);
            }
            // 滚动到片段位置
            recyclerViewRef.get().smoothScrollToPosition(pos);
        }
    }

    /**
     * 从宿主读取当前选中的片段并同步选中状态
     */
    public void syncSelection() {
        // Called after insert and remove, so the selection follows the host's current frame rather
        // than the adapter's cached value.
        FrameCollection host = hostRef != null ? hostRef.get() : null;
        if (host != null) {
            selectSegment(host.getCurrentFrame());
        }
    }

    /**
     * 设置片段删除监听器
     * 
     * @param removeListener 当片段被删除时的回调
     */
    public void setRemoveListener(SegmentRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * 设置移动检查器
     * 
     * @param checker 移动检查器实例
     */
    public void setCanMoveChecker(SegmentMoveChecker checker) {
        canMoveChecker = checker;
    }

    /**
     * 定义SegmentViewHolder类 - 缓存UI组件
     */
    public static class SegmentViewHolder extends RecyclerView.ViewHolder {
        public GifImageView thumbnail;
        public ImageView deleteButton;
        public ImageView selectedMask;
        public TextView frameCount;
        /**
         * The segment last bound to this holder. The thumbnail loader and applier compare it by
         * identity to drop bitmaps meant for an earlier binding.
         */
        public FrameSelectRange segment; 

        public SegmentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 设置宿主对象
     * 
     * @param host 宿主对象
     */
    public void setHost(FrameCollection host) {
        // 释放旧的引用
        if(hostRef != null && hostRef.get() != null && hostRef.get() != host) {
            // A different live host drops the old reference. If the new host is null, hostRef
            // stays null, which the null checks elsewhere treat as no host.
            hostRef = null;
        }
        if(host != null) {
            hostRef = new WeakReference<FrameCollection>(host);
            // The visible frames are copied into a new list, so later edits to segments do not
            // change the list the host returned.
            segments = new ArrayList<>(host.getVisibleFrames());
        }else {
            segments.clear();
        }
        onDataChanged();
        // notifyDataSetChanged rebinds every cell, and each bind reads the host's current frame
        // again for the selection.
        notifyDataSetChanged();
    }

    /**
     * 片段数据变化后调用，默认不做处理
     */
    public void onDataChanged() {
        
    }

    /**
     * 从宿主重新加载片段数据
     * 
     * 当片段数据被外部修改时，重新从宿主加载
     * 
     * @param host 宿主对象
     */
    public void reloadFromHost(FrameCollection host) {
        // Replaces the list rather than editing it, so positions taken before the reload no longer
        // apply. onClear calls this after each drag ends.
        segments = new ArrayList<>(host.getVisibleFrames());
        onDataChanged();
        notifyDataSetChanged();
    }

    /**
     * 移动片段位置操作
     * 
     * @param fromId 原始位置的索引
     * @param toId   目标位置的索引
     */
    @Override
    public void onMove(int fromId, int toId) {
        // No move is made from or to position 0, and no move happens at all without a checker.
        if(fromId == 0 || toId == 0 || canMoveChecker == null) {
            return;
        }
        FrameSelectRange segment1 = segments.get(fromId);
        FrameSelectRange segment2 = segments.get(toId);
        // Two segments that share any frame are not swapped.
        if(segment1.getOverlappingFrames(segment2).size() >= 1) {
            return;
        }
        if(!canMoveChecker.canMove(segment1, segment2)) {
            return;
        }
        // 对片段列表进行排序（按起始帧数排序）
        Collections.sort(segments, new Comparator<FrameSelectRange>() {
            // Sorts ascending by start frame instead of swapping the two entries. For example,
            // starts 10, 0, 5 become 0, 5, 10. Collections.sort is stable, so equal starts keep
            // their order. notifyItemMoved then reports the move from fromId to toId.
            @Override
            public int compare(FrameSelectRange segment1, FrameSelectRange segment2) {
                return Integer.valueOf(segment1.getStartFrame()).compareTo(segment2.getStartFrame());
            }
        });
        // 更新UI
        notifyItemMoved(fromId, toId);
    }

    /**
     * 设置添加按钮点击监听器
     * 
     * @param addClickListener 点击事件回调
     */
    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }
}
