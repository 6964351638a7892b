/*
 * Builds on the library's two-input filter, which supplies the second texture and its coordinates;
 * only the fragment shader belongs to this class.
 */
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Draws the given bitmap ({@link #setBitmap}) over the image, source-over, both premultiplied.
 */
public class GPUImageDrawFilter extends GPUImageTwoInputFilter {
    /**
     * A top pixel (0.5, 0, 0, 0.5) over an opaque base (0, 0, 1, 1) gives (0.5, 0, 0.5, 1).
     */
    public static final String DRAW_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "varying highp vec2 textureCoordinate2;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    lowp vec4 top = texture2D(inputImageTexture2, textureCoordinate2);\n"
            + "    gl_FragColor = top + base * (1.0 - top.a);\n"
            + "}";

    public GPUImageDrawFilter() {
        super(DRAW_FRAGMENT_SHADER);
    }
}
