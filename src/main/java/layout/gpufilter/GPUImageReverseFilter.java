/*
 * Pairs GPUImage's pass-through vertex shader with a fragment shader that inverts each pixel.
 */
package layout.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Inverts the colour: each channel becomes 1 - c; alpha is opaque.
 */
public class GPUImageReverseFilter extends GPUImageFilter {
    /**
     * Example: (0.2, 0.5, 1.0, 0.3) becomes (0.8, 0.5, 0.0, 1.0). Inverting twice gives back the
     * colour but not the alpha.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "   lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   gl_FragColor = vec4(vec3(1.0) - color.rgb, 1.0);\n" +
            " }";

    public GPUImageReverseFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
