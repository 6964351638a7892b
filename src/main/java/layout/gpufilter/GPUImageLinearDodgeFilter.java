/*
 * Supplies a two-input fragment shader to GPUImage's GPUImageTwoInputFilter. The first texture is
 * the image being filtered and the second is the bitmap set on the filter, each sampled at its own
 * coordinate.
 */
package layout.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Linear dodge (add): each channel is base + overlay, capped at 1.0; alpha is opaque.
 */
public class GPUImageLinearDodgeFilter extends GPUImageTwoInputFilter {
    /**
     * Example: a base red of 0.7 plus an overlay red of 0.5 gives 1.2, which is capped to 1.0. The
     * alpha of both inputs is dropped.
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
            "   gl_FragColor = vec4(min(baseColor.rgb + overlayColor.rgb, vec3(1.0)), 1.0);\n" +
            " }";

    /**
     * The second input comes from setBitmap, which callers must set before rendering.
     */
    public GPUImageLinearDodgeFilter() {
        super(FRAGMENT_SHADER);
    }
}
