/*
 * Holds the FrameSelectRange of one segment; the no-argument constructor leaves it null.
 */
package com.elrirel.data.maker_entity;

import frame.range.FrameSelectRange;

public class SegmentItem
{
    FrameSelectRange selectRange;
    public SegmentItem(FrameSelectRange selectRange) {
        this.selectRange = selectRange;
    }

    public SegmentItem() {
    }
}
