/*
 * Runs a one-input GPUImage shader with the library's pass-through vertex shader. Only the red
 * sample is used; the input's green, blue and alpha are ignored.
 */
package layout.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Keeps the red channel as a grey image: (r, r, r, 1).
 */
public class GPUImageRChanelFilter extends GPUImageFilter {
    /**
     * Example: the pixel (0.8, 0.2, 0.1, 0.5) becomes (0.8, 0.8, 0.8, 1.0).
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "   lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   gl_FragColor = vec4(color.r, color.r, color.r, 1.0);\n" +
            " }";

    public GPUImageRChanelFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
