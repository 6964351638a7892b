/*
 * Thresholds only the alpha channel; colour values play no part.
 */
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Turns an image into a hard mask: opaque white wherever the image has any opacity, fully
 * transparent elsewhere.
 */
public class GPUImageOpacity1Or0Filter extends GPUImageFilter {
    /**
     * step gives 1 once alpha reaches half of one 8-bit level, so an alpha of 1/255 or more gives
     * opaque white and 0 gives transparent.
     */
    public static final String OPACITY_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(1.0) * step(0.5 / 255.0, color.a);\n"
            + "}";

    public GPUImageOpacity1Or0Filter() {
        super(NO_FILTER_VERTEX_SHADER, OPACITY_FRAGMENT_SHADER);
    }
}
