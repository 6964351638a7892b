/*
 * Both stages are the library's pass-through shaders; nothing else is set.
 */
package jp.co.cyberagent.android.gpuimage.filter;

/**
 * Draws the image texture as it is (no colour change) into the current framebuffer.
 */
public class GPUImageDrawTextureFilter extends GPUImageFilter {
    public GPUImageDrawTextureFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }
}
