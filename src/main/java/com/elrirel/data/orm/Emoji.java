/*
 * Caches one emoji per resid in the Emojis table. The constructor stores the whole MyEmojiItem as
 * JSON and copies resid and likeCount into their own columns; toMyEmojiItem rebuilds the item and
 * lets those columns win over the JSON copy. load finds a row by resid, and setLikeCount goes
 * through load, so only a row already stored is changed.
 */
package com.elrirel.data.orm;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.elrirel.data.MyEmojiItem;
import com.google.gson.Gson;

import sql.QueryBuilder;

/**
 * An emoji kept in the database by resid, with the whole item as JSON, so use and favourite rows
 * can give the item back without the server.
 */
@Table(name = "Emojis")
public class Emoji extends Model {
    private static final Gson GSON = new Gson();

    /**
     * Unique with REPLACE: saving a new Emoji for a resid already kept replaces that row instead
     * of adding a second one.
     */
    @Column(name = "resid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true, index = true)
    public String resid;

    @Column(name = "likeCount")
    public int likeCount;

    @Column(name = "data")
    public String data;

    public Emoji() {
        super();
    }

    public Emoji(MyEmojiItem item) {
        super();
        this.resid = item.resId;
        this.likeCount = item.likeCount;
        this.data = GSON.toJson(item);
    }

    public MyEmojiItem toMyEmojiItem() {
        MyEmojiItem item = GSON.fromJson(data, MyEmojiItem.class);
        if (item != null) {
            // The columns overwrite the JSON values because setLikeCount updates only the
            // likeCount column, so data still holds the older count.
            item.resId = resid;
            item.likeCount = likeCount;
        }
        return item;
    }

    public static Emoji load(String resid) {
        return new QueryBuilder().from(Emoji.class).where("resid=?", resid).executeSingle();
    }

    /** Keeps the new like count of a stored emoji; an emoji not stored is left alone. */
    public static void setLikeCount(String resid, int likeCount) {
        Emoji emoji = load(resid);
        if (emoji != null) {
            emoji.likeCount = likeCount;
            emoji.save();
        }
    }
}
