/*
 * Supplies a two-input fragment shader to GPUImageTwoInputFilter, mixing the filtered image with
 * the bitmap set on the filter, each sampled at its own coordinate.
 */
package layout.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Turns the second input into alpha: the base colour, with alpha taken from the overlay's red channel.
 */
public class GPUMaskFilter extends GPUImageTwoInputFilter {
    /**
     * Example: an overlay red of 1 leaves the pixel fully opaque, 0 makes it transparent and 0.5
     * makes it half transparent. The overlay's green, blue and alpha are ignored, and the base rgb
     * passes through unchanged.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying mediump vec2 textureCoordinate;\n" +
            " varying mediump vec2 textureCoordinate2;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "   mediump vec4 baseColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   mediump vec4 overlayColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "   gl_FragColor = vec4(baseColor.rgb, overlayColor.r);\n" +
            " }";

    /**
     * The second input comes from setBitmap, which callers must set before rendering.
     */
    public GPUMaskFilter() {
        super(FRAGMENT_SHADER);
    }
}
