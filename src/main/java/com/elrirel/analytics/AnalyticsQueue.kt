/*
 * Keeps a list of Entry objects waiting for upload. The list is read from the JSON file the first
 * time it is needed, and the whole list is written back after each change. Every public method is
 * synchronized, and the private load and save rely on holding that lock.
 */
package com.elrirel.analytics

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Events waiting for upload, kept in a JSON file so they survive a restart. Each entry keeps the
 * account key and privacy generation it was recorded under.
 */
class AnalyticsQueue(val file: File) {
    data class Entry(val event: AnalyticsEvent, val accountKey: String, val generation: Long)

    private val gson = Gson()
    /**
     * Null until the first load; after that it is the only copy that is read or changed.
     */
    private var entries: MutableList<Entry>? = null

    @Synchronized
    fun all(): List<Entry> = load().toList()

    @Synchronized
    fun add(entry: Entry) {
        load().add(entry)
        save()
    }

    @Synchronized
    fun remove(eventIds: Set<String>) {
        if (load().removeAll { it.event.eventId in eventIds }) save()
    }

    /** Drops entries recorded under another privacy generation. */
    @Synchronized
    fun retainGeneration(generation: Long) {
        if (load().removeAll { it.generation != generation }) save()
    }

    @Synchronized
    fun clear() {
        // Set to an empty list rather than null, so the deleted file is not read again.
        entries = mutableListOf()
        file.delete()
    }

    @Synchronized
    fun size(): Int = load().size

    private fun load(): MutableList<Entry> {
        entries?.let { return it }
        // A missing, unreadable or malformed file gives an empty queue instead of an error.
        val loaded: MutableList<Entry> = runCatching {
            gson.fromJson<MutableList<Entry>>(file.readText(), object : TypeToken<MutableList<Entry>>() {}.type)
        }.getOrNull() ?: mutableListOf()
        entries = loaded
        return loaded
    }

    private fun save() {
        file.parentFile?.mkdirs()
        val tmp = File(file.path + ".tmp")
        tmp.writeText(gson.toJson(entries))
        tmp.renameTo(file)
    }
}
