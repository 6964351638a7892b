/*
 * Maps each id to a file named by it with a .state suffix in the given folder, which the
 * constructor creates if needed. putValue writes a .tmp file first and then renames it, so a write
 * that fails midway leaves the old .state file as it was. Both methods log failures and return
 * null or false rather than throw.
 */
package layout.ae.persist;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.SerializationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The project store: each state is written with FST to its own file, named by its id, in the
 * project's folder, and read back by id.
 */
public class FilePersist implements IPersist {
    static final String TAG = "FilePersist";
    private final File dir;

    public FilePersist(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    private File fileOf(long id) {
        // Id 42 gives 42.state.
        return new File(dir, id + ".state");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getValue(long id) {
        File file = fileOf(id);
        // A missing file and an unreadable one both give null, so callers can't tell them apart.
        if (!file.exists()) {
            return null;
        }
        try {
            return (T) SerializationUtils.fromBytes(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            return null;
        }
    }

    @Override
    public <T> boolean putValue(long id, T value) {
        byte[] data = SerializationUtils.toBytes(value);
        if (data == null) {
            return false;
        }
        File tmp = new File(dir, id + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(data);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            return false;
        }
        return tmp.renameTo(fileOf(id));
    }
}
