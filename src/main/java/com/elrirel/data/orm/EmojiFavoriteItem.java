/*
 * Tracks which emoji the user marked favourite and whether each mark has reached the server.
 * addItemIntoDB writes a favourite row and its Emoji row together. queryItems pages the favourites
 * newest first and rebuilds each one through Emoji.load. getNotSuccessLikeItems lists the resids
 * still to send, and clearAllLikeItemExceptNotSuccess and deleteItem remove rows. Each resid has
 * at most one favourite row, and that row's time orders every listing.
 */
package com.elrirel.data.orm;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.elrirel.data.MyEmojiItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sql.DeleteQueryBuilder;
import sql.QueryBuilder;

/**
 * Rows of favourite emoji keyed by resid, with the time they were added and whether the server
 * confirmed them; the emoji itself is kept as an Emoji row.
 */
@Table(name = "EmojiFavoriteItems")
public class EmojiFavoriteItem extends Model {
    @Column(name = "time")
    public Date time;

    @Column(name = "resid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true, index = true)
    public String resid;

    @Column(name = "successOnServer")
    public boolean successOnServer;

    public EmojiFavoriteItem() {
        super();
        // Every new row is stamped with the current time, including rows built through the item
        // constructor, which calls this one first.
        time = new Date();
    }

    public EmojiFavoriteItem(MyEmojiItem item) {
        this();
        // A null item yields a row whose resid stays null.
        if (item != null) {
            this.resid = item.resId;
        }
    }

    /** Resids of favourites the server has not confirmed yet, oldest first, from offset on. */
    @NonNull
    public static ArrayList<String> getNotSuccessLikeItems(int offset, int count) {
        // Example: offset 20 and count 10 give the 21st to 30th unconfirmed rows, oldest first.
        List<EmojiFavoriteItem> list = new QueryBuilder("resid").from(EmojiFavoriteItem.class)
                .where("successOnServer=?", false).orderBy("time ASC").limit(count).offset(offset).execute();
        ArrayList<String> notSuccess = new ArrayList<>();
        for (EmojiFavoriteItem item : list) {
            notSuccess.add(item.resid);
        }
        return notSuccess;
    }

    /**
     * Keeps the emoji and marks them favourite in one transaction; recordTime gives them the time
     * now, else a row already kept keeps its time.
     */
    @WorkerThread
    public static void addItemIntoDB(List<MyEmojiItem> emojiItems, boolean successOnServer, boolean recordTime) {
        // The whole list is one transaction. If any save throws, endTransaction runs without
        // setTransactionSuccessful, and none of this call's rows are kept.
        ActiveAndroid.beginTransaction();
        try {
            for (MyEmojiItem emojiItem : emojiItems) {
                // The existing row is looked up first so that its time survives when recordTime is
                // false; a new row always takes the time now from its constructor.
                EmojiFavoriteItem item = new QueryBuilder().from(EmojiFavoriteItem.class)
                        .where("resid=?", emojiItem.resId).executeSingle();
                if (item == null) {
                    item = new EmojiFavoriteItem(emojiItem);
                } else if (recordTime) {
                    item.time = new Date();
                }
                // This is set on both new and existing rows, so passing false marks an already
                // confirmed favourite as unsent again.
                item.successOnServer = successOnServer;
                item.save();
                // This save runs every time and replaces any stored Emoji of the same resid, so
                // likeCount and data follow the latest item passed in.
                new Emoji(emojiItem).save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /** Newest favourite first, paged; rows whose Emoji is not kept are skipped. */
    public static ArrayList<MyEmojiItem> queryItems(int start, int count) {
        // Paging counts favourite rows, not returned items. A page of count rows can give fewer
        // items when some Emoji rows are missing, so a short page does not by itself mean there
        // are no more favourites.
        List<EmojiFavoriteItem> rows = new QueryBuilder().from(EmojiFavoriteItem.class)
                .orderBy("time DESC").limit(count).offset(start).execute();
        ArrayList<MyEmojiItem> items = new ArrayList<>();
        for (EmojiFavoriteItem row : rows) {
            Emoji emoji = Emoji.load(row.resid);
            if (emoji != null) {
                items.add(emoji.toMyEmojiItem());
            }
        }
        return items;
    }

    /** Deletes only confirmed rows, keeping those not yet sent to the server. */
    public static void clearAllLikeItemExceptNotSuccess() {
        new DeleteQueryBuilder().from(EmojiFavoriteItem.class).where("successOnServer=?", true).execute();
    }

    public static void deleteItem(String resId) {
        // Removes only the favourite mark; the Emoji row of the same resid stays.
        new DeleteQueryBuilder().from(EmojiFavoriteItem.class).where("resid=?", resId).execute();
    }
}
