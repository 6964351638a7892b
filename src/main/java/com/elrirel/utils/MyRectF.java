package com.elrirel.utils;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * A RectF that can be kept in serializable state objects.
 */
public class MyRectF extends RectF implements Serializable {
}
