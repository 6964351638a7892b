/*
 * A two-input GPU filter that divides the second image by the first, channel by channel, and caps
 * each result at 1.0 with alpha forced opaque; blendBitmaps uses it as its division pass.
 */
package layout.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class GPUPartionFilter extends GPUImageTwoInputFilter {
    /**
     * Each channel computes 1/(base/overlay), which equals overlay/base. For example, base 0.8 and
     * overlay 0.4 give 0.5, while base 0.4 and overlay 0.8 give 2.0, which is clamped to 1.0.
     */
    public static final String RGB_FRAGMENT_SHADER = "" +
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
            "     \n" +
            "  mediump  float r = 1.0/(baseColor.r/ overlayColor.r); \n" +
            "       if ( r > 1.0) r = 1.0;\n" +
            "  mediump  float g = 1.0/(baseColor.g/ overlayColor.g); \n" +
            "       if ( g > 1.0) g = 1.0;\n" +
            "  mediump  float b = 1.0/(baseColor.b /overlayColor.b); \n" +
            "       if ( b > 1.0) b = 1.0;\n" +
            "     gl_FragColor = vec4(r,g,b,1.0);\n" +
            " }";
    /**
     * The second texture comes from setBitmap, which must be called before the filter is applied.
     */
    public GPUPartionFilter() {
        super(RGB_FRAGMENT_SHADER);
    }
}
