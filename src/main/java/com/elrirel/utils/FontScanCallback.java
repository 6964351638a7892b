package com.elrirel.utils;

import com.elrirel.data.maker_entity.FontNameAndPath;

import java.util.List;

/**
 * Receives the fonts that a FontManager scan finds (on the main thread, in batches); the scan
 * stops early once isCanceled says so.
 */
public interface FontScanCallback {
    void onStart();

    void onFontsLoaded(List<FontNameAndPath> fonts);

    boolean isCanceled();

    /** The scan failed; fonts found before the failure were already reported. */
    default void onError() {
    }
}
