/*
 * Base for animations that step through the text one visible character cluster at a time.
 * CharClusterIterator splits the text. getLayerType counts the non-blank clusters into unitCount
 * and estimates a minimum length from them. buildFrames then makes one Segment per visible
 * cluster. Each Segment has a time slot and a percent range of the text, and is registered as its
 * own AnimatableTextProperties before the subclass's applySegment adds keyframes. build reaches
 * getLayerType through clampDuration before buildFrames runs, which is what sets unitCount in
 * time.
 */
package app.animation;

import android.graphics.Rect;
import android.text.TextUtils;

import animatable.AnimatableTextProperties;
import app.layer.LayerEntry;
import textiter.CharClusterIterator;
import com.airbnb.lottie.sellelix.CharInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class PerCharAnimation extends BaseTextAnimation {

    /**
     * Holds only visible clusters' CharInfo; getBounds unions their rectangles, so an empty
     * segment gives an empty Rect.
     */
    public static class Segment {
        public List<CharInfo> charInfos;
        public int startIndex;
        public int endIndex;
        public int charCount;
        public long startTime;
        public long endTime;

        public Segment() {
            charInfos = new ArrayList<>();
        }

        public Rect getBounds() {
            Rect rect = new Rect();
            for (CharInfo ci:charInfos) {
                rect.union(ci.rc);
            }
            return rect;
        }
    }

    /**
     * Both the shortest time slot per segment and the default units-to-characters factor.
     */
    public final int segmentSize = 3;
    /**
     * Written by getLayerType and kept at 1 or more there, since buildFrames divides by it.
     */
    public int unitCount;

    @Override
    public int getLayerType() {
        String text = getTextCallback().getText();
        CharClusterIterator splitter = new CharClusterIterator(text);

        // Empty or null text counts as one unit with a minimum length of 1.
        if (TextUtils.isEmpty(text)) {
            this.unitCount = 1;
            return 1;
        }
        this.unitCount = 0;
        char[] chars = null;
        while (splitter.hasNext()) {
            chars = splitter.next();
            if (chars.length < 1) continue;

            // A multi-char cluster always counts; a single char counts only if it is not blank.
            if (chars.length > 1)
                this.unitCount++;
            else if (!this.isBlankChar(chars))
                this.unitCount++;
        }

        if (this.unitCount == 0)
            this.unitCount = 1;
        float frameRate = getTextCallback().getFrameRate();
        int charCount = unitCount * getCharsPerUnit();
        // Estimated time in ms at the layer's frame rate; over 10 seconds the length falls back to
        // ten times composition.getFrameRate().
        int duration = (int) Math.ceil(charCount / frameRate * 1000.0f);
        if (duration > 10000) {
            return (int) (composition.getFrameRate() * 10.0f);
        } else if (charCount < 10) {
            return 10;
        }
        return charCount;
    }


    @Override
    public void buildFrames() {
        String text = getTextCallback().getText();
        int duration = composition.getFrameCount();
        // 60 frames over 3 units gives 20, capped to 10; 60 frames over 30 units gives 2, raised
        // to 3.
        int timePerSegment = duration / unitCount;
        if (timePerSegment < segmentSize) {
            timePerSegment = segmentSize;
        } else if (timePerSegment > 10) {
            timePerSegment = 10;
        }

        if (duration > 0)
            Math.ceil((float) unitCount / (duration / timePerSegment));
        List<CharInfo> charInfos = getTextCallback().getCharInfos();
        CharClusterIterator splitter = new CharClusterIterator(text);
        char[] chars = null;
        Segment segment = new Segment();
        int segmentNo = 0;
        int startPercent = 0;
        while (splitter.hasNext()) {
            int startIndex = splitter.getIndex();
            chars = splitter.next();
            int endIndex = splitter.getIndex();
            // True for the cluster that reaches the end of the text, which always closes the final
            // segment, even if it is blank and empty.
            boolean isLast = endIndex == text.length();
            if (!isBlankChar(chars)) {
                segment.charInfos.add(charInfos.get(startIndex));
                segment.charCount++;
            } else if (!isLast) continue;


            if (!isLast) {
                // A visible cluster has already raised charCount, so each one closes its own
                // segment.
                if (segment.charCount < 1) continue;
            }

            segment.endIndex = endIndex;
            segment.startTime = segmentNo * timePerSegment;
            // the last segment runs until the end of the composition
            if (isLast)
                timePerSegment = (int) (duration - segment.startTime);
            // For "abc" over 60 frames with 10-frame slots: a runs 0-10, b runs 10-20, and c runs
            // 20-60.
            segment.endTime = segment.startTime + timePerSegment;

            // Percent of the text up to this cluster's end: for "abc", the segments span 0-33,
            // 33-66 and 66-100.
            int endPercent = endIndex * 100 / text.length();
            AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel(), startPercent, endPercent, 0);
            LayerEntry entry = layer.addTextProperties(properties);
            // applySegment runs after addTextProperties, so subclasses add their keyframes to properties that are
            // already registered.
            applySegment(segment, startPercent, endPercent, properties);
            frames.add(entry);
            segmentNo++;
            if (isLast) break;
            segment = new Segment();
            segment.startIndex = endIndex;
            startPercent = endPercent;

        }
    }

    public abstract void applySegment(Segment segment, int startPercent, int endPercent, AnimatableTextProperties property);


    public int getCharsPerUnit() {
        return segmentSize;
    }

    /**
     * Only single-char clusters can be blank: a space character, a carriage return or a newline.
     */
    public boolean isBlankChar(char[] chars) {
        if (chars.length == 1) {
            if (Character.isSpaceChar(chars[0])) return true;
            if (chars[0] == '\r' || chars[0] == '\n') return true;

        }
        return false;
    }
}
