/*
 * Shows music files from a SortedList of MusicInfo in a RecyclerView. Each row has the file name,
 * a formatted file size and a fixed music icon. Rows are inflated from item_musicfile and bound by
 * position, and a tap passes that row's MusicInfo to OnMusicClickListener. A null list shows no
 * rows. setMusicList only replaces the reference and does not notify the RecyclerView.
 */
package app.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.elrirel.R;
import com.elrirel.utils.FileUtils;

import layout.ae.ui.cutmp3.MusicInfo;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public SortedList<MusicInfo> musicList;

    public MusicListAdapter(Context context, SortedList<MusicInfo> musicList) {
        this.context = context;
        this.musicList = musicList;
        this.init();
    }

    public void init() {

    }

    public OnMusicClickListener clickListener;

    public void setClickListener(OnMusicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        if (musicList != null) {
            // The row count follows the SortedList size directly.
            return musicList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the single view type 0.
        return viewType;
    }

    public final int viewType = 0;

    public void setMusicList(SortedList<MusicInfo> musicList) {
        this.musicList = musicList;
    }

    public int unusedPosition;
    public MusicViewHolder lastHolder;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MusicViewHolder) {
            // The MusicInfo is captured at bind time, so a click reports the item this row was
            // bound to.
            final MusicInfo musicInfo = musicList.get(position);

            ((MusicViewHolder) holder).nameView.setText(musicInfo.getFilename());
            ((MusicViewHolder) holder).sizeView.setText(FileUtils.formatSize(musicInfo.getFileSize()));
            ((MusicViewHolder) holder).iconView.setImageResource(R.drawable.music_icon);

            ((MusicViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks do nothing while no listener is set.
                    if (clickListener != null) {
                        clickListener.onClick(musicInfo);
                    }
                }
            });
        }
    }

    public interface OnMusicClickListener {
        void onClick(MusicInfo musicInfo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType always returns 0, so this branch is the one taken.
        if (viewType == 0) {
            // Inflated with the parent so layout params apply, but not attached, because
            // RecyclerView adds the view itself.
            View item = LayoutInflater.from(context).inflate(R.layout.item_musicfile, parent, false);
            TextView nameView = (TextView) item.findViewById(R.id.tv_name);
            TextView sizeView = (TextView) item.findViewById(R.id.tv_size);
            ImageView iconView = (ImageView) item.findViewById(R.id.iv_icon);

            return new MusicViewHolder(item, nameView, sizeView, iconView);
        } else return null;
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, sizeView;
        public ImageView iconView;

        /**
         * Holds the views found once at creation, so binding does not have to look them up again.
         */
        public MusicViewHolder(View itemView, TextView nameView, TextView sizeView, ImageView iconView) {
            super(itemView);
            this.nameView = nameView;
            this.sizeView = sizeView;
            this.iconView = iconView;

        }


    }
}
