/*
 * Shows the device's albums as a vertical list filtered by a media type: "All", "Video" or "Pic".
 * The albums list is the one data source the adapter reads, and it is filled in two ways.
 * updateAlbums hands a whole new list to a cancellable diff. Albums announced one at a time on the
 * "onNewAlbumsAdded" event are inserted by addAlbum on the UI thread. addAlbum also attaches an
 * AlbumChangeListener, so an album whose picture or video state changes later is either inserted
 * or has its row refreshed. The view is built once in onCreateView, which also registers the event
 * callback that onDestroy unregisters.
 */
package app.album;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.album.PhoneAlbum;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import app.lorrelin.EventBus;
import app.ui.ListDiffUtil;

import layout.album.AlbumItemView;

/**
 * 显示相册列表的Fragment
 */

public class AlbumFragment extends Fragment {
    /**
     * Receives album taps; while it is null, taps are ignored.
     */
    public OnAlbumClickListener clickListener;
    public View rootView;
    public RecyclerView recyclerView;
    public LinearLayout progressLayout;
    public AlbumAdapter adapter;
    /**
     * Backing list read directly by the adapter and changed by addAlbum, updateAlbums and
     * onDestroy, so each change must be followed by an adapter notification to keep the rows in
     * step.
     */
    public List<PhoneAlbum> albums = new ArrayList<>();
    /**
     * Expected to be "All", "Video" or "Pic"; it picks the filter used in addAlbum and
     * updateAlbums.
     */
    public String mediaType = "All";
    /**
     * Handle returned by EventBus.register, passed back to EventBus.unregister in onDestroy.
     */
    public Object listenerToken;

    /**
     * Sets the field and also stores the type in the arguments bundle, so onCreate can restore it
     * when the system recreates the fragment from its arguments.
     */
    public static AlbumFragment newInstance(String mediaType) {
        AlbumFragment f = new AlbumFragment();
        f.mediaType = mediaType;
        Bundle args = new Bundle();
        args.putString("mediaType", mediaType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaType = getArguments().getString("mediaType", mediaType);
        }
    }

    /**
     * 外部获取在该界面的点击事件
     *
     * @param listener 相册点击的监听接口
     */
    public void setOnAlbumClickListener(OnAlbumClickListener listener) {
        clickListener = listener;
    }

