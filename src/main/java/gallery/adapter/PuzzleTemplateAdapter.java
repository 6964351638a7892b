/*
 * Shows collage templates as thumbnails in a RecyclerView and keeps exactly one position marked
 * selected. A template without a generated layout shows the drawable resource from getPath; one
 * with a layout gets a LayoutDrawable, which either delegates to PuzzleDrawable for creative
 * layouts or paints white inset rectangles from the layout's cells. A tap on an unselected row
 * moves the selection, rebinds the old and new rows, and reports the new position to the
 * ItemSelectListener. Cell size, margins and padding all pass through toPx.
 */
package gallery.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.collage.PuzzleDrawable;

import com.elrirel.R;
import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.elrirel.data.puzzle_entity.Template;

import java.util.List;

import layout.common.SafeImageView;

import app.editor.ItemSelectListener;

import com.elrirel.utils.DeviceUtils;

public class PuzzleTemplateAdapter extends RecyclerView.Adapter<PuzzleTemplateAdapter.TemplateViewHolder> {

    public final Context context;
    public final List<Template> templates;
    public final int itemWidth;
    public final int itemHeight;
    /**
     * Defaults to 0, so the first template shows as selected until another one is tapped.
     */
    public int selectedPosition;
    public ItemSelectListener selectionListener;

    public PuzzleTemplateAdapter(
        final Context context,
        final List<Template> templates,
        final int itemWidth,
        final int itemHeight) {

        this.context = context;
        this.templates = templates;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder holder, final int position) {
        final Template template = templates.get(position);
        final PuzzleLayouts.Layout generatedLayout = template.getGeneratedLayout();
        // Without a generated layout, the template's path is used as a drawable resource id, and
        // the description numbers from 1, so position 0 reads as template 1.
        if (generatedLayout == null) {
            holder.imageView.setImageResource(template.getPath());
            holder.imageView.setContentDescription(context.getString(R.string.puzzle_template_number, position + 1));
        } else {
            // A new LayoutDrawable is built on each bind; the description comes from the layout's
            // title string.
            holder.imageView.setImageDrawable(new LayoutDrawable(generatedLayout, template.getPicCount()));
            holder.imageView.setContentDescription(context.getText(getLayoutTitleRes(generatedLayout)));
        }

        // Set on every bind so a recycled view does not keep the highlight of the row it showed
        // before.
        holder.imageView.setSelected(position == selectedPosition);
        holder.imageView.setOnClickListener(v -> {
            // The position is read at tap time instead of being captured at bind time, since rows
            // can shift afterwards. Taps are ignored while the position is NO_POSITION, when there
            // is no listener, or on the row that is already selected. Example: with 2 selected, a
            // tap on 5 stores 5, rebinds rows 2 and 5, then reports 5.
            final int adapterPosition = holder.getAdapterPosition();
            if (selectionListener == null || adapterPosition == RecyclerView.NO_POSITION || adapterPosition == selectedPosition) {
                return;
            }

            final int oldPosition = selectedPosition;
            selectedPosition = adapterPosition;
            notifyItemChanged(oldPosition);
            notifyItemChanged(adapterPosition);
            selectionListener.accept(adapterPosition);
        });
    }

    /**
     * Any layout constant without a case here throws AssertionError, so each new layout value
     * needs its own title entry.
     */
    public static int getLayoutTitleRes(PuzzleLayouts.Layout layout) {
        switch (layout) {
            case HERO_TOP:
                return R.string.puzzle_template_hero_top;
            case HERO_LEFT:
                return R.string.puzzle_template_hero_left;
            case HERO_BOTTOM:
                return R.string.puzzle_template_hero_bottom;
            case HERO_RIGHT:
                return R.string.puzzle_template_hero_right;
            case ROWS:
                return R.string.puzzle_template_rows;
            case COLUMNS:
                return R.string.puzzle_template_columns;
            case DUO:
                return R.string.puzzle_template_duo;
            case PICTURE_IN_PICTURE:
                return R.string.puzzle_template_pip;
            case CIRCLES:
                return R.string.puzzle_template_circles;
            case FILMSTRIP:
                return R.string.puzzle_template_filmstrip;
            case POLAROID:
                return R.string.puzzle_template_polaroid;
            default:
                throw new AssertionError(layout);
        }
    }

    @Override
    public TemplateViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final ViewGroup itemView = new RelativeLayout(context);
        final SafeImageView imageView = new SafeImageView(context);
        // The image box uses itemWidth by itemHeight through toPx, with margins of 10 at the sides
        // and 5 above and below; the padding of 3 keeps the background visible around the image.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(toPx(itemWidth), toPx(itemHeight));
        params.setMargins(toPx(10), toPx(5), toPx(10), toPx(5));
        itemView.addView(imageView, params);
        imageView.setPadding(toPx(3), toPx(3), toPx(3), toPx(3));
        imageView.setBackgroundResource(R.drawable.border_round_orange_bgselector);
        return new TemplateViewHolder(itemView, imageView);
    }

    public final int toPx(int value) {
        return DeviceUtils.toPixels(value, context);
    }

    public void setSelectionListener(final ItemSelectListener library) {
        this.selectionListener = library;
    }

    public static final class LayoutDrawable extends Drawable {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final List<PuzzleLayouts.Cell> cells;
        public final PuzzleDrawable creativeRenderer;
        public final PuzzleLayouts.Layout layout;

        public LayoutDrawable(PuzzleLayouts.Layout layout, int picCount) {
            this.layout = layout;
            // isCreative decides which one of cells and creativeRenderer is non-null, and draw
            // branches on the renderer to choose between them.
            this.cells = layout.isCreative() ? null : layout.cells(picCount);
            this.creativeRenderer = layout.isCreative() ? new PuzzleDrawable(layout, picCount) : null;
            paint.setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (creativeRenderer != null) {
                creativeRenderer.drawOn(canvas, b);
            } else {
                // Cell edges are fractions of the bounds, and each side is pulled in by 2.5% of
                // the shorter side to leave gaps between cells. For 200 by 100 bounds the indent
                // is 2.5, so a cell with left 0.5 starts at b.left + 100 + 2.5.
                float indent = Math.min(b.width(), b.height()) * 0.025f;
                for (PuzzleLayouts.Cell cell : cells) {
                    canvas.drawRect(b.left + cell.left * b.width() + indent,
                        b.top + cell.top * b.height() + indent,
                        b.left + cell.right * b.width() - indent,
                        b.top + cell.bottom * b.height() - indent,
                        paint);
                }
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter go only to this paint, which the creative branch does not
            // receive.
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Only the cell rectangles are painted, so the rest of the bounds stays see-through.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            // Intrinsic size comes from the layout's shape, the same for both drawing branches.
            return layout.shape.widthDp;
        }

        @Override
        public int getIntrinsicHeight() {
            return layout.shape.heightDp;
        }
    }

    public static class TemplateViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public TemplateViewHolder(View itemView, ImageView imageView) {
            super(itemView);
            this.imageView = imageView;
        }
    }
}
