/*
 * Immutable snapshot of a range's start, end and offset, as cached by LayerEntry. Start and end
 * are each shifted by the offset and clamped to 0–100 before use. contains maps them against a
 * text length, and getOverlapRatio measures partial coverage of a span. Equality compares all
 * three raw fields.
 */
package app.layer;

import com.airbnb.lottie.model.layer.EditableTextLayerModel;

public class TextRange {

    public final int startValue;
    public final int endValue;
    public final int offsetValue;

    public TextRange(int startValue, int endValue, int offsetValue) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.offsetValue = offsetValue;
    }

    /**
     * Half-open test: documentStartIndex counts when it is at or after the mapped start and
     * strictly before the mapped end.
     */
    public boolean contains(int documentStartIndex, int length) {
        int sClampedRange = getClampedStart();
        int eClampedRange = getClampedEnd();
        int animStartIndex = EditableTextLayerModel.percentFloor(sClampedRange, length);
        int animEndIndex = EditableTextLayerModel.percentCeil(eClampedRange, length);
        return (animStartIndex <= documentStartIndex
                && documentStartIndex < animEndIndex);
    }

    /**
     * Share of the span from textStart to textLineLength that the clamped range covers.
     */
    public float getOverlapRatio(int textStart, int textLineLength) {
        // Examples for the span 10..30: a clamped range of 0..50 covers it fully and gives 1;
        // 0..20 gives (20-10)/20 = 0.5; 15..40 gives 1 - 5/20 = 0.75; 15..25 gives 10/20 = 0.5; a
        // start at or after 30, or an end before 10, gives 0.
        int rangeStart = getClampedStart();
        if (rangeStart >= textLineLength) {
            return 0f;
        }
        int rangeEnd = getClampedEnd();
        if (rangeEnd < textStart) {
            return 0f;
        }
        if (textStart >= rangeStart && textLineLength <= rangeEnd) {
            return 1f;
        }
        float weight;
        if (textStart >= rangeStart) {
            weight = (rangeEnd - textStart);
        } else if (textLineLength <= rangeEnd) {
            return 1f - (rangeStart - textStart) / (float) (textLineLength - textStart);
        } else {
            weight = (rangeEnd - rangeStart);
        }
        return weight / (float) (textLineLength - textStart);
    }

    public int getClampedEnd() {
        // For example, end 90 with offset 20 gives 110, clamped to 100, and end 10 with offset -30
        // clamps to 0.
        int eClampedRange = endValue + offsetValue;
        if (eClampedRange > 100) {
            eClampedRange = 100;
        } else if (eClampedRange < 0) {
            eClampedRange = 0;
        }
        return eClampedRange;
    }

    public int getClampedStart() {
        // Same clamp for the start: start 20 with offset -50 gives 0.
        int sClampedRange = startValue + offsetValue;
        if (sClampedRange > 100) {
            sClampedRange = 100;
        } else if (sClampedRange < 0) {
            sClampedRange = 0;
        }
        return sClampedRange;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TextRange range = (TextRange) o;

        if (startValue != range.startValue) return false;
        if (endValue != range.endValue) return false;
        return offsetValue == range.offsetValue;

    }

    @Override
    public int hashCode() {
        int result = startValue;
        result = 31 * result + endValue;
        result = 31 * result + offsetValue;
        return result;
    }

}
