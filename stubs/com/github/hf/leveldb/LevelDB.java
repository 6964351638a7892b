// Stand-in for leveldb-android (com.github.hf:leveldb, a native library no registry serves): a
// key/value store in a folder, kept as an append-only log that is replayed on open.
package com.github.hf.leveldb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/** A key/value database: byte keys in order, each put or delete written to the log at once. */
public class LevelDB {
    private static final int PUT = 1;
    private static final int DEL = 2;

    /** How a database is opened. */
    public static class Configuration {
        boolean createIfMissing;

        public Configuration createIfMissing(boolean create) {
            this.createIfMissing = create;
            return this;
        }
    }

    private final File log;
    private final TreeMap<ByteBuffer, byte[]> data = new TreeMap<>();
    private DataOutputStream out;

    private LevelDB(File log) {
        this.log = log;
    }

    public static Configuration configure() {
        return new Configuration();
    }

    public static LevelDB open(String path, Configuration configuration) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            if (!configuration.createIfMissing || !dir.mkdirs()) {
                throw new IOException("database does not exist: " + path);
            }
        }
        // No lock is taken on the folder, unlike LevelDB, which refuses a second open of a
        // database that is already open; here each open replays the log and then appends to it on
        // its own.
        LevelDB db = new LevelDB(new File(dir, "data.log"));
        db.replay();
        db.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(db.log, true)));
        return db;
    }

    /** Rewrites the log from the records that can still be read, dropping a torn last record. */
    public static void repair(String path) throws IOException {
        File dir = new File(path);
        LevelDB db = new LevelDB(new File(dir, "data.log"));
        if (!db.log.exists()) {
            return;
        }
        db.replay();
        db.compact();
    }

    public synchronized byte[] get(byte[] key) {
        return data.get(ByteBuffer.wrap(key));
    }

    public synchronized void put(byte[] key, byte[] value) throws IOException {
        write(PUT, key, value);
        data.put(ByteBuffer.wrap(key.clone()), value.clone());
    }

    public synchronized void del(byte[] key) throws IOException {
        write(DEL, key, new byte[0]);
        data.remove(ByteBuffer.wrap(key));
    }

    public synchronized boolean isClosed() {
        return out == null;
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // Closing a log that could not flush loses nothing already written.
            }
            out = null;
        }
    }

    private void write(int op, byte[] key, byte[] value) throws IOException {
        if (out == null) {
            throw new IOException("database is closed");
        }
        out.writeByte(op);
        out.writeInt(key.length);
        out.write(key);
        out.writeInt(value.length);
        out.write(value);
        out.flush();
    }

    private void replay() throws IOException {
        if (!log.exists()) {
            return;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(log)))) {
            while (true) {
                int op;
                try {
                    op = in.readByte();
                    byte[] key = new byte[in.readInt()];
                    in.readFully(key);
                    byte[] value = new byte[in.readInt()];
                    in.readFully(value);
                    if (op == PUT) {
                        data.put(ByteBuffer.wrap(key), value);
                    } else if (op == DEL) {
                        data.remove(ByteBuffer.wrap(key));
                    }
                } catch (EOFException | NegativeArraySizeException e) {
                    return;
                }
            }
        }
    }

    private void compact() throws IOException {
        File tmp = new File(log.getPath() + ".tmp");
        try (DataOutputStream o = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
            for (Map.Entry<ByteBuffer, byte[]> e : data.entrySet()) {
                o.writeByte(PUT);
                o.writeInt(e.getKey().remaining());
                o.write(e.getKey().array());
                o.writeInt(e.getValue().length);
                o.write(e.getValue());
            }
        }
        if (!tmp.renameTo(log)) {
            throw new IOException("cannot replace " + log);
        }
    }
}
