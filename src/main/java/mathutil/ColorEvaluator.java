/*
 * Interpolates each channel linearly and truncates toward zero: halfway from 0xFF000000 to
 * 0xFFFFFFFF gives 0xFF7F7F7F, since 0.5 × 255 = 127.5 becomes 127.
 */
package mathutil;

/**
 * Blends two ARGB colours channel by channel.
 */
public class ColorEvaluator {
    public static int evaluate(float fraction, int startColor, int endColor) {
        // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
        int a = (startColor >>> 24) + (int) (fraction * ((endColor >>> 24) - (startColor >>> 24)));
        int r = ((startColor >> 16) & 0xff) + (int) (fraction * (((endColor >> 16) & 0xff) - ((startColor >> 16) & 0xff)));
        int g = ((startColor >> 8) & 0xff) + (int) (fraction * (((endColor >> 8) & 0xff) - ((startColor >> 8) & 0xff)));
        int b = (startColor & 0xff) + (int) (fraction * ((endColor & 0xff) - (startColor & 0xff)));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
