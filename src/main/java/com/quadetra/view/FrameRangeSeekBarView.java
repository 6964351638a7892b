/*
 * Draws a two-thumb range selector over a 0..100 value scale and turns touches into thumb moves,
 * range taps and listener callbacks. It runs in one of two modes: normal mode paints colored
 * ranges, a preview mask and thumb bitmaps, while compact mode packs CompactRange items into
 * stacked rows, draws its own track and handles, and snaps dragged thumbs to recorded alignment
 * points. onMeasure must run before the thumbs are usable, because it sets maxX, the right end of
 * the pixel scale, and places the thumbs at 0 and 100 on the first layout. valueToPixel and
 * pixelToValue convert between values and thumb pixel positions for every draw, hit test and drag.
 */
package com.quadetra.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import seekbar.RangeListener;

import model.BaseContent;
import model.SeekThumb;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class FrameRangeSeekBarView extends View {
    /**
     * Width resolved in onMeasure; maxX is derived from it as viewWidth minus thumbWidth.
     */
    public int viewWidth;
    public int frameHeight;
    public float thumbWidth;
    public float thumbHeight;
    /**
     * Pixel bounds for thumb positions, both set in onMeasure: minX is 0 and maxX is viewWidth
     * minus thumbWidth.
     */
    public float minX;
    public float maxX;
    public float maxValue;
    public boolean showThumb = false;
    public List<SeekThumb> thumbs;
    public List<RangeListener> listeners;
    /**
     * Set in init and cleared by the first onMeasure once it has placed the thumbs at their
     * default positions, so later measures keep positions the user has set.
     */
    public boolean needsLayout;
    public final Paint compactPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Rows of non-overlapping compact ranges built by setCompactRanges, each row ordered by start.
     */
    public final List<List<CompactRange>> compactRanges = new ArrayList<>();
    /**
     * Snap points keyed by value on the 0..100 scale; a TreeMap so findCompactPosition can read a
     * value window with subMap.
     */
    public final NavigableMap<Double, Alignment> alignments = new TreeMap<>();
    public boolean compactTimeline;
    /**
     * Playhead value on the 0..100 scale, drawn in compact mode whenever no alignment point is
     * snapped.
     */
    public float timelinePosition;

    public HashMap<Double, Double> valueMap=new HashMap<>();
    public List<BaseContent> ranges=new ArrayList<>();
    /**
     * Range whose start or end follows the thumbs while they are dragged or set.
     */
    public BaseContent currentRange=null;
    public int maskColor;
    public final Paint rangePaint=new Paint();
    public final Paint selectedRangePaint=new Paint();
    public final Paint timelinePaint=new Paint();
    public FrameRangeListener frameRangeListener;
    /**
     * Index of the thumb being dragged, or -1 after thumbIndexAt misses or endDrag runs.
     */
    public int selectedIndex=0;
    /**
     * Unsnapped pixel position of the dragged thumb in compact mode; it keeps adding finger
     * deltas, so a thumb held at a snap point can still leave it once the finger moves far enough.
     */
    public double dragPosition;
    /**
     * Alignment key the dragged thumb is snapped to, or null; it also moves the compact playhead.
     */
    public Double selectedCompactKey;

    /**
     * An unchanged position skips the redraw.
     */
    public void setTimelinePosition(float timelinePosition) {
        if (this.timelinePosition == timelinePosition) {
            return;
        }
        this.timelinePosition = timelinePosition;
        invalidate();
    }

    public interface FrameRangeListener {
        void onRangeTap(BaseContent range);

        void onEmptyTap(double value);
    }

    /**
     * Accepts the range only when it overlaps none of the stored ranges; with an empty list it is
     * always added. The loop does not stop at the first overlap, so every stored range is checked.
     */
    public boolean tryAddRange(BaseContent range) {
        boolean canAdd = true;
        for (BaseContent vs : ranges) {
            if (vs.overlaps(range)) {
                canAdd = false;
            }
        }
        if (canAdd) {
            ranges.add(range);
            return true;
        }
        return false;
    }

    /**
     * The range becomes currentRange only if it was actually added; a rejected range leaves both
     * ranges and currentRange untouched and causes no redraw.
     */
    public void addNewRange(double startValue,double endValue,int color,Object tag,boolean isCurrent){
        BaseContent range=new BaseContent(startValue,endValue,color,tag);
        if (tryAddRange(range)){
            if (isCurrent){
                currentRange=range;
            }
            invalidate();
        }
    }

    public FrameRangeSeekBarView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameRangeSeekBarView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The list is created on the first call; until then every notify method does nothing. Adding
     * the same listener twice makes it receive each event twice.
     */
    public void addListener(RangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(listener);
    }

    /**
     * Thumb bitmaps and their size come from SeekThumb. The alpha values set on the paints below
     * hold only until a later setColor call, which replaces the whole ARGB value.
     */
    public final void init() {
        thumbs = SeekThumb.initThumbs(getResources());
        thumbWidth = SeekThumb.getThumbWidth(thumbs);
        thumbHeight = SeekThumb.getThumbHeight(thumbs);
        maxValue = 100f;

        // Height of the range rectangles drawn in normal mode.
        frameHeight= getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);

        setFocusable(true);
        setFocusableInTouchMode(true);

        needsLayout = true;

        maskColor= ContextCompat.getColor(getContext(),R.color.button_gray_mask);
        rangePaint.setAntiAlias(true);
        rangePaint.setColor(maskColor);
        rangePaint.setAlpha(177);

        selectedRangePaint.setAntiAlias(true);
        selectedRangePaint.setColor(maskColor);
        selectedRangePaint.setAlpha(100);

        int timelineColor= ContextCompat.getColor(getContext(),R.color.red);
        timelinePaint.setAntiAlias(true);
        timelinePaint.setColor(timelineColor);
        timelinePaint.setAlpha(200);
    }

    public boolean isShowThumb() {
        return showThumb;
    }

    public void setShowThumb(boolean showThumb) {
        this.showThumb = showThumb;
        invalidate();
    }

    /**
     * Returns the alignment kind of the snapped point, or null when no point is snapped.
     */
    public Alignment getCompactAlignment() {
        return selectedCompactKey == null ? null : alignments.get(selectedCompactKey);
    }

    public List<SeekThumb> getThumbs(){
        return thumbs;
    }

    /**
     * Clamps value to 0..100 and moves the thumb's pixel position to match. When the current
     * range's tag is the very same object as mys (reference comparison), the value is copied into
     * its start for index 0 or its end otherwise. No listener is notified here, unlike a drag.
     */
    public void setThumbValue(int index, float value,Object mys) {
        if (value > 100f)
            value = 100f;
        if (value < 0f)
            value = 0f;
        SeekThumb seekThumb=thumbs.get(index);
        seekThumb.setValue(value);
        syncThumbPosition(index);

        if (currentRange!=null&&currentRange.getTag() == mys){
            if (index==0){
                currentRange.setStart(thumbs.get(index).getValue());
            }else {
                currentRange.setEnd(thumbs.get(index).getValue());
            }
        }
        invalidate();
    }

    /**
     * Recomputes the pixel position from the stored value; an index past the end is ignored.
     */
    public final void syncThumbPosition(int index) {
        if (index >= thumbs.size() || thumbs.isEmpty()) {
            return;
        }

        SeekThumb thumb = thumbs.get(index);
        thumb.setPos(valueToPixel(index, thumb.getValue()));
    }

    /**
     * Inverse of syncThumbPosition: derives the value from the pixel position and reports it to
     * listeners as onSeek.
     */
    public final void updateThumbValue(int index) {
        if (index >= thumbs.size() || thumbs.isEmpty()) {
            return;
        }

        SeekThumb seekThumb = thumbs.get(index);
        seekThumb.setValue(pixelToValue(index, seekThumb.getPos()));
        notifyChanged(this, index, seekThumb.getValue());
    }

    public void setCompactTimeline(boolean enabled) {
        compactTimeline = enabled;
        invalidate();
    }

    /**
     * Rebuilds rows with a first-fit pass: ranges sorted by start go into the first row whose last
     * segment ends at or before their start, otherwise into a new row. Example: [0,10], [5,15],
     * [10,20] give row 0 = [0,10],[10,20] and row 1 = [5,15]. The input is copied before sorting,
     * so the caller's list keeps its order.
     */
    public void setCompactRanges(List<CompactRange> ranges) {
        compactRanges.clear();
        alignments.clear();
        List<CompactRange> sorted = new ArrayList<>(ranges);
        sorted.sort(Comparator.comparingDouble(range -> range.start));
        for (CompactRange range : sorted) {
            int row = 0;
            while (row < compactRanges.size()) {
                List<CompactRange> segments = compactRanges.get(row);
                if (segments.get(segments.size() - 1).end <= range.start) break;
                row++;
            }
            if (row == compactRanges.size()) {
                compactRanges.add(new ArrayList<>());
            }
            compactRanges.get(row).add(range);
            // Only aligned ranges add snap points, one for their start and one for their end.
            if (range.aligned) {
                mergeAlignment(range.start, Alignment.START);
                mergeAlignment(range.end, Alignment.END);
            }
        }
        // A snapped key that is no longer an alignment point is dropped.
        if (selectedCompactKey != null && !alignments.containsKey(selectedCompactKey)) {
            selectedCompactKey = null;
        }
        invalidate();
    }

    /**
     * A value recorded once with START and once with END becomes SHARED, for example one range
     * ending at 40 and another starting at 40; recording the same kind again leaves it unchanged.
     */
    public final void mergeAlignment(double value, Alignment alignment) {
        Alignment previous = alignments.get(value);
        alignments.put(value, previous == null || previous == alignment
                ? alignment : Alignment.SHARED);
    }

    /**
     * Returns the range that strictly contains value (endpoints excluded) with the lowest sort
     * order; on equal sort orders the earliest in ranges wins. Returns null when no range contains
     * it.
     */
    public BaseContent findRangeAt(double value) {
        List<BaseContent> sortRanges=new ArrayList<>();
        for (BaseContent rangeValue:ranges){
            if (rangeValue.getStart()<value&&rangeValue.getEnd()>value){
                sortRanges.add(rangeValue);
            }
        }
        if (sortRanges.size()>0){
            BaseContent tapRange=sortRanges.get(0);
            for (BaseContent range:sortRanges){
                if (tapRange.getSortOrder()>range.getSortOrder()){
                    tapRange=range;
                }
            }
            return tapRange;
        }else {
            return null;
        }
    }

    public void clearRanges(){
        ranges.clear();
        currentRange=null;
        invalidate();
    }

    public final double getThumbValue(int index) {
        return thumbs.get(index).getValue();
    }

    /**
     * Compact mode replaces range and thumb drawing entirely; thumb bitmaps appear only in normal
     * mode while showThumb is set.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (compactTimeline) {
            drawCompactTimeline(canvas);
        } else {
            drawRanges(canvas);
            if (showThumb) {
                drawThumbs(canvas);
            }
        }
    }

    public final void drawCompactTimeline(Canvas canvas) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        float centerY = getHeight() / 2f;
        float timelineStart = thumbWidth;
        float timelineEnd = maxX;
        if (!compactRanges.isEmpty()) {
            // All rows share 5dp of height, stacked down from 13dp above the vertical center. With
            // density 2 and two rows, each row is 5px tall with a gap of min(2, 1.25) = 1.25px.
            // Range x positions use the index-1 mapping.
            float frameHeight = 5f * density / compactRanges.size();
            float gap = Math.min(density, frameHeight / 4f);
            for (int row = 0; row < compactRanges.size(); row++) {
                float top = centerY - 13f * density + row * frameHeight;
                for (CompactRange range : compactRanges.get(row)) {
                    compactPaint.setColor(range.color);
                    canvas.drawRect((float) valueToPixel(1, range.start), top,
                            (float) valueToPixel(1, range.end),
                            top + frameHeight - gap, compactPaint);
                }
            }
        }

        // The selected segment runs from the right edge of the left handle to the left edge of the
        // right handle.
        float selectedStart = (float) thumbs.get(0).getPos() + thumbWidth;
        float selectedEnd = (float) thumbs.get(1).getPos();
        float lineHeight = 2f * density;
        compactPaint.setColor(0xFF595959);
        canvas.drawRoundRect(timelineStart, centerY - lineHeight, timelineEnd,
                centerY + lineHeight, lineHeight, lineHeight, compactPaint);
        compactPaint.setColor(0xFFFF4C16);
        canvas.drawRect(selectedStart, centerY - lineHeight, selectedEnd,
                centerY + lineHeight, compactPaint);

        float thumbHeight = 8f * density;
        float thumbRadius = 4f * density;
        // Each handle is thumbWidth wide and 16dp tall and sits outside the selected segment.
        canvas.drawRoundRect(selectedStart - thumbWidth, centerY - thumbHeight,
                selectedStart, centerY + thumbHeight,
                thumbRadius, thumbRadius, compactPaint);
        canvas.drawRoundRect(selectedEnd, centerY - thumbHeight,
                selectedEnd + thumbWidth, centerY + thumbHeight,
                thumbRadius, thumbRadius, compactPaint);
        // A 2dp-wide grip line is drawn at the center of each handle.
        compactPaint.setColor(0xFFFFE0D4);
        float gripWidth = thumbWidth;
        canvas.drawRect(selectedStart - gripWidth / 2f - density, centerY - thumbRadius,
                selectedStart - gripWidth / 2f + density, centerY + thumbRadius, compactPaint);
        canvas.drawRect(selectedEnd + gripWidth / 2f - density, centerY - thumbRadius,
                selectedEnd + gripWidth / 2f + density, centerY + thumbRadius, compactPaint);

        // The playhead shows timelinePosition, or the snapped point while a snap holds, drawn
        // taller in that case.
        float playheadX = (float) valueToPixel(1, selectedCompactKey == null
                ? timelinePosition : selectedCompactKey);
        compactPaint.setColor(selectedCompactKey == null ? 0xFFFFFFFF : 0xFFFFE0A3);
        float playheadHeight = (selectedCompactKey == null ? 6f : 13f) * density;
        canvas.drawRect(playheadX - density, centerY - playheadHeight,
                playheadX + density, centerY + playheadHeight, compactPaint);
    }

    /**
     * START and END record which end of an aligned range a point came from; SHARED marks a point
     * that is both.
     */
    public enum Alignment { START, END, SHARED }

    /**
     * Immutable segment for compact mode: start and end on the 0..100 scale, a fill color, and
     * whether its ends become snap points.
     */
    public static final class CompactRange {
        public final double start;
        public final double end;
        public final int color;
        public final boolean aligned;

        public CompactRange(double start, double end, int color, boolean aligned) {
            this.start = start;
            this.end = end;
            this.color = color;
            this.aligned = aligned;
        }
    }


    /**
     * Each range is filled from its start, mapped through the left-thumb scale plus thumbWidth, to
     * its end, mapped through the right-thumb scale, frameHeight tall. The preview mask over the
     * current selection is drawn only when no range lines up with both thumb edges within 0.0001
     * pixels.
     */
    public final void drawRanges(@NonNull Canvas canvas){
        if (!thumbs.isEmpty()){
            double minThumbValue=0;
            double maxThumbValue=viewWidth- thumbWidth;
            for (SeekThumb thumb:thumbs){
                if (thumb.getIndex()==0){
                    // Thumb edges with padding applied, the same offsets drawThumbs uses.
                    minThumbValue=thumb.getPos()+getPaddingLeft();
                }else {
                    maxThumbValue=thumb.getPos()-getPaddingRight();
                }
            }
            boolean showPreview=true;
            for (BaseContent range:ranges){
                double left=valueToPixel(0,range.getStart());
                double right=valueToPixel(1,range.getEnd());
                if (Math.abs(left-minThumbValue)<0.0001&&Math.abs(right-maxThumbValue)<0.0001){
                    showPreview=false;
                }
                Rect rangeRect = new Rect((int) (left+ thumbWidth), 0, (int) right, frameHeight);
                // setColor replaces the paint's full ARGB value, so each range draws with the
                // alpha of its own color.
                rangePaint.setColor(range.getColor());
                canvas.drawRect(rangeRect,rangePaint);
            }
            if (showThumb&&showPreview){
                Rect rangeRect = new Rect((int) (minThumbValue + thumbWidth), 0, (int) maxThumbValue, frameHeight);
                rangePaint.setColor(maskColor);
                canvas.drawRect(rangeRect, selectedRangePaint);
            }
        }
    }

    /**
     * Thumb 0 is shifted right by the left padding and every other thumb left by the right
     * padding.
     */
    public final void drawThumbs(@NonNull Canvas canvas) {
        float paddingLeft=getPaddingLeft();
        float paddingRight=getPaddingRight();
        if (!thumbs.isEmpty()) {
            for (SeekThumb thumb : thumbs) {
                if (thumb.getIndex()==0){
                    canvas.drawBitmap(thumb.getBitmap(), (float)(thumb.getPos() + paddingLeft), getPaddingTop(), null);
                }else {
                    canvas.drawBitmap(thumb.getBitmap(), (float)(thumb.getPos()-paddingRight), getPaddingTop(), null);
                }
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minW = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        viewWidth = resolveSizeAndState(minW, widthMeasureSpec, 1);

        // Height covers padding plus the thumb height.
        int minH = getPaddingBottom() + getPaddingTop() + (int) thumbHeight;
        int viewHeight = resolveSizeAndState(minH, heightMeasureSpec, 1);

        setMeasuredDimension(viewWidth, viewHeight);

        minX = 0;
        maxX = viewWidth - thumbWidth;


        // On the first measure only, thumb i gets value maxValue*i and position maxX*i, putting
        // thumb 0 at value 0, pixel 0 and thumb 1 at value 100, pixel maxX; listeners then get
        // onRangeUpdate for the selected thumb.
        if (needsLayout) {
            for (int i = 0; i < thumbs.size(); i++) {
                SeekThumb seekThumb=thumbs.get(i);
                seekThumb.setValue(maxValue*i);
                seekThumb.setPos(maxX*i);
            }

            notifyStartTracking(this, selectedIndex, getThumbValue(selectedIndex));

            needsLayout = false;
        }

    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        SeekThumb otherThumb;
        double rawX = event.getX();
        double x = rawX - thumbWidth;
        double rangeWidth = maxX - thumbWidth;
        // Converts the touch x to the 0..100 scale used for range taps: with thumbWidth 20 and
        // maxX 500, rawX 260 gives (260 - 20) * 100 / 480 = 50.
        double value = x * 100.0 / rangeWidth;
        SeekThumb thumb;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // showThumb is set after the hit test, and thumbIndexAt returns -1 while thumbs
                // are hidden, so the first touch on a hidden bar only reveals the thumbs and takes
                // the range or empty-tap path.
                selectedIndex = thumbIndexAt(rawX);
                showThumb = true;
                if (selectedIndex == -1) {
                    BaseContent tapRange = findRangeAt(value);
                    if (tapRange != null) {
                        currentRange = tapRange;
                        if (frameRangeListener != null) {
                            frameRangeListener.onRangeTap(tapRange);
                        }
                    } else if (frameRangeListener != null) {
                        frameRangeListener.onEmptyTap(value);
                    }
                    // Returning false from ACTION_DOWN declines the gesture, so the view gets no
                    // further events from it.
                    return false;
                }
                thumb = thumbs.get(selectedIndex);
                thumb.setLastTouchX(rawX);
                if (compactTimeline) {
                    dragPosition = thumb.getPos();
                    selectedCompactKey = null;
                    // The compact drag starts from the thumb's current position, and the parent
                    // may not intercept the gesture until endDrag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                notifyPressed(this, selectedIndex, thumb.getValue());
                return true;
            case MotionEvent.ACTION_UP:
                if (selectedIndex == -1) return false;
                // The final finger position is applied before onSeekEnd, so listeners see the
                // settled, possibly snapped value.
                if (compactTimeline) dragCompact(rawX);
                thumb = thumbs.get(selectedIndex);
                notifyReleased(this, selectedIndex, thumb.getValue());
                if (compactTimeline) endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets only the compact drag state; in normal mode it is not handled.
                if (compactTimeline && selectedIndex != -1) {
                    endDrag();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (compactTimeline) {
                    if (selectedIndex == -1) return false;
                    dragCompact(rawX);
                    return true;
                }
                int otherIndex = selectedIndex == 0 ? 1 : 0;
                thumb = thumbs.get(selectedIndex);
                otherThumb = thumbs.get(otherIndex);


                // lastTouchX advances only in the unclamped branch, so while a thumb is pinned
                // against the other thumb or an edge, the finger must return past the last point
                // where it moved freely before the thumb moves back.
                double delta = rawX - thumb.getLastTouchX();
                double newX = thumb.getPos() + delta;

                if (selectedIndex == 0) {
                    // The left thumb stops one thumb width before the right thumb and at minX; the
                    // right thumb stops one thumb width after the left one and at maxX, so the two
                    // never overlap.
                    if (newX + thumb.getWidth() >= otherThumb.getPos()) {
                        thumb.setPos(otherThumb.getPos() - thumb.getWidth());
                    } else if (newX <= minX) {
                        thumb.setPos(minX);
                    } else {
                        thumb.setPos(thumb.getPos() + delta);
                        thumb.setLastTouchX(rawX);
                    }
                } else {
                    if (newX <= otherThumb.getPos() + otherThumb.getWidth()) {
                        thumb.setPos(otherThumb.getPos() + thumb.getWidth());
                    } else if (newX >= maxX) {
                        thumb.setPos(maxX);
                    } else {
                        thumb.setPos(thumb.getPos() + delta);
                        thumb.setLastTouchX(rawX);
                    }
                }

                // Converts the new position back to a value and fires onSeek before the current
                // range copies that value.
                applyThumbPosition(selectedIndex, thumb.getPos());
                if (currentRange!=null){
                    if (selectedIndex==0){
                        currentRange.setStart(thumbs.get(selectedIndex).getValue());
                    }else {
                        currentRange.setEnd(thumbs.get(selectedIndex).getValue());
                    }
                }

                invalidate();
                break;
            default:
                return false;
        }
        return true;
    }

    // Returns the index of the thumb under rawX, or -1 when none is hit.
    public final int thumbIndexAt(double rawX) {
        // Returns -1 while thumbs are hidden or absent.
        if (thumbs.isEmpty() || !showThumb) {
            return -1;
        }
        // Compact mode first tries an exact hit on each handle's [pos, pos + width) box and falls
        // back to the wider zones below when none matches.
        if (compactTimeline) {
            for (SeekThumb thumb : thumbs) {
                if (rawX >= thumb.getPos() && rawX < thumb.getPos() + thumb.getWidth()) {
                    return thumb.getIndex();
                }
            }
        }
        // Each thumb has a wide zone from one thumb width left of its position to two widths right
        // of it; tests run in order and the last match wins, so thumb 1 takes touches where zones
        // overlap. The narrower checks apply only when the thumbs are more than two thumb widths
        // apart. The loop reads thumbs.get(1), so two thumbs are expected.
        int index = -1;
        for (int i = 0; i < thumbs.size(); i++) {
            double start = thumbs.get(i).getPos() + thumbWidth;
            double end = thumbs.get(i).getPos();
            if (rawX >= end - thumbWidth && rawX <= start + thumbWidth) {
                index = thumbs.get(i).getIndex();
            }
            if (i == 0) {
                if (start + thumbWidth < thumbs.get(1).getPos()) {
                    if (rawX >= thumbs.get(i).getPos() && rawX <= start + thumbWidth) {
                        index = thumbs.get(i).getIndex();
                    }
                }
            } else {
                if (thumbs.get(1).getPos() - thumbWidth > thumbs.get(0).getPos() + thumbWidth) {
                    if (rawX >= thumbs.get(1).getPos() - thumbWidth && rawX <= start) {
                        index = thumbs.get(i).getIndex();
                    }
                }
            }
        }
        return index;
    }

    public final void dragCompact(double rawX) {
        // Returns early when the track has no positive span, which would make pixelToValue divide
        // by zero or a negative number, and when the finger has not moved.
        if (maxX <= thumbWidth) return;
        SeekThumb thumb = thumbs.get(selectedIndex);
        double delta = rawX - thumb.getLastTouchX();
        if (delta == 0) return;
        thumb.setLastTouchX(rawX);
        // The left thumb stays between 0 and one thumb width before the right thumb; the right
        // thumb stays between one thumb width after the left thumb and maxX.
        double min = selectedIndex == 0 ? 0.0 : thumbs.get(0).getPos() + thumbWidth;
        double max = selectedIndex == 0 ? thumbs.get(1).getPos() - thumbWidth : maxX;
        dragPosition = Math.max(min, Math.min(max, dragPosition + delta));
        // The 0.001 nudge on the side facing the other thumb keeps a snap point from landing
        // exactly on that limit.
        Double snapped = findCompactPosition(
                selectedIndex == 1 ? min + 0.001 : min,
                selectedIndex == 0 ? max - 0.001 : max);
        // A haptic tick fires only when a new point is snapped, not on each move while a snap
        // holds.
        if (snapped != null && !snapped.equals(selectedCompactKey)) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        }
        selectedCompactKey = snapped;
        // A snapped thumb sits exactly on the point's pixel; otherwise it follows dragPosition.
        applyThumbPosition(selectedIndex,
                snapped == null ? dragPosition : valueToPixel(selectedIndex, snapped));
        invalidate();
    }

    // Picks the alignment point closest to the drag position within the snap radius.
    public final Double findCompactPosition(double min, double max) {
        // With no alignment points nothing can snap.
        if (alignments.isEmpty()) return null;
        float density = getResources().getDisplayMetrics().density;
        // An existing snap is kept while the drag stays within 12dp of it, wider than the 8dp
        // needed to acquire one, so the thumb does not flip between snapped and free at the edge.
        if (selectedCompactKey != null) {
            double current = valueToPixel(selectedIndex, selectedCompactKey);
            if (current >= min && current <= max
                    && Math.abs(current - dragPosition) <= 12f * density) {
                return selectedCompactKey;
            }
        }
        // The ±radius pixel window is converted to values so subMap returns only nearby keys. Each
        // closer candidate shrinks radius, leaving the nearest; because of <=, a tie goes to the
        // later, larger key. With density 2 the radius starts at 16px.
        double radius = 8f * density;
        Double best = null;
        for (Double value : alignments.subMap(
                pixelToValue(selectedIndex, dragPosition - radius), true,
                pixelToValue(selectedIndex, dragPosition + radius), true).keySet()) {
            double pixel = valueToPixel(selectedIndex, value);
            double distance = Math.abs(pixel - dragPosition);
            if (pixel >= min && pixel <= max && distance <= radius) {
                best = value;
                radius = distance;
            }
        }
        return best;
    }

    /**
     * Clears the drag and snap state and lets the parent intercept touches again.
     */
    public final void endDrag() {
        selectedIndex = -1;
        selectedCompactKey = null;
        getParent().requestDisallowInterceptTouchEvent(false);
        invalidate();
    }

    /**
     * Maps a 0..100 value onto the span maxX - thumbWidth, and the right thumb's scale is shifted
     * by thumbWidth. Example: maxX 500, thumbWidth 20, value 50 gives 240 for index 0 and 260 for
     * index 1; pixelToValue reverses this exactly.
     */
    public final double valueToPixel(int index, double value) {
        double pos = value * (maxX - thumbWidth) / 100.0;
        if (index == 0) {
            return pos;
        } else {
            return pos + thumbWidth;
        }
    }

    public final double pixelToValue(int index, double pixel) {
        if (index == 0) {
            return pixel * 100.0 / (maxX - thumbWidth);
        }
        return (pixel - thumbWidth) * 100.0 / (maxX - thumbWidth);
    }

    /**
     * Position changes from drags go through here, so the stored value and the onSeek callback
     * keep up with the pixel.
     */
    public final void applyThumbPosition(int index, double pixel) {
        thumbs.get(index).setPos(pixel);
        updateThumbValue(index);
    }


    /**
     * Sends onRangeUpdate; called from onMeasure on the first layout.
     */
    public final void notifyStartTracking(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onRangeUpdate(rangeSeekBarView, selectedThumb, value);
            }
        }
    }

    public final void notifyChanged(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onSeek(rangeSeekBarView, selectedThumb, value);
            }
        }
    }

    /**
     * Sends onSeekStart when a touch lands on a thumb.
     */
    public final void notifyPressed(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onSeekStart(rangeSeekBarView, selectedThumb, value);
            }
        }
    }
    /**
     * Sends onSeekEnd when a thumb drag is released.
     */
    public final void notifyReleased(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        if (listeners != null) {
            for (RangeListener listener : listeners) {
                listener.onSeekEnd(rangeSeekBarView, selectedThumb, value);
            }
        }
    }

    public void setmFrameRangeListener(FrameRangeListener frameRangeListener) {
        this.frameRangeListener = frameRangeListener;
    }

    public void setmCurrentRange(BaseContent currentRange) {
        this.currentRange = currentRange;
    }
}
