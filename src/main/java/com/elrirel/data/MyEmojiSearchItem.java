/*
 * A plain holder with no logic.
 */
package com.elrirel.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One emoji of a search reply: its image urls (relative to the reply's baseurl or absolute), their
 * sizes and its tag names.
 */
public class MyEmojiSearchItem implements Serializable {
    public String resId;
    public String hqImageUrl;
    public String mdImageUrl;
    public String ldImageUrl;
    public String webpUrl;
    public String webpPreviewUrl;
    /**
     * The three MySize fields are objects and stay null until set, while the hd and md int
     * dimensions default to 0.
     */
    public MySize hqSize;
    public MySize mqSize;
    public MySize lqSize;
    public int hdImageWidth;
    public int hdImageHeight;
    public int mdImageWidth;
    public int mdImageHeight;
    public ArrayList<String> tags;
}