    public static AlbumAdapter getAdapter(AlbumFragment fragment) {
        return fragment.adapter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view hierarchy is built once and returned again on later calls, which also keeps
        // registerAlbumListener from registering a second bus callback.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.recycle_view_layout, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            progressLayout = rootView.findViewById(R.id.progressLinerLayout);
            progressLayout.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new AlbumAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            registerAlbumListener();
        }
        return rootView;
    }

    public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public final int viewType = 0;

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        @Override
        public int getItemViewType(int position) {
            // There is a single view type, so every holder created here is an AlbumViewHolder and
            // the cast in onBindViewHolder holds.
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
            viewHolder.getItemView().setPhoneAlbum(albums.get(pos), mediaType);
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current position at tap time, so a row that moved or is
                    // being removed since it was bound does not report a stale album.
                    int p = viewHolder.getAdapterPosition();
                    if (clickListener != null && p != RecyclerView.NO_POSITION)
                        clickListener.onAlbumClick(albums.get(p));
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            AlbumItemView view = new AlbumItemView(context);
            return new AlbumViewHolder(view);
        }

    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public AlbumViewHolder(AlbumItemView itemView) {
            super(itemView);
            // The subclass field hides the base class itemView with a typed one, so getItemView
            // needs no cast.
            this.itemView = itemView;
        }

        public AlbumItemView itemView;

        public AlbumItemView getItemView() {
            return itemView;
        }
    }


    /**
     * Empties the list and drops the bus callback, so no later event adds albums to a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        albums.clear();
        EventBus.unregister(listenerToken);
    }

    /**
     * Inserts one album at index unless an album with the same name is already listed. A name
     * match returns before the change listener is attached, so duplicates get none.
     */
    public void addAlbum(PhoneAlbum item, int index, boolean register) {
        for (PhoneAlbum t : albums) {
            if (t.getName().equals(item.getName())) {
                return;
            }
        }
        // The listener is attached before the filter test, so an album rejected now can still be
        // inserted later by AlbumChangeListener when it gains pictures or videos. That re-entry
        // passes false, so no second listener is added.
        if (register)
            item.addiMyHasPicOrVideoChange(new AlbumChangeListener(index));
        // "Pic" needs hasPic, "Video" needs hasVideo, and any other type, including "All", takes
        // every album.
        if (mediaType.equals("Pic") ? item.hasPic : (!mediaType.equals("Video") || item.hasVideo)) {
            // Clamps only from above: index 7 on a 3-item list inserts at 3.
            if (index > albums.size()) {
                index = albums.size();
            }
            albums.add(index, item);
            saveAlbums(albums);
            // A full refresh rather than an insert notification, because the sort above can move
            // the new album away from index.
            adapter.notifyDataSetChanged();
            if (index == 0 && recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public class AlbumChangeListener implements PhoneAlbum.IMyHasPicOrVideoChange {
        /**
         * Insert position remembered from the first addAlbum call; it is used only if the album is
         * not yet in the list when it changes.
         */
        public int position;

        public AlbumChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onChange(final PhoneAlbum item) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Absent albums go back through addAlbum, which reapplies the media filter: in
                    // "Video" mode an album that just got its first video now passes and is
                    // inserted. A listed album just has its row rebound.
                    int index = albums.indexOf(item);
                    if (index < 0) {
                        //之前不存在的。不用更新。
                        addAlbum(item, position, false);
                    } else {
                        getAdapter(AlbumFragment.this).notifyItemChanged(index);
                    }
                }
            });
        }
    }

    /**
     * Only sorts the given list through DeviceImageManager.sortAlbums; nothing is saved here.
     */
    public void saveAlbums(List<PhoneAlbum> albums) {
        DeviceImageManager.sortAlbums(albums);
    }


    /**
     * Flag for the most recent updateAlbums call; each new call cancels the previous one, so a
     * diff started for an older list can be abandoned.
     */
    public CancelFlag diffTask = null;

    public void updateAlbums(final List<PhoneAlbum> newAlbums) {
        if (diffTask != null) {
            diffTask.cancel();
        }
        diffTask = new CancelFlag();

        // The three branches differ only in which albums they keep. Each works on a new list, so
        // the caller's list is neither sorted nor filtered in place.
        if (mediaType.equals("All")) {
            final List<PhoneAlbum> items = new ArrayList<>(newAlbums);
            saveAlbums(items);
            if (adapter != null) {
                // With an adapter, ListDiffUtil compares the current list with the new one. The
                // comparator only reports equality: 0 for equal albums and 1 otherwise.
                ListDiffUtil.submitDiff(adapter, albums, diffTask,
                        items,
                        new Comparator<PhoneAlbum>() {
                            @Override
                            public int compare(PhoneAlbum t1, PhoneAlbum t2) {
                                boolean result = t1.equals(t2);
                                return result ? 0 : 1;
                            }
                        });
            } else {
                // Before the view exists there is no adapter to notify, so the albums are appended
                // to whatever the list already holds rather than replacing it.
                albums.addAll(items);
            }
        } else if (mediaType.equals("Video")) {
            final List<PhoneAlbum> items = new ArrayList<>();
            for (PhoneAlbum album : newAlbums) {
                if (album.hasVideo) {
                    items.add(album);
                }
            }
            saveAlbums(items);
            if (adapter != null) {
                ListDiffUtil.submitDiff(adapter, albums, diffTask,
                        items,
                        new Comparator<PhoneAlbum>() {
                            @Override
                            public int compare(PhoneAlbum t1, PhoneAlbum t2) {
                                boolean result = t1.equals(t2);
                                return result ? 0 : 1;
                            }
                        });
            } else {
                albums.addAll(items);
            }
        } else if (mediaType.equals("Pic")) {
            final List<PhoneAlbum> items = new ArrayList<>();
            for (PhoneAlbum album : newAlbums) {
                if (album.hasPic) {
                    items.add(album);
                }
            }
            saveAlbums(items);
            if (adapter != null) {
                ListDiffUtil.submitDiff(adapter, albums, diffTask,
                        items,
                        new Comparator<PhoneAlbum>() {
                            @Override
                            public int compare(PhoneAlbum t1, PhoneAlbum t2) {
                                boolean result = t1.equals(t2);
                                return result ? 0 : 1;
                            }
                        });
            } else {
                albums.addAll(items);
            }
        }
    }

    /**
     * Expects events carrying a PhoneAlbum under "item" and an Integer under "index"; a missing
     * index fails when it is unboxed. The work is moved to the UI thread before the list is
     * touched.
     */
    public void registerAlbumListener() {
        listenerToken = EventBus.register("onNewAlbumsAdded", new EventBus.EventCallback() {
            @Override
            public void onEvent(String event, final Map<String, Object> data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PhoneAlbum item = (PhoneAlbum) data.get("item");
                        int index = (Integer) data.get("index");
                        addAlbum(item, index, true);
                    }
                });
            }
        });
    }

    /**
     * Callback given the album whose row was tapped.
     */
    public interface OnAlbumClickListener {
        void onAlbumClick(PhoneAlbum album);
    }
}
