/*
 * Immutable pair of float width and height; equals compares both fields exactly, and toString
 * prints width, the letter x, then height, for example 2.0x3.0.
 */
package app.keyframe;

public class FloatSize {
    public final float width;
    public final float height;

    public FloatSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public FloatSize() {
        // The no-argument form gives a 1 by 1 size.
        this(1, 1);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FloatSize)) {
            return false;
        }

        FloatSize other = (FloatSize) obj;
        return height == other.height && width == other.width;
    }

    @Override
    public String toString() {
        return getWidth() + "x" + getHeight();
    }
}
