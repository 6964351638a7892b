/*
 * Generic over the item type T, and stored per page by MyEmojiPageCache. Check isOk before reading
 * resList, which is null until set.
 */
package com.elrirel.data;

import java.util.ArrayList;

/**
 * A page of resources from the server. The server sends paths relative to baseUrl and a stamp
 * that changes when the list changes; refreshDate is when the app last stored it.
 */
public class MyHttpResList<T> extends TYJsonStatusRes {
    public ArrayList<T> resList;
    public String baseUrl;
    public long stamp;
    public long refreshDate;
}
