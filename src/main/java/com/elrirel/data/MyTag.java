/*
 * A plain holder of one tag string; TYBaseResource keeps a list of these.
 */
package com.elrirel.data;

/**
 * One tag of a resource, as the server's JSON sends it.
 */
public class MyTag {
    public String tag;

    public MyTag() {
    }

    public MyTag(String tag) {
        this.tag = tag;
    }
}
