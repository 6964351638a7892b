/*
 * Holds a gradient as parallel arrays of colors and stop positions, where null positions mean
 * evenly spaced stops. The array constructor copies its inputs so instances do not share them.
 * lerp writes the blend of two other gradients into this instance and reuses its arrays when the
 * lengths already match. equals and hashCode compare both arrays by content.
 */
package com.airbnb.lottie.model.content;

import android.graphics.Color;

import com.elrirel.utils.AppLog;

import java.io.Serializable;
import java.util.Arrays;

import mathutil.ColorEvaluator;
import geometry.MatrixPoints;

public class GradientColor implements Serializable {
    static final String TAG = "GradientColor";
    public float[] positions;
    public int[] colors;

    public GradientColor() {}

    public GradientColor(float[] positions, int[] colors) {
        this.positions = positions;
        // Positions are copied element by element so this instance owns them; null or empty
        // positions are kept as given.
        if (this.positions != null && positions.length > 0) {
            this.positions = new float[positions.length];
            for (int i=0 ; i<this.positions.length ; i++) {
                this.positions[i] = positions[i];
            }
        }
        // colors must not be null, because its length is read here.
        this.colors = Arrays.copyOf(colors, colors.length);
    }
    @Override
    public GradientColor clone() {
        // Null positions stay null in the clone, which keeps the evenly spaced meaning.
        return new GradientColor(getPositions() == null ? null : getPositions().clone(), getColors().clone());
    }
    public GradientColor(GradientColor gradientColor) {
        // Goes through the array constructor, so both arrays are copied rather than shared with
        // the source.
        this(gradientColor.getPositions(), gradientColor.getColors());
    }
    public float[] getPositions() {
        return positions;
    }
    public int[] getColors() {
        return colors;
    }
    public int getSize() {
        // Counts colors only; positions may be null or of another length.
        return colors.length;
    }
    public boolean hasAlpha() {
        if (colors != null && colors.length > 0) {
            for (int i=0 ; i<colors.length ; i++) {
                // Any stop below full alpha counts. For example, 0x80FF0000 has alpha 128 and
                // returns true. A null or empty array returns false.
                if (Color.alpha(colors[i]) < 255) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Linearly interpolate between two gradients.
     */
    public void lerp(GradientColor gc1, GradientColor gc2, float progress) {
        // Neither input is changed; the result replaces this instance's colors and positions.
        if (gc1 == null || gc2 == null) {
            AppLog.error(TAG, "gc1 or gc2 is null");
            return;
        }
        // An exact endpoint copies one gradient instead of blending it, so progress 0 reproduces
        // gc1 exactly.
        if (progress == 0f) {
            if (colors == null || colors.length != gc1.colors.length) {
                this.colors = new int[gc1.colors.length];
            }
            for (int i=0 ; i<colors.length ; i++) {
                this.colors[i] = gc1.colors[i];
            }
            if (gc1.positions != null) {
                if (positions == null || positions.length != gc1.positions.length) {
                    positions = new float[gc1.positions.length];
                }
                for (int i=0 ; i<gc1.positions.length ; i++) {
                    positions[i] = gc1.positions[i];
                }
            } else {
                // Without stored positions the stops are spread evenly. With three colors the gap
                // is 0.5, giving 0, 0.5 and 1.
                positions = new float[(gc1.colors.length)];
                float gap = 1f / ((gc1.colors.length) - 1);
                float pos = 0f;
                for (int i=0 ; i<positions.length ; i++) {
                    positions[i] = pos;
                    pos += gap;
                }
            }
            return;
        }
        // Progress 1 copies gc2 the same way, including the even spacing when gc2 has no
        // positions.
        if (progress == 1f) {
            if (colors == null || colors.length != gc2.colors.length) {
                this.colors = new int[gc2.colors.length];
            }
            for (int i=0 ; i<colors.length ; i++) {
                this.colors[i] = gc2.colors[i];
            }
            if (gc2.positions != null) {
                if (positions == null || positions.length != gc2.positions.length) {
                    positions = new float[gc2.positions.length];
                }
                for (int i=0 ; i<gc2.positions.length ; i++) {
                    positions[i] = gc2.positions[i];
                }
            } else {
                positions = new float[(colors.length)];
                float gap = 1f / ((colors.length) - 1);
                float pos = 0f;
                for (int i=0 ; i<positions.length ; i++) {
                    positions[i] = pos;
                    pos += gap;
                }
            }
            return;
        }
        int[] colors1 = gc1.getColors();
        int[] colors2 = gc2.getColors();
        // Equal color counts blend stop by stop. Positions blend only when both inputs carry them
        // with equal lengths; otherwise they are spaced evenly.
        if (colors1.length == colors2.length) {
            if (this.colors == null || this.colors.length != colors2.length) {
                this.colors = new int[colors2.length];
            }
            for (int i=0 ; i<gc1.colors.length ; i++) {
                this.colors[i] = ColorEvaluator.evaluate(progress, gc1.colors[i], gc2.colors[i]);
            }
            if (gc1.positions != null && gc2.positions != null) {
                if (gc1.positions.length == gc2.positions.length) {
                    if (positions == null || positions.length != gc1.positions.length) {
                        positions = new float[gc1.positions.length];
                    }
                    for (int i=0 ; i<positions.length ; i++) {
                        // Each stop position is mixed by MatrixPoints.lerp with the same progress
                        // used for the colors.
                        positions[i] = MatrixPoints.lerp(gc1.positions[i], gc2.positions[i], progress);
                    }
                } else {
                    positions = new float[colors.length];
                    float gap = 1f / ((colors.length) - 1);
                    float pos = 0f;
                    for (int i=0 ; i<positions.length ; i++) {
                        positions[i] = pos;
                        pos += gap;
                    }
                }
            } else {
                positions = new float[(colors.length)];
                float gap = 1f / ((colors.length) - 1);
                float pos = 0f;
                for (int i=0 ; i<positions.length ; i++) {
                    positions[i] = pos;
                    pos += gap;
                }
            }
            return;
        }
        // the shorter gradient is padded with white; the last colors are always blended with each other
        if (colors1.length < colors2.length) {
            if (colors == null || colors.length != colors2.length) {
                colors = new int[colors2.length];
            }
            for (int i=0 ; i<this.colors.length - 1 ; i++) {
                // Example: with 2 colors in gc1 and 4 in gc2, index 0 blends colors1[0], indexes 1
                // and 2 blend from -1, and index 3 blends the two last colors. colors1[1] is used
                // only for that last stop.
                int color1 = (i < colors1.length - 1 ? colors1[i] : -1);

                this.colors[i] = ColorEvaluator.evaluate(progress, color1, colors2[i]);
            }
            this.colors[this.colors.length - 1] = ColorEvaluator.evaluate(progress, colors1[colors1.length - 1], colors2[colors2.length - 1]);
            // Positions come from the longer gradient and are not blended; when it has none,
            // the stops are evenly spaced.
            positions = new float[colors.length];
            for (int i=0 ; i<positions.length ; i++) {
                // Example: with no gc2 positions and four stops, i/3 gives 0, 1/3, 2/3 and 1. When
                // gc2 has positions, it must hold at least as many as the result has colors.
                positions[i] = (gc2.positions != null ? gc2.positions[i] : (float) i / (positions.length - 1));
            }
        } else {
            if (colors == null || colors.length != colors1.length) {
                colors = new int[colors1.length];
            }
            for (int i=0 ; i<this.colors.length - 1 ; i++) {
                int color2 = (i < colors2.length - 1 ? colors2[i] : -1);

                this.colors[i] = ColorEvaluator.evaluate(progress, colors1[i], color2);
            }
            this.colors[this.colors.length - 1] = ColorEvaluator.evaluate(progress, colors1[colors1.length - 1], colors2[colors2.length - 1]);
            positions = new float[colors.length];
            for (int i=0 ; i<positions.length ; i++) {
                positions[i] = (gc1.positions != null ? gc1.positions[i] : (float) i / (positions.length - 1));
            }
        }
    }

    @Override
    public String toString() {
        String colorStr = Arrays.toString(colors);
        // Null positions print as "null", so the two cases stay distinct in logs.
        return String.format("color:[%s],postion:[%s]", colorStr, (positions != null ? Arrays.toString(positions) : "null"));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GradientColor)) {
            return false;
        }
        GradientColor gradientColor2 = (GradientColor) obj;
        // Arrays.equals treats two null arrays as equal, so a gradient with null positions equals
        // only another with null positions and the same colors.
        if (!Arrays.equals(positions, gradientColor2.positions)) {
            return false;
        }
        return Arrays.equals(colors, gradientColor2.colors);
    }

    @Override
    public int hashCode() {
        // The hash mixes the same two arrays that equals compares, so equal gradients get equal
        // hashes.
        int hash = Arrays.hashCode(positions);
        hash = hash * 31;
        return hash + Arrays.hashCode(colors);
    }
}
