/*
 * Stores StoredItem values as serialized files named by key under the context's files folder. get
 * returns null for a missing file or for any read or cast failure. put creates the folder before
 * writing and logs failures instead of throwing.
 */
package store;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.elrirel.utils.AppLog;
import model.StoredItem;

/**
 * A store in the context's files folder ("store"): each value is kept by Java serialization in a
 * file named by its key, so it lasts across runs. A value that cannot be written or read is logged
 * and missing.
 */
public class ContextStore implements Store {
    private final File dir;

    public ContextStore(Context context) {
        // The folder is only named here; put creates it on the first write.
        this.dir = new File(context.getFilesDir(), "store");
    }

    @Override
    public StoredItem get(String key) {
        File file = new File(dir, key);
        // A key never written, or one that names a folder, gives null without logging.
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (StoredItem) in.readObject();
        } catch (Exception e) {
            AppLog.errorWithThrowable("ContextStore", e);
            return null;
        }
    }

    @Override
    public void put(String key, StoredItem data) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(data);
        } catch (Exception e) {
            AppLog.errorWithThrowable("ContextStore", e);
        }
    }
}
