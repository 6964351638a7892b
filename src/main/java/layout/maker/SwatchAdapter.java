/*
 * Supplies square color swatches to a RecyclerView, optionally preceded by a straw tile and a
 * color-ring tile. Adapter positions map to colors through an offset. With the straw, position 0
 * is the straw and position 1 is the ring when shown; without it, the ring takes position 0.
 * Binding sets each view's image or background, its size and margins, and a click handler. The
 * handler reports the color, or Color.TRANSPARENT for a special tile, with the position to
 * OnSwatchClickListener.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;

import java.util.List;

import layout.common.SafeImageView;

public class SwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int swatchViewType = 0;
    public Context context;
    /**
     * Color ints; the adapter keeps the caller's list itself, so changes to it show only after a
     * notify call.
     */
    public List<Integer> colors;
    /**
     * Width and height given to each swatch's layout params at bind time; margin is applied on all
     * four sides.
     */
    public int swatchSize;
    public int margin;
    public boolean showStraw;
    public boolean showColorRing;

    public SwatchAdapter(Context context,List<Integer> colors,int squareSize,int margin,boolean showStraw, boolean showColorRing) {
        this.context = context;
        this.colors = colors;
        this.swatchSize = squareSize;
        this.margin = margin;
        this.showStraw = showStraw;
        this.showColorRing = showColorRing;
    }

    /**
     * Every row uses view type 0, the only value onCreateViewHolder builds a holder for.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof SwatchHolder) {
            SwatchHolder swatchHolder = (SwatchHolder) viewHolder;
            // With straw and ring, colors[0] sits at position 2, so position 4 shows colors[2];
            // with the straw alone, position 4 shows colors[3].
            if (this.showStraw) {
                if (position == 0) {
                    swatchHolder.getImage().setBackgroundColor(Color.TRANSPARENT);
                    swatchHolder.getImage().setImageResource(R.drawable.straw_bt);
                } else if (position == 1 && this.showColorRing) {
                    swatchHolder.getImage().setBackgroundColor(Color.TRANSPARENT);
                    swatchHolder.getImage().setImageResource(R.drawable.color_ring);
                } else if (this.colors != null && this.colors.size() > 0) {
                    int curColor = this.colors.get(position - (this.showColorRing ? 2: 1));

                    // A color of 0 is fully transparent, so the repeat_transparentbg drawable is
                    // shown instead of an invisible background.
                    if (curColor == 0) {
                        swatchHolder.getImage().setImageResource(R.drawable.repeat_transparentbg);
                    } else {
                        swatchHolder.getImage().setBackgroundColor(curColor);
                    }
                }
            } else if (this.colors != null && this.colors.size() > 0) {
                // Without the straw only the ring can precede the colors, so the offset is 1 or 0.
                int CRoffset = this.showColorRing ? 1 : 0;
                if (position == 0 && this.showColorRing) {
                    swatchHolder.getImage().setBackgroundColor(Color.TRANSPARENT);
                    swatchHolder.getImage().setImageResource(R.drawable.color_ring);
                } else {
                    int c = this.colors.get(position - CRoffset);
                    swatchHolder.getImage().setBackgroundColor(c);
                }
            }

            // The handler is attached only if a listener is set when the row binds; a listener set
            // later reaches a row once that row is bound again.
            if (clickListener != null) {
                swatchHolder.getImage().setOnClickListener(new View.OnClickListener()
                {
                    /**
                     * Called when a view has been clicked.
                     *
                     * @param vView The view that was clicked.
                     */
                    @Override
                    public void onClick(View vView) {
                        // The straw and ring tiles both report Color.TRANSPARENT, so the receiver
                        // tells them apart by the position captured at bind time.
                        if (showStraw) {
                            if (position == 0) {
                                getClickListener(SwatchAdapter.this).onSwatchClicked(Color.TRANSPARENT, position);
                            } else if (position == 1 && showColorRing) {
                                getClickListener(SwatchAdapter.this).onSwatchClicked(Color.TRANSPARENT, position);
                            } else {
                                int CRoffset = 0;
                                if (showColorRing) {
                                    CRoffset = 2;
                                }
                                else {
                                    CRoffset = 1;
                                }
                                getClickListener(SwatchAdapter.this).onSwatchClicked(colors.get(position - CRoffset), position);
                            }
                        } else {
                            int CRoffset2 = showColorRing ? 1 : 0;
                            if (position == 0 && showColorRing) {
                                getClickListener(SwatchAdapter.this).onSwatchClicked(Color.TRANSPARENT, position);
                            } else {
                                int c2 = colors.get(position - CRoffset2);
                                getClickListener(SwatchAdapter.this).onSwatchClicked(c2, position);
                            }
                        }
                    }
                });
            }

            // Size and margins are set on every bind, replacing whatever params the view had
            // before.
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            imageLayoutParams.setMargins(margin, margin, margin, margin);
            swatchHolder.getImage().setLayoutParams(imageLayoutParams);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The parameter receives the view type from getItemViewType, so type 0 gets a fresh
        // SafeImageView holder.
        if (position == 0) {
            SafeImageView imageView = new SafeImageView(context);
            return new SwatchHolder(imageView);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Adds one row per special tile; colors must be non-null here, since its size is read
        // without a check.
        int extraOffset = 0;
        if (showStraw) {
            extraOffset += 1;
        }
        if (showColorRing) {
            extraOffset += 1;
        }
        return colors.size() + extraOffset;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the image bitmap of a holder handed back for reuse.
        if (holder instanceof SwatchHolder) {
            SwatchHolder swatchHolder = (SwatchHolder) holder;
            if (swatchHolder.getImage() != null) {
                swatchHolder.getImage().setImageBitmap(null);
            }
        }
    }

    public class SwatchHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public SwatchHolder(ImageView itemView) {
            super(itemView);
            image = itemView;
        }

        public ImageView getImage() {
            return this.image;
        }

    }

    public interface OnSwatchClickListener {

        void onSwatchClicked(int color, int position);
    }

    public OnSwatchClickListener clickListener;

    /**
     * The click handler calls this at click time, so it uses whichever listener is current then.
     */
    public static OnSwatchClickListener getClickListener(SwatchAdapter adapter) {
        return adapter.clickListener;
    }

    public void setClickListener(OnSwatchClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
