/*
 * Pairs GPUImage's pass-through vertex shader with a greyscale fragment shader in a plain
 * one-input filter.
 */
package layout.gpufilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Removes the colour: each pixel becomes its luminance (0.299 r + 0.587 g + 0.114 b), alpha kept.
 */
public class GPUImageRemoveColorFilter extends GPUImageFilter {
    /**
     * Example: (1, 0, 0, 0.5) gives l = 0.299, so the pixel becomes (0.299, 0.299, 0.299, 0.5).
     * The weights add up to 1, so white stays white.
     */
    public static final String FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "   lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "   lowp float l = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "   gl_FragColor = vec4(l, l, l, color.a);\n" +
            " }";

    public GPUImageRemoveColorFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
