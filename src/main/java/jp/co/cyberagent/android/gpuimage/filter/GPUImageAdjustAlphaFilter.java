/*
 * Runs the library's pass-through vertex shader with a fragment shader that scales every channel
 * by one minus the clamped amount. The amount is kept in a field so it can be set before the GL
 * program exists: onInit finds the uniform, and onInitialized sends the kept value.
 */
package jp.co.cyberagent.android.gpuimage.filter;

import android.opengl.GLES20;

/**
 * Makes an image more transparent: the given amount (0..1) is taken off its opacity, so 0 leaves
 * it as it is and 1 clears it. Colours are premultiplied, so they scale with the opacity.
 */
public class GPUImageAdjustAlphaFilter extends GPUImageFilter {
    /**
     * An amount of 0.25 turns a colour (0.8, 0.4, 0, 1) into (0.6, 0.3, 0, 0.75); amounts outside
     * 0..1 are clamped first.
     */
    public static final String ADJUST_ALPHA_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float alphaAdjust;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = color * (1.0 - clamp(alphaAdjust, 0.0, 1.0));\n"
            + "}";

    private float alphaAdjust;
    private int alphaAdjustLocation;

    public GPUImageAdjustAlphaFilter(float alphaAdjust) {
        super(NO_FILTER_VERTEX_SHADER, ADJUST_ALPHA_FRAGMENT_SHADER);
        this.alphaAdjust = alphaAdjust;
    }

    @Override
    public void onInit() {
        super.onInit();
        alphaAdjustLocation = GLES20.glGetUniformLocation(getProgram(), "alphaAdjust");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setAlphaAdjust(alphaAdjust);
    }

    public void setAlphaAdjust(float alphaAdjust) {
        this.alphaAdjust = alphaAdjust;
        setFloat(alphaAdjustLocation, alphaAdjust);
    }
}
