/*
 * A plain holder. tags starts as an empty list, so a resource built in the app can be iterated
 * without a null check.
 */
package com.elrirel.data;

import java.util.ArrayList;
import java.util.Date;

/**
 * The fields shared by every resource the server sends (emoji, sticker, ...).
 */
public class TYBaseResource {
    public String resId;
    public int likeCount;
    public int favoriteCount;
    public Date modifiedTime;
    public ArrayList<MyTag> tags = new ArrayList<>();
}
