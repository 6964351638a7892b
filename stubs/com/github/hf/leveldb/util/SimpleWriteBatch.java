// Stand-in for leveldb-android (com.github.hf:leveldb, a native library no registry serves): a batch of puts.
package com.github.hf.leveldb.util;

import com.github.hf.leveldb.LevelDB;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/** Puts collected and written to the database together by write(). */
public class SimpleWriteBatch {
    private final LevelDB db;
    private final Map<ByteBuffer, byte[]> puts = new LinkedHashMap<>();

    public SimpleWriteBatch(LevelDB db) {
        this.db = db;
    }

    public SimpleWriteBatch put(byte[] key, byte[] value) {
        puts.put(ByteBuffer.wrap(key.clone()), value.clone());
        return this;
    }

    public void write() throws IOException {
        synchronized (db) {
            // Unlike LevelDB's atomic batch, each put is logged alone; a failure midway keeps
            // earlier puts.
            for (Map.Entry<ByteBuffer, byte[]> e : puts.entrySet()) {
                db.put(e.getKey().array(), e.getValue());
            }
        }
        puts.clear();
    }
}
