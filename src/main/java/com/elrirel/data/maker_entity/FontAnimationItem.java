/*
 * Pairs a text animation with its preview image and builds the URI the image loader reads the
 * preview by.
 */
package com.elrirel.data.maker_entity;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import layout.maker.workitems.eTextAnimations;

/**
 * One entry of the text-animation list: the preview image (an asset or a file) and the animation
 * it stands for.
 */
public class FontAnimationItem {
    public String Path;
    public eTextAnimations animations;
    public boolean isAssets;

    public FontAnimationItem(String path, eTextAnimations animations, boolean isAssets) {
        this.Path = path;
        this.animations = animations;
        this.isAssets = isAssets;
    }

    /** The preview's URI for the image loader: an asset URI, or a file URI for a local path. */
    public String getUri() {
        return isAssets ? ImageDownloader.Scheme.ASSETS.wrap(Path) : ImageDownloader.Scheme.FILE.wrap(Path);
    }
}
