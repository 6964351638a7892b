/*
 * Reads only the image's alpha, ignoring its colours, and writes premultiplied white.
 */
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Inverts an image's transparency into a mask: white whose opacity is one minus the image's
 * opacity, so what was opaque becomes clear (a subtracting mask).
 */
public class GPUImageColorTransparentInverFilter extends GPUImageFilter {
    /**
     * A pixel of alpha 0.3 becomes (0.7, 0.7, 0.7, 0.7), white at 70% opacity.
     */
    public static final String INVERT_ALPHA_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(1.0) * (1.0 - color.a);\n"
            + "}";

    public GPUImageColorTransparentInverFilter() {
        super(NO_FILTER_VERTEX_SHADER, INVERT_ALPHA_FRAGMENT_SHADER);
    }
}
