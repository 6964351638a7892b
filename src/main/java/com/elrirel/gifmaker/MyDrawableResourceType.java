/*
 * Lists the kinds of draw resource; Unknown marks one that is neither a bitmap nor an animated
 * image.
 */
package com.elrirel.gifmaker;

/**
 * What a draw resource of MyGifMaker holds: a still bitmap or an animated image (Unknown is refused).
 */
public enum MyDrawableResourceType {
    Unknown,
    Bitmap,
    AnimatedImage
}
