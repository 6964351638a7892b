/*
 * A status reply whose resources list holds MyEmojiTemplate items; check isOk first.
 */
package com.elrirel.data;

import java.util.ArrayList;

/**
 * The reply to an emoji template search.
 */
public class MyEmojiTemplateSearchResult extends TYJsonStatusRes {
    public ArrayList<MyEmojiTemplate> resources;
}
