/*
 * Checks the static lookup sets of KnownUnavailableStickerData. URL membership is exact string
 * matching over the entries of every merged batch, and EMPTY_CATEGORIES holds nothing.
 */
package com.elrirel.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KnownUnavailableStickerDataTest {
    @Test
    public void urlsFromEveryMergedBatchAreKnownAndOthersAreNot() {
        // add0 stood in the class itself, add9 in a piece, add19 in another piece.
        assertTrue(KnownUnavailableStickerData.URLS.contains("http://sticker-cdn.example/010D95E692B9FF9FBC8229C9828D381B.png"));
        assertTrue(KnownUnavailableStickerData.URLS.contains("http://img1.snapemoji.net/F7B8F90C4BA97D723180DD788A6BD2DB.jpg"));
        // Matching is exact: another extension is not the same address.
        assertFalse(KnownUnavailableStickerData.URLS.contains("http://img1.snapemoji.net/F7B8F90C4BA97D723180DD788A6BD2DB.png"));
        // With the set empty, every contains check against it returns false.
        assertTrue(KnownUnavailableStickerData.EMPTY_CATEGORIES.isEmpty());
    }
}
