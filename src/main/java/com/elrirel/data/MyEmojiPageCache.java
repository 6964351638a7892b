/*
 * Maps a page number to its cached page; the map is null until it is assigned.
 */
package com.elrirel.data;

import java.util.HashMap;

/**
 * Pages of a list kept together, by page number.
 */
public class MyEmojiPageCache<T> {
    public HashMap<Integer, MyHttpResList<T>> cachedPages;
}
