/*
 * Stores lists of strings in SharedPreferences as one JSON array string per key, using Gson, and
 * reads them back as a resizable ArrayList. addRecentItem builds on the other two methods: it
 * reads the list, trims its oldest entries, moves or appends the item to the end and writes the
 * list back, so the newest item is always last. Writes go through apply, so they reach memory at
 * once and disk later.
 */
package com.elrirel;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPrefsListStore {

    /**
     * Returns null when the key is absent, which callers must tell apart from an empty list.
     */
    public static ArrayList<String> getStringList(Context context, String prefsName, String keyName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs.contains(keyName))
        {
            String arrayList = prefs.getString(keyName, null);
            Gson gson = new Gson();
            String[] list = gson.fromJson(arrayList, String[].class);

            List<String> lList = Arrays.asList(list);

            // Arrays.asList gives a fixed-size view, so the copy is what lets addRecentItem remove
            // and add entries.
            return new ArrayList<>(lList);
        }

        return null;
    }

    public static void putStringList(Context context, String prefsName, String keyName, java.util.List<String> stringList) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        Gson gson = new Gson();
        edit.putString(keyName, gson.toJson(stringList));

        edit.apply();
    }

    public static void addRecentItem(Context context, String prefsName, String keyName, String item)
    {
        List<String> tempList = getStringList(context, prefsName, keyName);

        if (tempList == null)
            tempList = new ArrayList<>();

        // Once more than 3 entries are held, the oldest entries are dropped to make room for a new
        // item.
        while (tempList.size() > 3 && !tempList.contains(item))
        {
            tempList.remove(0);
        }

        // Example: with [a, b, c, d] stored, adding e trims a and gives [b, c, d, e]. Adding b
        // skips trimming and moves b to the end, giving [a, c, d, b].
        if (tempList.contains(item))
            tempList.remove(item);

        tempList.add(item);

        putStringList(context, prefsName, keyName, tempList);
    }

    /**
     * Clears every key in the named preferences file, not just one list.
     */
    public static void clearPrefs(Context context, String prefsName) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.clear();
        edit.apply();
    }
}
