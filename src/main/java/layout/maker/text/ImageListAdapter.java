/*
 * Lists gradient previews as image tiles whose drawable comes from each GradientState's type used
 * as a resource id, and reports a tapped entry to an optional OnImageClickListener. Tile sizes
 * come from halfSize and extraWidth, both set when the adapter is built. The images are held in
 * the adapter's own copy of the list passed in.
 */
package layout.maker.text;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import com.elrirel.utils.DeviceUtils;
import app.graphics.GradientState;
import layout.common.SafeImageView;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final int viewType = 0;
    public int extraWidth;
    public List<GradientState> images;
    public Context context;
    public int halfSize;

    public interface OnImageClickListener {

        void onImageClick(GradientState f);
    }

    /**
     * May stay null; taps then do nothing.
     */
    public OnImageClickListener imageClickListener;

    public ImageListAdapter(Context context, List<GradientState> images, int containerWidth) {
        super();

        // Copying keeps later changes to the caller's list out of this adapter, and no method here
        // changes the copy afterwards.
        this.images = new ArrayList<>();
        this.context = context;
        this.images.addAll(images);
        // Example: a container 720 px wide gives halfSize 360. Each image is 360 px high and 360
        // plus extraWidth px wide.
        halfSize = containerWidth / 2;
        updateExtraWidth();
    }

    public void updateExtraWidth() {
        extraWidth = DeviceUtils.dipToPixels(context, 10);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public int getItemViewType(int i) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder vh, final int position) {
        if (vh instanceof ImageViewHolder) {
            final ImageViewHolder holder = (ImageViewHolder) vh;
            // Marking holders not recyclable stops RecyclerView from reusing them for other
            // positions.
            holder.setIsRecyclable(false);
            final ImageView imageView = holder.getImageView();
            final GradientState f = images.get(position);
            try {

                int screenWidth = BitmapUtils.getScreenSize(context).width;
                int height = halfSize;
                int width = halfSize + extraWidth;
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
                // type is passed as a drawable resource id and scaled to fit inside the tile.
                imageView.setImageResource(f.type);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The entry is read through the position captured when this tile was
                        // bound.
                        GradientState gradientState = images.get(position);
                        if (imageClickListener != null) {
                            imageClickListener.onImageClick(gradientState);
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("cacacaca", "typeFace==null" + e);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // The image view is itself the item view, with no wrapping layout.
                SafeImageView container = new SafeImageView(context);
                return new ImageViewHolder(container);
        }
        return null;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}
