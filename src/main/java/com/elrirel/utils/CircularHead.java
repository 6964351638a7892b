/*
 * Adds nothing to CircleImageView beyond its two constructors, so the view can be built both from
 * code and from XML layouts, which use the attribute constructor.
 */
package com.elrirel.utils;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * An image view that shows its picture cut to a circle (a user's head picture).
 */
public class CircularHead extends CircleImageView {

    public CircularHead(Context context) {
        super(context);
    }

    public CircularHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
