/*
 * Pairs an item with nullable search texts for case-insensitive substring filtering.
 */
package search

/**
 * One list item with the texts a search looks in (title, description, tags, nickname): it matches
 * a query when the query is empty or one of the texts contains it, ignoring case.
 */
class SearchEntry<T>(val keys: List<String?>, val item: T) {

    fun matches(query: String?): Boolean {
        if (query.isNullOrEmpty()) return true
        // Null keys are skipped, so an entry whose keys are all null matches only a null or empty
        // query.
        return keys.any { it != null && it.contains(query, ignoreCase = true) }
    }
}
