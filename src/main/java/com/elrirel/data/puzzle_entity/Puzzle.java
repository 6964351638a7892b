/*
 * Holds the parsed layouts for one picture count: a Puzzle lists Style entries, and each Style
 * lists its ImageItem cells. Both getters return null when the data had no such list.
 */
package com.elrirel.data.puzzle_entity;

import java.util.List;

/**
 * The collage layouts for one picture count, as read from a num_*_style file: a list of styles, each
 * with its cells (pic).
 */
public class Puzzle {
    private List<Style> style;

    public List<Style> getStyle() {
        return style;
    }

    /** One layout: its cells. */
    public static class Style {
        private List<ImageItem> pic;

        public List<ImageItem> getPic() {
            return pic;
        }
    }
}
