/*
 * Persists emoji "like" records in an ActiveAndroid table keyed by a unique resource id. Each
 * record carries a flag saying whether the server has acknowledged it. Records are built from a
 * MyEmojiItem, saved, and later marked successful, either per instance or by resid.
 * getNotSuccessLikeItems pages out the resids still pending, and clearAllLikeItemExceptNotSuccess
 * deletes the acknowledged rows while keeping the pending ones.
 */
package com.elrirel.data.orm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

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

@Table(name = "EmojiLikeItems")
public class EmojiLikeItem extends Model {
    public EmojiLikeItem() {
        super();
    }

    public void saveAll() {
        save();
    }

    @Column(name = "time")
    public java.util.Date time;
    /**
     * Because resid is unique with REPLACE on conflict, saving a second item with the same resid
     * replaces the existing row instead of adding one, so the table holds at most one like per
     * resource.
     */
    @Column(name = "resid", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true, index = true)
    public String resid;

    /**
     * Targets the row by database Id when this instance has one, and otherwise falls back to
     * matching resid; with neither, the resid precondition check fails.
     */
    public void setSuccessOnServer() {
        if (getId() != null) {
            new Update(EmojiLikeItem.class).set("successOnServer=?",true).where("Id=?",getId());
        }
        else if(!TextUtils.isEmpty(resid)){
            new Update(EmojiLikeItem.class).set("successOnServer=?",true).where("resid = ?",resid);
        }else{
            Preconditions.checkStringNotEmpty(resid,"resid of EmojiLikeItem is null for setSuccessOnServer");
        }
    }

    /**
     * Rejects an empty resid through the precondition check, then issues the successOnServer
     * update for that resid inside a transaction that the finally block always ends, even if the
     * update throws.
     */
    public static void setSuccessOnServer(String resid){
        Preconditions.checkStringNotEmpty(resid,"resid of EmojiLikeItem is null for setSuccessOnServer");
        if(!TextUtils.isEmpty(resid)){
            ActiveAndroid.beginTransaction();
            try {
                new Update(EmojiLikeItem.class).set("successOnServer=?",true).where("resid=?",resid);
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }

    @Column(name = "successOnServer")
    public boolean successOnServer;

    @NonNull
    public static ArrayList<String> getNotSuccessLikeItems(int count,int offset){
        List<EmojiLikeItem> list = new QueryBuilder("resid").from(EmojiLikeItem.class)
                .where("successOnServer=?",false).limit(count).offset(offset).execute();
        ArrayList<String> notSuccess = new ArrayList<>();
        if(list != null){
            for (EmojiLikeItem item : list) {
                notSuccess.add(item.resid);
            }
        }
        return notSuccess;
    }

    public static void clearAllLikeItemExceptNotSuccess(){
        new DeleteQueryBuilder().from(EmojiLikeItem.class).where("successOnServer=?",true).execute();
    }

    /**
     * A null item leaves resid null. time is stamped with the current moment here, whereas the
     * no-argument constructor leaves it unset.
     */
    public EmojiLikeItem(MyEmojiItem item){
        if(item != null){
            this.resid = item.resId;
        }
        time = new Date();
    }

    public static void deleteTable(){
        ActiveAndroid.execSQL("DROP TABLE EmojiLikeItems");
    }

}
