/*
 * Extends TYJsonStatusRes, so check isOk (statuscode 1) before reading resources, which is null
 * until set.
 */
package com.elrirel.data;

import java.util.ArrayList;

/**
 * The reply to an emoji search: the found items, the base url of their relative image urls, and
 * the handle that asks for the next page.
 */
public class MyEmojiSearchResult extends TYJsonStatusRes {
    public ArrayList<MyEmojiSearchItem> resources;
    public String baseurl;
    public String searchHandle;
    public long refreshDate;
}
