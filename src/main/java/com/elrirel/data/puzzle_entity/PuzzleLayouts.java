/*
 * Generates collage layouts as lists of cells whose edges are fractions from 0 to 1 of the canvas,
 * with y growing downward. available picks which Layout values suit a picture count from 2 to 9,
 * and Layout.cells dispatches to a builder for each layout. Grid-like layouts are built top-down
 * by addRows and then mirrored or rotated by transform. editableCells converts each cell into an
 * ImageItem with four corners and, for non-creative layouts, draggable inner edges.
 */
package com.elrirel.data.puzzle_entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PuzzleLayouts {
    /**
     * Indexed by count minus 3; each entry lists the cells per row and sums to count, so 7
     * pictures give rows of 2, 3 and 2. Only counts 3 to 9 have an entry.
     */
    private static final int[][] ROWS_BY_COUNT = new int[][]{
            {3},
            {4},
            {3, 2},
            {2, 2, 2},
            {2, 3, 2},
            {3, 2, 3},
            {2, 3, 4}
    };

    /**
     * Hero layouts give the large cell 64% of the canvas along one axis and share the remaining
     * 36% among thumbnail rows.
     */
    private static final float HERO_EDGE = 0.64F;
    /**
     * DUO puts two half-width cells in the top 54%, with the thumbnails below them.
     */
    private static final float DUO_EDGE = 0.54F;

    private PuzzleLayouts() {
    }

    /**
     * Returns an empty list outside 2 to 9. Example: 6 pictures yield CIRCLES, FILMSTRIP,
     * POLAROID, the four heroes, ROWS and DUO, but not PICTURE_IN_PICTURE (over 5) or COLUMNS (6
     * is excluded). These checks keep ROWS and COLUMNS to counts that have a ROWS_BY_COUNT entry.
     */
    public static List<Layout> available(int count) {
        if (count < 2 || count > 9) {
            return Collections.emptyList();
        }

        List layouts = new ArrayList();
        if (count <= 5) {
            layouts.add(Layout.PICTURE_IN_PICTURE);
        }

        layouts.add(Layout.CIRCLES);
        layouts.add(Layout.FILMSTRIP);
        if (count <= 6) {
            layouts.add(Layout.POLAROID);
        }

        layouts.addAll(Arrays.asList(new Layout[]{Layout.HERO_TOP, Layout.HERO_LEFT, Layout.HERO_BOTTOM, Layout.HERO_RIGHT}));
        if (count >= 3) {
            layouts.add(Layout.ROWS);
        }

        if (count >= 4 && count != 6) {
            layouts.add(Layout.COLUMNS);
        }

        if (count >= 5) {
            layouts.add(Layout.DUO);
        }

        return layouts;
    }

    public enum Layout {
        HERO_TOP(ePuzzleShape.Rectangle),
        HERO_LEFT(ePuzzleShape.Landscape),
        HERO_BOTTOM(ePuzzleShape.Rectangle),
        HERO_RIGHT(ePuzzleShape.Landscape),
        ROWS(ePuzzleShape.Landscape),
        COLUMNS(ePuzzleShape.Rectangle),
        DUO(ePuzzleShape.Square),
        PICTURE_IN_PICTURE(ePuzzleShape.Square, true),
        CIRCLES(ePuzzleShape.Square, true),
        FILMSTRIP(ePuzzleShape.Landscape, true),
        POLAROID(ePuzzleShape.Square, true);

        public final ePuzzleShape shape;
        /**
         * When true, editableCells produces cells with no draggable edges.
         */
        private final boolean creative;

        Layout(ePuzzleShape shape) {
            this(shape, false);
        }

        Layout(ePuzzleShape shape, boolean creative) {
            this.shape = shape;
            this.creative = creative;
        }

        /**
         * Expects a count that available() allowed for this layout. ROWS and COLUMNS index
         * ROWS_BY_COUNT with count minus 3, so a count under 3 throws. COLUMNS reuses the row grid
         * with its axes swapped, so 5 pictures become a left column of 3 and a right column of 2.
         */
        public List<Cell> cells(int count) {
            List<Cell> list = new ArrayList(count);
            switch (this) {
                case PICTURE_IN_PICTURE:
                    PuzzleLayouts.addPictureInPicture(list, count);
                    break;
                case CIRCLES:
                    PuzzleLayouts.addCircles(list, count);
                    break;
                case FILMSTRIP:
                    PuzzleLayouts.addFilmstrip(list, count);
                    break;
                case POLAROID:
                    PuzzleLayouts.addPolaroids(list, count);
                    break;
                case ROWS:
                case COLUMNS:
                    PuzzleLayouts.addRows(list, PuzzleLayouts.ROWS_BY_COUNT[count - 3], 0.0F);
                    if (this == COLUMNS) {
                        return PuzzleLayouts.transform(list, false, true);
                    }
                    break;
                default:
                    // DUO example with 9 pictures: the two top cells leave 7 thumbnails, split
                    // into rows of 4 and 3 between y 0.54 and 1.
                    if (this == DUO) {
                        list.add(new Cell(0.0F, 0.0F, 0.5F, PuzzleLayouts.DUO_EDGE));
                        list.add(new Cell(0.5F, 0.0F, 1.0F, PuzzleLayouts.DUO_EDGE));
                        PuzzleLayouts.addRows(list, PuzzleLayouts.thumbnailRows(count - 2), PuzzleLayouts.DUO_EDGE);
                        return list;
                    }

                    // Every hero layout is first built as HERO_TOP and then transformed. BOTTOM is
                    // flipped so the hero spans 0.36 to 1, LEFT has its axes swapped so the hero
                    // becomes a full-height left column, and RIGHT gets both changes.
                    list.add(new Cell(0.0F, 0.0F, 1.0F, PuzzleLayouts.HERO_EDGE));
                    PuzzleLayouts.addRows(list, PuzzleLayouts.thumbnailRows(count - 1), PuzzleLayouts.HERO_EDGE);
                    return PuzzleLayouts.transform(list, this == HERO_BOTTOM || this == HERO_RIGHT, this == HERO_LEFT || this == HERO_RIGHT);
            }

            return list;
        }

        /**
         * Each cell becomes an ImageItem in the same order as cells(); creative layouts pass
         * false, so none of their edges are movable.
         */
        public List<ImageItem> editableCells(int count) {
            List<ImageItem> list = new ArrayList(count);
            for (Cell cell : cells(count)) {
                list.add(cell.editable(!creative));
            }
            return list;
        }

        public boolean isCreative() {
            return creative;
        }
    }

    /**
     * Immutable rectangle in canvas fractions that only this file can construct.
     */
    public static final class Cell {
        public final float left;
        public final float top;
        public final float right;
        public final float bottom;

        private Cell(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        private RectEdge edge(String name, float startX, float startY, float endX, float endY) {
            return new RectEdge(new Coordinates(startX, startY), new Coordinates(endX, endY), name);
        }

        // inner edges (not on the outer border) become draggable when movable
        private ImageItem editable(boolean movable) {
            ImageItem imageItem = new ImageItem();
            // Corners go top-left, top-right, bottom-right, bottom-left, which is clockwise on a
            // y-down canvas.
            imageItem.setCoordinates(Arrays.asList(new Coordinates[]{
                    new Coordinates(left, top),
                    new Coordinates(right, top),
                    new Coordinates(right, bottom),
                    new Coordinates(left, bottom)}));
            imageItem.moveEdges = new ArrayList(4);
            if (movable) {
                // These exact comparisons rely on border cells sitting at exactly 0 or 1, which
                // addRows and transform preserve.
                if (top > 0.0F) {
                    imageItem.moveEdges.add(edge("top", left, top, right, top));
                }
                if (bottom < 1.0F) {
                    // The bottom edge runs right to left, continuing the clockwise corner order;
                    // the left and right edges both run top to bottom.
                    imageItem.moveEdges.add(edge("bottom", right, bottom, left, bottom));
                }
                if (left > 0.0F) {
                    imageItem.moveEdges.add(edge("left", left, top, left, bottom));
                }
                if (right < 1.0F) {
                    imageItem.moveEdges.add(edge("right", right, top, right, bottom));
                }
            }

            return imageItem;
        }
    }

    /**
     * Two pictures get two side-by-side circles. With five or more, one circle goes in the center
     * and the rest go on a ring.
     */
    private static void addCircles(List<Cell> list, int count) {
        if (count == 2) {
            list.add(centered(0.27F, 0.5F, 0.39F));
            list.add(centered(0.73F, 0.5F, 0.39F));
        } else {
            float radius;
            float size;
            if (count >= 5) {
                list.add(centered(0.5F, 0.5F, 0.32F));
            }

            // the remaining circles are placed on a ring around the center
            int ringCount = count - list.size();
            if (count < 5) {
                radius = 0.3F;
            } else {
                radius = 0.34F;
            }

            if (count < 5) {
                size = 0.35F;
            } else {
                // Adjacent ring centers are 2 × 0.34 × sin(π/ringCount) apart, so a diameter of
                // 0.63 × sin(π/ringCount) stays below that gap. Example: 9 pictures give 8 ring
                // circles and a size of 0.63 × sin(π/8) ≈ 0.241, while counts 5 to 8 hit the 0.26
                // cap.
                size = (float) Math.min(0.26, Math.sin(3.141592653589793D / ringCount) * 0.63);
            }

            double startAngle;
            // A four-circle ring starts at −45° so its circles sit on the diagonals; other rings
            // start at −90°, which puts the first circle directly above the center.
            if (count == 4) {
                startAngle = -0.7853981633974483D;
            } else {
                startAngle = -1.5707963267948966D;
            }

            for (int index = 0; index < ringCount; index++) {
                double angle = startAngle + ((6.283185307179586D * index) / ringCount);
                list.add(centered(0.5F + (float) Math.cos(angle) * radius, 0.5F + (float) Math.sin(angle) * radius, size));
            }

        }
    }

    /**
     * The row count comes from filmRows, and any remainder goes to the earliest rows, so 5
     * pictures give rows of 3 and 2 and 9 give three rows of 3. Cells span x 0.05 to 0.95 less a
     * 0.009 margin on each side, and fill the middle 18% to 82% of their row band. Example: with 5
     * pictures, the first cell of row 0 spans 0.059 to 0.341 across and 0.09 to 0.41 down.
     */
    private static void addFilmstrip(List<Cell> list, int count) {
        int filmRows = filmRows(count);
        for (int row = 0; row < filmRows; row++) {
            int perRow = count / filmRows + (row < count % filmRows ? 1 : 0);
            float cellWidth = 0.9F / perRow;
            for (int column = 0; column < perRow; column++) {
                float x = (column * cellWidth) + 0.05F;
                list.add(new Cell(x + 0.009F, (row + 0.18F) / filmRows, (x + cellWidth) - 0.009F, (row + 0.82F) / filmRows));
            }

        }
    }

    /**
     * Adds a full-canvas background first, then count minus 1 square insets stacked up from the
     * bottom-right corner with a 0.05 margin and 0.025 gaps. Five pictures place their four insets
     * in two columns.
     */
    private static void addPictureInPicture(List<Cell> list, int count) {
        list.add(new Cell(0.0F, 0.0F, 1.0F, 1.0F));
        int columns;
        if (count == 5) {
            columns = 2;
        } else {
            columns = 1;
        }

        // This value is the row index of the lowest inset, which makes that row end at y 0.95.
        // Example: 4 pictures give 2, placing three 0.25 insets, the top one starting at 0.95 −
        // 0.25 − 2 × 0.275 = 0.15.
        int rows = (count - 2) / columns;
        float size;
        if (count == 2) {
            size = 0.36F;
        } else {
            size = 0.25F;
        }

        float step = 0.025F + size;
        float startX = (0.95F - size) - (columns - 1) * step;
        float startY = (0.95F - size) - (rows * step);

        for (int index = 0; index < count - 1; index++) {
            float x = startX + ((index % columns) * step);
            float y = startY + ((index / columns) * step);
            list.add(new Cell(x, y, x + size, y + size));
        }

    }

    /**
     * Cards are 0.4 wide, in two columns at x 0.07 and 0.53, and odd indexes are shifted down
     * 0.045 so the columns are staggered. An unpaired last card is centered at x 0.3. Example with
     * 3 pictures: height 0.4, with cards at y 0.055, 0.1 and 0.5.
     */
    private static void addPolaroids(List<Cell> list, int count) {
        int rows = (count + 1) / 2;
        float height;
        if (count == 2) {
            height = 0.59F;
        } else {
            height = 0.8F / rows;
        }

        for (int index = 0; index < count; index++) {
            boolean odd;
            if (index % 2 == 1) {
                odd = true;
            } else {
                odd = false;
            }

            float x;
            if (index == count - 1 && !odd) {
                x = 0.3F;
            } else if (odd) {
                x = 0.53F;
            } else {
                x = 0.07F;
            }

            float y;
            // Two pictures use fixed offsets of 0.12 and 0.27 and a taller 0.59 height instead of
            // the row formula.
            if (count == 2) {
                if (odd) {
                    y = 0.27F;
                } else {
                    y = 0.12F;
                }

            } else {
                y = (0.89F * (index / 2) / rows) + 0.055F;
                if (odd) {
                    y += 0.045F;
                }
            }

            list.add(new Cell(x, y, x + 0.4F, y + height));
        }
    }

    /**
     * Splits the span from startY to 1 into equal bands, one per entry, and splits each band into
     * equal-width cells. The last bottom is set to exactly 1.0 rather than computed, so rounding
     * cannot leave it just under 1 and make the outer border draggable in editable.
     */
    private static void addRows(List<Cell> list, int[] rowCounts, float startY) {
        float rowBottom;
        for (int row = 0; row < rowCounts.length; row++) {
            float rowTop = startY + ((1.0F - startY) * row / rowCounts.length);
            if (row == rowCounts.length - 1) {
                rowBottom = 1.0F;
            } else {
                rowBottom = startY + ((1.0F - startY) * (row + 1) / rowCounts.length);
            }

            int column = 0;

            for (int cellCount = rowCounts[row]; column < cellCount; column++) {
                float divisor = (float) cellCount;
                list.add(new Cell((column * 1.0F) / divisor, rowTop, ((column + 1) * 1.0F) / divisor, rowBottom));
            }
        }

    }

    // flip mirrors vertically, swapAxes exchanges horizontal and vertical coordinates
    private static List<Cell> transform(List<Cell> list, boolean flip, boolean swapAxes) {
        // Builds a new list and leaves the input unchanged. Flipping maps top to 1 − bottom and
        // bottom to 1 − top, so every cell keeps its top above its bottom.
        List<Cell> result = new ArrayList(list.size());
        for (Cell cell : list) {
            float top = cell.top;
            if (flip) {
                top = 1.0F - cell.bottom;
            }

            float bottom = cell.bottom;
            if (flip) {
                bottom = 1.0F - cell.top;
            }

            if (swapAxes) {
                result.add(new Cell(top, cell.left, bottom, cell.right));
            } else {
                result.add(new Cell(cell.left, top, cell.right, bottom));
            }
        }

        return result;
    }

    /**
     * size is the full side length, halved here to get the offset from the center.
     */
    private static Cell centered(float centerX, float centerY, float size) {
        size /= 2.0F;
        return new Cell(centerX - size, centerY - size, centerX + size, centerY + size);
    }

    /**
     * Computes the ceiling of count / 4: 2 to 4 pictures give 1 row, 5 to 8 give 2, and 9 gives 3.
     */
    public static int filmRows(int count) {
        return (count + 3) / 4;
    }

    /**
     * Up to four thumbnails share one row; more are split in two with the larger half first, so 7
     * becomes 4 and 3.
     */
    private static int[] thumbnailRows(int count) {
        if (count <= 4) {
            return new int[]{count};
        }
        return new int[]{(count + 1) / 2, count / 2};
    }
}
