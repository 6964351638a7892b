package com.elrirel.data;

import java.io.Serializable;

/**
 * One media file (large or preview) listed on an emoji item. The code reads none of its members yet.
 */
public class MyMediaInfoItem implements Serializable {
}
