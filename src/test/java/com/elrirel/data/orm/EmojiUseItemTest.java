/*
 * Exercises two ActiveAndroid tables on a database named datas.db. EmojiUseItem records which
 * emoji were used, one row per use. FailedUrlRecord keeps one failure record per URL.
 * ActiveAndroid's static state is initialized before each test and disposed after it.
 */
package com.elrirel.data.orm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.eUrlFailedType;
import com.elrirel.network.DataTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import sql.Update;

@RunWith(RobolectricTestRunner.class)
@Config(application = DataTestApp.class)
public class EmojiUseItemTest {
    @Before
    public void setUp() {
        ActiveAndroid.initialize(new Configuration.Builder(RuntimeEnvironment.getApplication()).setDatabaseName("datas.db").create(), false);
    }

    @After
    public void tearDown() {
        ActiveAndroid.dispose();
    }

    private static MyEmojiItem emoji(String id) {
        MyEmojiItem e = new MyEmojiItem();
        e.resId = id;
        e.hqImageUrl = "http://127.0.0.1/" + id + ".gif";
        return e;
    }

    @Test
    public void usedEmojiComeBackNewestFirstOnePerEmoji() throws Exception {
        EmojiUseItem.addEmojiUseIntoDB(Arrays.asList(emoji("a"), emoji("b")), false, true);
        // The pause keeps the second use of "a" from sharing a timestamp with the first, so
        // newest-first ordering is decided.
        Thread.sleep(5);
        EmojiUseItem.addEmojiUseIntoDB(Arrays.asList(emoji("a")), true, true);

        // Three rows were written, but only two items come back: one per emoji, with "a" first
        // because its latest use is newest.
        List<MyEmojiItem> used = EmojiUseItem.queryUseItems(10, 0);
        assertEquals(2, used.size());
        assertEquals("a", used.get(0).resId);
        assertEquals("http://127.0.0.1/a.gif", used.get(0).hqImageUrl);
        assertEquals("b", used.get(1).resId);
        // Only "b" remains here, because "a" was recorded again with true as its second argument.
        assertEquals(Arrays.asList("b"), EmojiUseItem.getNotSuccessLikeItems(10, 0));

        // The clear removes "a" but keeps "b", which is still listed as not successful.
        EmojiUseItem.clearAllLikeItemExceptNotSuccess();
        assertFalse(EmojiUseItem.isEmojiInUseDB("a"));
        assertTrue(EmojiUseItem.isEmojiInUseDB("b"));
    }

    @Test
    public void failedUrlsAreRecordedOncePerUrlAndExpireAfterAWeek() {
        FailedUrlRecord.updateFailedCount("http://x/1", eUrlFailedType.Timeout);
        // A second failure on the same URL updates the one record, so lastError holds the later
        // type's ordinal.
        FailedUrlRecord.updateFailedCount("http://x/1", eUrlFailedType.NotFound);
        FailedUrlRecord.updateFailedCount("http://x/2", eUrlFailedType.Ok);
        FailedUrlRecord record = FailedUrlRecord.loadByUrl("http://x/1");
        assertNotNull(record);
        assertEquals(eUrlFailedType.NotFound.ordinal(), record.lastError);
        // An Ok result creates no record.
        assertNull(FailedUrlRecord.loadByUrl("http://x/2"));

        // The record is backdated by 8 × 24 × 3600 × 1000 = 691,200,000 ms, which is eight days
        // and so past the one-week expiry.
        new Update(FailedUrlRecord.class).set("lastFailedTime=?", new Date().getTime() - 8L * 24 * 3600 * 1000)
                .where("url=?", "http://x/1").execute();
        FailedUrlRecord.clearExpiredData();
        assertNull(FailedUrlRecord.loadByUrl("http://x/1"));
    }
}
