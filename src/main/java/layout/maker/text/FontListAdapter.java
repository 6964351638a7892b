/*
 * Presents font files as square tiles, two per row, each showing a sample or a custom name in its
 * own typeface, and tracks one selected font. Fonts come in through addFonts, deduplicated by name
 * with fontNames. sortFonts orders them newest file first and pulls custom-named fonts to the top.
 * Binding sizes each tile from itemSize and itemSpacing, which updateSizes derives from the
 * container width. A click moves the single highlight and reports to OnFontSelectListener, while a
 * long press opens a delete popup whose confirmation asks the same listener before removeFont
 * drops the font.
 */
package layout.maker.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.ui.AutoResizeTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import callback.ActionHandler;
import com.elrirel.utils.DeviceUtils;
import functions.Function;
import popup.TextureCache;
import app.lorrelin.MySetting;

public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int viewType = 0;
    /**
     * 所有字体文件信息
     */
    public List<FontNameAndPath> fonts;
    /**
     * 图标最大宽度，最大宽高一致
     */
    public int itemSize;
    public int itemSpacing;
    public int anchorIndex = 0;
    /**
     * Holder that currently shows the highlight, set during binding and on clicks so the next
     * click can clear it.
     */
    public FontViewHolder selectedHolder = null;
    /**
     * The chosen font, compared with equals against each bound font; null until a font is clicked
     * or assigned.
     */
    public FontNameAndPath selectedFont;
    public Context context;
    /**
     * Names already in fonts; addFonts skips any font whose name is here, and removeFont and
     * clearFonts keep this set in step with the list.
     */
    public Set<String> fontNames = new HashSet<>();
    /**
     * Maps a font name to a display name and is reloaded from MySetting on each sortFonts; a
     * non-empty entry replaces the sample text and moves that font to the top.
     */
    public Map<String, String> customNames;

    public interface OnFontSelectListener {
        /**
         * 当点击字体时，触发此回调
         * 但当同一字体被再次点击时也会触发此回调
         *
         * @param f    字体
         * @param tv
         */
        void onFontSelected(AutoResizeTextView tv, FontNameAndPath f);

        /**
         * 当长按要删除字体时，触发此回调
         *
         * @param f fontinfo
         * @return 是否删除
         */
        boolean confirmDelete(FontNameAndPath f);
    }

    ;

    public OnFontSelectListener fontSelectListener;

    public int containerWidth;

    public FontListAdapter(Context context, int containerWidth) {
        super();

        this.fonts = new ArrayList<>();
        this.context = context;
        this.containerWidth = containerWidth;
        // Sorting the empty list here loads customNames before the first bind.
        updateSizes();
        sortFonts();
    }

    /**
     * Returns the index of selectedFont, 0 when none is selected or it is not in the list, or -1
     * when the list is empty. Example: with selectedFont at index 3 and one new name added, the
     * result is 3, taken before any sort reorders the list.
     */
    public int addFonts(List<FontNameAndPath> updates, boolean sortFonts) {
        boolean wouldNotify = false;
        for (FontNameAndPath f : updates) {
            if (fontNames.add(f.getName())) {
                fonts.add(f);
                wouldNotify = true;
            }
        }
        int idx = selectedFont != null ? fonts.indexOf(selectedFont) : 0;
        int resultPos = idx < 0 ? 0 : idx;
        // When every name was already present, the list is unchanged, so neither sorting nor a
        // refresh happens.
        if (!wouldNotify) {
            return fonts.size() > 0 ? resultPos : -1;
        }
        if (sortFonts) {
            sortFonts();
        }
        notifyDataSetChanged();

        return fonts.size() > 0 ? resultPos : -1;
    }

    public void updateSizes() {
        itemSpacing = DeviceUtils.dipToPixels(context, 10);
        int containerWidth = this.containerWidth;
        // Example: for a 720 px container where dipToPixels returns 30, itemSize is 720 / 2 - 30 =
        // 330, and with 15 px margins on each side a tile takes 360 px, so two fit per row.
        itemSize = (containerWidth / 2 - itemSpacing);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public int getItemViewType(int i) {
        return viewType;
    }

    public void removeFont(final FontNameAndPath f) {
        if (f == null) {
            return;
        }
        // The index is found by matching path before anything is removed, while the list removal
        // below uses equals; a font found by path gets an item-removed notice, otherwise the whole
        // list is refreshed.
        int idx = ListUtils.indexOf(fonts, new Function<Boolean, FontNameAndPath>() {
            @Override
            public Boolean Func1(FontNameAndPath font) {
                return TextUtils.equals(font.getPath(), f.getPath());
            }
        });
        fontNames.remove(f.getName());
        fonts.remove(f);
        if (idx >= 0) {
            notifyItemRemoved(idx);
        } else {
            notifyDataSetChanged();
        }
    }

    public void clearFonts() {
        // Clearing the name set too lets the same fonts be added again later.
        fontNames.clear();
        fonts.clear();
        notifyDataSetChanged();
    }

    public void setOnFontSelectListener(OnFontSelectListener fontSelectListener) {
        this.fontSelectListener = fontSelectListener;
    }

    protected class FontLongClickListener implements View.OnLongClickListener {
        private final FontListAdapter adapter;
        private final FontNameAndPath font;

        FontLongClickListener(FontListAdapter adapter, FontNameAndPath font) {
            this.adapter = adapter;
            this.font = font;
        }

        @Override
        public boolean onLongClick(View v) {
            // The popup's delete choice arrives in DeleteConfirmListener.handle; returning true
            // consumes the long press.
            TextureCache.showPopup(v, R.layout.delete_popview,
                    new DeleteConfirmListener(this));
            return true;
        }
    }

    protected class DeleteConfirmListener implements ActionHandler<PopupWindow, View> {
        private FontLongClickListener longClickListener;

        DeleteConfirmListener(FontLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        @Override
        public void handle(PopupWindow window, View view) {
            AppLog.error("FontAdapter", "Delete font at url:%s", longClickListener.font.getPath());
            FontNameAndPath f = longClickListener.font;
            if (f != null) {
                // Precondition: fontSelectListener must be set, as it is called here without a
                // null check; the font is removed only when confirmDelete returns true.
                if (longClickListener.adapter.fontSelectListener.confirmDelete(f)) {
                    longClickListener.adapter.removeFont(longClickListener.font);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder vh, final int position) {
        if (vh instanceof FontViewHolder) {
            final FontViewHolder holder = (FontViewHolder) vh;
            final AutoResizeTextView textView = holder.getTextView();
            final FrameLayout container = holder.getContainer();
            try {
                final FontNameAndPath f = fonts.get(position);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
                // Half the spacing on each side leaves a full itemSpacing between neighbouring
                // tiles.
                layoutParams.setMargins(itemSpacing / 2, itemSpacing / 2, itemSpacing / 2, itemSpacing / 2);
                container.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams1.setMargins(itemSpacing / 3, itemSpacing / 3, itemSpacing / 3, itemSpacing / 3);
                textView.setLayoutParams(layoutParams1);
                // Example: with itemSize 330 and itemSpacing 30, the text's default size is 330 -
                // 50 = 280 px each way.
                textView.set_defaultW(itemSize - 5 * itemSpacing / 3);
                textView.set_defaultH(itemSize - 5 * itemSpacing / 3);

                // A new long-click listener on each bind ties the delete popup to the font now at
                // this position.
                textView.setOnLongClickListener(new FontLongClickListener(this, f));

                // Fonts without a non-empty custom name show the sample text "Abc" in their
                // typeface.
                if (customNames != null && !TextUtils.isEmpty(customNames.get(f.getName()))) {
                    textView.setText(customNames.get(f.getName()));
                } else {
                    textView.setText("Abc");
                }
                textView.setTypeface(f.getTypeFace(context));
                // Selection survives rebinding by comparing with selectedFont, and the holder is
                // remembered so a later click can reset its highlight.
                if (f.equals(selectedFont)) {
                    selectedHolder = holder;
                    container.setSelected(true);
                    textView.setTextColor(context.getResources().getColor(R.color.colorCoutom));
                } else {
                    container.setSelected(false);
                    textView.setTextColor(Color.WHITE);
                }

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read from the holder when the tile is clicked; a tile
                        // that no longer has a place in the list is ignored instead of indexing
                        // past the end.
                        int pos = holder.getAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || pos >= fonts.size()) {
                            return;
                        }
                        FontNameAndPath f = fonts.get(pos);

                        Log.d("cacacacaa", textView.getTextSize() + "");
                        Log.d("cacacaca", f.getPath());
                        if (!TextUtils.isEmpty(textView.getText()))
                            Log.d("cacacaca", String.valueOf(textView.getText()));
                        else
                            Log.d("cacacaca","yooyoyoyoyoyoyoyoyoyoyo");

                        // Only a click on a different font moves the highlight: the listener hears
                        // first, the old holder is reset to white, this tile takes the highlight
                        // colour, and selectedHolder and selectedFont move here. A click on the
                        // selected font only calls the listener again.
                        if (!f.equals(selectedFont)) {
                            if (fontSelectListener != null) {
                                fontSelectListener.onFontSelected(textView, f);
                            }
                            if (selectedHolder != null) {
                                selectedHolder.getContainer().setSelected(false);
                                selectedHolder.getTextView().setTextColor(Color.WHITE);
                            }
                            container.setSelected(true);
                            textView.setTextColor(context.getResources().getColor(R.color.colorCoutom));
                            selectedHolder = holder;
                            selectedFont = f;
                        } else {
                            if (fontSelectListener != null) {
                                fontSelectListener.onFontSelected(textView, f);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while binding is logged, and the tile stays as far as binding got,
                // possibly without its click handlers.
                Log.d("cacacaca", "typeFace==null" + e);
            }
        }
    }

    public void sortFonts() {
        // Refreshing customNames here makes binding show the same names that decide the order
        // below.
        customNames = MySetting.getInstance().getFontDescribe();

        List<FontNameAndPath> customs = new ArrayList<>();
        // Newest file first by lastModified; a path with no file reports 0 and sorts to the end.
        Collections.sort(fonts, new Comparator<FontNameAndPath>() {
            @Override
            public int compare(FontNameAndPath left, FontNameAndPath right) {
                File leftFile = new File(left.Path);
                File rightFile = new File(right.getPath());
                return Long.compare(rightFile.lastModified(), leftFile.lastModified());
            }
        });
        // Iterating a copy lets fonts be changed inside the loop without a
        // ConcurrentModificationException.
        customs.addAll(fonts);
        for (FontNameAndPath c : customs) {
            Map<String, String> customNames = MySetting.getInstance().getFontDescribe();

            if (customNames != null && !TextUtils.isEmpty(customNames.get(c.getName()))) {
                if (fonts.remove(c)) {
                    // Each custom-named font is moved to index 0 in turn, so their order flips: if
                    // named fonts A and B are in that order, A goes first, then B in front of it,
                    // giving B, A, then the rest newest first.
                    fonts.add(0, c);
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                FrameLayout container = new FrameLayout(context);
                final AutoResizeTextView textView = new AutoResizeTextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                container.addView(textView);
                container.setBackgroundResource(R.drawable.font_style_colorbgselector);
                final FontViewHolder holder = new FontViewHolder(container, textView);
                // This listener runs once: it removes itself and asks the text view to fit its
                // text after the first layout gives it a real size.
                textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        textView.refreshTextSize();
                    }
                });
                return holder;
        }
        // getItemViewType always returns 0, so this adapter's own view types never reach the null
        // return.
        return null;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public AutoResizeTextView textView;

        public FontViewHolder(FrameLayout container, AutoResizeTextView textView) {
            super(container);
            this.container = container;
            this.textView = textView;
        }

        public AutoResizeTextView getTextView() {
            return textView;
        }

        public FrameLayout getContainer() {
            return container;
        }
    }
}
