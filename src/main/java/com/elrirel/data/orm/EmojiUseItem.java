/*
 * Records which emojis were used, one row per unique resid with a use time and a
 * server-acknowledged flag, and saves an Emoji row alongside each one. addEmojiUseIntoDB writes
 * both kinds of row in one transaction. queryUseItems reads the use rows newest first and resolves
 * each resid back through Emoji.load into MyEmojiItem objects, dropping any use row whose Emoji is
 * missing. The remaining static methods mark, page, check and delete rows by resid or by the
 * successOnServer flag.
 */
package com.elrirel.data.orm;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.android.internal.util.Preconditions;
import com.elrirel.data.MyEmojiItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sql.DeleteQueryBuilder;
import sql.QueryBuilder;
import sql.Update;

@Table(name = "EmojiUseItems")
public class EmojiUseItem extends Model {
    /**
     * time defaults to now, so every instance created in code carries a use time that
     * queryUseItems can sort by.
     */
    public EmojiUseItem() {
        super();
        time = new Date();
    }

    @Column(name = "time")
    public Date time;

    public void saveAll() {
        save();
    }

    /**
     * Unique resid with REPLACE means recording the same emoji again overwrites its row,
     * refreshing time and successOnServer instead of adding a duplicate.
     */
    @Column(name = "resid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true, index = true)
    public String resid;


    /**
     * Rejects an empty resid via the precondition check, then issues the flag update inside a
     * transaction that the finally block always ends.
     */
    public static void setSuccessOnServer(String resid) {
        Preconditions.checkStringNotEmpty(resid, "resid of EmojiLikeItem is null for setSuccessOnServer");
        if (!TextUtils.isEmpty(resid)) {
            ActiveAndroid.beginTransaction();
            try {
                new Update(EmojiUseItem.class).set("successOnServer=?", true).where("resid=?", resid);
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    @Column(name = "successOnServer")
    public boolean successOnServer;

    @NonNull
    public static ArrayList<String> getNotSuccessLikeItems(int count, int offset) {
        List<EmojiUseItem> list = new QueryBuilder("resid").from(EmojiUseItem.class)
                .where("successOnServer=?", false).limit(count).offset(offset).execute();
        ArrayList<String> notSuccess = new ArrayList<>();
        if (list != null) {
            for (EmojiUseItem item : list) {
                notSuccess.add(item.resid);
            }
        }
        return notSuccess;
    }


    /**
     * Removes every acknowledged row; rows with successOnServer false survive so
     * getNotSuccessLikeItems can still fetch them.
     */
    public static void clearAllLikeItemExceptNotSuccess() {
        new DeleteQueryBuilder().from(EmojiUseItem.class)
                .where("successOnServer=?", true).execute();
    }

    public EmojiUseItem(MyEmojiItem item) {
        if (item != null) {
            this.resid = item.resId;
        }
        time = new Date();
    }

    public static void deleteTable() {
        ActiveAndroid.execSQL("DROP TABLE EmojiUseItems");
    }

    @WorkerThread
    public static void addEmojiUseIntoDB(List<MyEmojiItem> emojiItems,boolean likeSuccess,boolean recordUseTime) {
        Preconditions.checkNotNull(emojiItems, "emojis is null");
        ActiveAndroid.beginTransaction();
        try {
            for (MyEmojiItem emojiItem : emojiItems) {
                if(recordUseTime) {
                    EmojiUseItem useItem = new EmojiUseItem(emojiItem);
                    useItem.successOnServer = likeSuccess;
                    useItem.saveAll();
                }
                Emoji emoji = new Emoji(emojiItem);
                emoji.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static boolean isEmojiInUseDB(String id){
        return new QueryBuilder().from(EmojiUseItem.class).where("resid=?",id).exists();
    }

    /**
     * Pages by count and start over rows sorted by time, newest first. The result can hold fewer
     * than count items, because use rows whose Emoji cannot be loaded are skipped.
     */
    public static ArrayList<MyEmojiItem> queryUseItems(int count, int start) {
        List<EmojiUseItem> useItems = new QueryBuilder().from(EmojiUseItem.class)
                .orderBy("time DESC").limit(count).offset(start).execute();
        if (useItems != null) {
            ArrayList<MyEmojiItem> myEmojiItems = new ArrayList<>();
            for (EmojiUseItem emojiUseItem : useItems) {
                Preconditions.checkNotNull(emojiUseItem, "EmojiLikeItem of EmojiLikeItem is null");
                Emoji emoji = Emoji.load(emojiUseItem.resid);
                if (emoji != null) {
                    myEmojiItems.add(emoji.toMyEmojiItem());
                }
            }
            return myEmojiItems;
        } else {
            return new ArrayList<>();
        }
    }

    public static void deleteUseItem(String resId){
        new DeleteQueryBuilder().from(EmojiUseItem.class).where("resid= ?",resId).execute();
    }
}
