/*
 * A status reply whose resources list holds MyEmojiZBTemplate items; check isOk before reading it.
 */
package com.elrirel.data;

import java.util.ArrayList;

/**
 * The reply to a search of the second kind of emoji templates.
 */
public class MyEmojiZBTemplateSearchResult extends TYJsonStatusRes {
    public ArrayList<MyEmojiZBTemplate> resources;
}
