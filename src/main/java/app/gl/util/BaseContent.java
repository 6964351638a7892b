/*
 * Declares three void callbacks; setSize passes the width and height as ints.
 */
package app.gl.util;

/** What draws into a PixelBuffer: set up in its GL context, told the size, and asked to finish a frame. */
public interface BaseContent {
    void init();

    void setSize(int width, int height);

    void finish();
}
