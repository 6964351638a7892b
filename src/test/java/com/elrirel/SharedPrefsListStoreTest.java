/*
 * Checks, under Robolectric, the recent-items list that SharedPrefsListStore keeps under a
 * preferences name and key: it reads as absent before the first add, a repeated item moves to the
 * end, and only the newest four are kept; the app's string resources must also resolve.
 */
package com.elrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;


import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's own Application class is not in the build yet: the host's plain one stands in.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsListStoreTest {
    @Test
    public void recentItemsMoveRepeatsToTheEndAndKeepTheLastFour() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is added, the list reads as null, not as an empty list.
        assertNull(SharedPrefsListStore.getStringList(context, "recent", "fonts"));
        for (String item : new String[] {"a", "b", "a", "c", "d"}) {
            SharedPrefsListStore.addRecentItem(context, "recent", "fonts", item);
        }
        // Traced: a gives [a]; b gives [a,b]; the repeated a moves to the end, giving [b,a]; c and
        // d follow, giving [b,a,c,d]. That is four items, so nothing has been dropped yet.
        assertEquals(Arrays.asList("b", "a", "c", "d"), SharedPrefsListStore.getStringList(context, "recent", "fonts"));
        // A fifth distinct item goes over the limit of four, so the oldest entry, b, is dropped,
        // leaving [a,c,d,e].
        SharedPrefsListStore.addRecentItem(context, "recent", "fonts", "e");
        assertEquals(Arrays.asList("a", "c", "d", "e"), SharedPrefsListStore.getStringList(context, "recent", "fonts"));
        // The app's resources come from aapt, with the numbers of the checked-in tables.
        assertEquals(0x7f120065, com.selvilio.R.string.app_name);
        assertEquals("GIF Sticker Maker", context.getString(com.selvilio.R.string.app_name));
    }
}
