/*
 * Static helpers that hide stickers and category names listed in KnownUnavailableStickerData.
 * visiblePositions returns indices rather than items, so callers can map results back to the
 * original list.
 */
package com.elrirel.data;

import java.util.ArrayList;
import java.util.List;

public final class StickerFilter {
    private StickerFilter() {
    }

    public static boolean isBlockedUrl(String url) {
        // Null, empty and whitespace-only URLs count as blocked. Anything else is blocked only by
        // an exact string match.
        if (url == null || url.trim().isEmpty()) {
            return true;
        }
        return KnownUnavailableStickerData.URLS.contains(url);
    }

    public static List<Integer> visiblePositions(List<MyStickerItem> items) {
        List<Integer> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        // Example: items [ok, null, blocked, ok2] yield positions [0, 3].
        for (int i = 0; i < items.size(); i++) {
            MyStickerItem item = items.get(i);
            if (item != null && !isBlockedUrl(item.imageUrl)) {
                result.add(i);
            }
        }
        return result;
    }

    public static boolean hasOnlyBlockedItems(List<MyStickerItem> items) {
        // Null and empty lists give false, so true means at least one item exists and none is
        // visible.
        return items != null && !items.isEmpty() && visiblePositions(items).isEmpty();
    }

    public static List<String> filterCategories(List<String> categories) {
        List<String> result = new ArrayList<>();
        if (categories == null) {
            return result;
        }
        for (String category : categories) {
            // Null, blank and listed-empty categories are dropped, and the rest keep their order.
            if (category == null || category.trim().isEmpty()) {
                continue;
            }
            if (KnownUnavailableStickerData.EMPTY_CATEGORIES.contains(category)) {
                continue;
            }
            result.add(category);
        }
        return result;
    }
}
