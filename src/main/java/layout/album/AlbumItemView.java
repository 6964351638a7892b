/*
 * Shows one phone album as a list row: a thumbnail, the album name and a media count filtered by
 * type. setPhoneAlbum moves a shared change listener from the old album to the new one and then
 * calls bindView. bindView inflates the row layout once, fills the texts and starts a thumbnail
 * draw tied to a cancel flag. Later count changes arrive through the listener, and updateCount
 * rewrites only the count on the UI thread. Detaching from the window cancels any pending
 * thumbnail draw and swaps in a new flag.
 */
package layout.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.R;
import com.elrirel.data.album.IAlbumMedia;
import com.elrirel.data.album.PhoneAlbum;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ThreadUtils;

import java.util.List;

public class AlbumItemView extends RelativeLayout {
    public ImageView thumbnailView;
    public TextView nameView,countView;
    public PhoneAlbum album;
    //图片，视频数量变化的listener
    public PhoneAlbum.IMyHasPicOrVideoChange changeListener;
    /**
     * Picks the filter used by both count paths and the thumbnail pick: "Pic", "Video", or any
     * other value, which means every item.
     */
    public String mediaType="All";
    //是否detached了
    public boolean detached;
    /**
     * Passed to each drawThumb call; onDetachedFromWindow cancels it and replaces it, so draws
     * begun before detaching are cut off while later binds use a fresh flag.
     */
    public CancelFlag thumbLoader;
    public boolean inflated;


    public AlbumItemView(Context context) {
        super(context);
        changeListener= new PhoneAlbum.IMyHasPicOrVideoChange() {
            @Override
            public void onChange(PhoneAlbum album) {
                updateCount();
            }
        };
        thumbLoader=new CancelFlag();
        inflated=false;
        // album is still null at this point, so the call returns at once; the row is filled when
        // setPhoneAlbum runs.
        bindView();
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeListener= new PhoneAlbum.IMyHasPicOrVideoChange() {
            @Override
            public void onChange(PhoneAlbum album) {
                updateCount();
            }
        };
        thumbLoader=new CancelFlag();
        inflated=false;
        bindView();
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeListener= new PhoneAlbum.IMyHasPicOrVideoChange() {
            @Override
            public void onChange(PhoneAlbum album) {
                updateCount();
            }
        };
        thumbLoader=new CancelFlag();
        inflated=false;
        bindView();
    }

    public final void bindView(){
        if(album!=null){
            // The layout is inflated into this view only on the first bind with an album, so
            // rebinding a reused row keeps the same child views.
            if(!inflated){
                View contentView=View.inflate(getContext(), R.layout.album_item,this);
                thumbnailView=contentView.findViewById(R.id.id_item_image);
                nameView=contentView.findViewById(R.id.name);
                countView=contentView.findViewById(R.id.count);
                inflated=true;
            }
            nameView.setText(album.getName());
            List<IAlbumMedia> albumPhotos= album.getAlbumPhotos();
            int count=0;
            // Counts subtract the other type's number from the full list: 10 items with
            // videoNumber 3 give 7 for "Pic", and with picNumber 7 they give 3 for "Video".
            if(mediaType.equals("Pic")){
                count=albumPhotos.size()-album.videoNumber;
            }
            else if(mediaType.equals("Video")){
                count=albumPhotos.size()-album.picNumber;
            }
            else{
                count=albumPhotos.size();
            }

            countView.setText(""+count);
            //gip或者webp，显示特殊图标
            TextView gifOrWebp=this.findViewById(R.id.textView187);
            // The badge is hidden first so a reused row does not keep it from a previous album.
            gifOrWebp.setVisibility(View.GONE);
            //取第一个符合类型的媒体作为缩略图
            IAlbumMedia media=null;
            if(mediaType.equals("Pic")){
                for(IAlbumMedia albumMedia:albumPhotos)
                {
                    if(albumMedia.isVideo()){
                        continue;
                    }
                    media=albumMedia;
                    break;
                }
            }
            else if(mediaType.equals("Video")){
                for(IAlbumMedia albumMedia:albumPhotos){
                    if (albumMedia.isVideo()) {
                        media=albumMedia;
                        break;
                    }
                }
            }
            else{
                if (albumPhotos.size() > 0) {
                    media = albumPhotos.get(0);
                }
            }
            // With no matching item, such as an empty album or a "Video" filter on an album
            // without videos, no draw is started and the thumbnail is left as it was.
            if(media!=null){
                if(media.isVideo()){
                    media.drawThumb(thumbnailView,thumbLoader);
                }
                else{
                    //太大的gif或webp只显示静态预览，显示标识
                    if (media.onlyShowStaticPreviewBecauseTooBig() && (media.isGifOrWebp())) {
                        gifOrWebp.setVisibility(View.VISIBLE);
                    }
                    media.drawThumb(thumbnailView,thumbLoader);
                }
            }
        }
    }

    public void updateCount(){
        //有变化，更新数量
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(countView!=null) {
                    int count=0;
                    if(mediaType.equals("Pic")){
                        // Uses getAllPhotoCount instead of the list size, with the same per-type
                        // subtraction as bindView.
                        count=album.getAllPhotoCount()-album.videoNumber;
                    }
                    else if(mediaType.equals("Video")){
                        count=album.getAllPhotoCount()-album.picNumber;
                    }
                    else{
                        count=album.getAllPhotoCount();
                    }
                    countView.setText("" + count);
                }
            }
        });
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.detached=false;    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.detached=true;
        this.thumbLoader.cancel();
        thumbLoader=new CancelFlag();
    }

    /**
     * Unregisters from the previous album first so its changes no longer reach this row; passing
     * null clears the album, and bindView then leaves the old texts in place.
     */
    public void setPhoneAlbum(PhoneAlbum album,String mediaType){
        if(this.album!=null){
            this.album.getOrVideoChangeListenerWrapper().remove(changeListener);
        }
        this.album=album;
        this.mediaType=mediaType;
        if(album!=null) {
            album.addiMyHasPicOrVideoChange(changeListener);
        }
        bindView();
    }


}
