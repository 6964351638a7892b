/*
 * Wraps a LevelDB database in one directory, storing UTF-8 string keys and values. The database is
 * opened lazily by each operation while the per-instance lock is held. A static map guarded by
 * instancesLock shares one instance per path through weak references. close releases the handle
 * and removes the map entry. Read failures give null, and write failures are only logged.
 */
package app.lorrelin;

import android.content.Context;
import android.text.TextUtils;

import com.github.hf.leveldb.LevelDB;
import com.github.hf.leveldb.util.SimpleWriteBatch;
import com.google.gson.Gson;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;

import androidx.core.util.Pair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class KeyValueStore implements AutoCloseable {
	public final String logTag = "MyKeyValueDB";
	public LevelDB db;
	public String path;
	public boolean createIfMissing = true;
	public boolean opened = false;
	public boolean repairOnFail;
	
	public static byte[] markerBytes = {1, 2};
	public Gson gson = new Gson();
	
	/**
	 * Weak references let a store with no other users be collected; finalize then closes its
	 * handle.
	 */
	public static HashMap<String, WeakReference<KeyValueStore>> instances = new HashMap<>();
	
	public ReentrantLock lock = new ReentrantLock();
	public static ReentrantLock instancesLock = new ReentrantLock();
	
	public KeyValueStore(String path) {
		this.path = path;
		repairOnFail = true;
	}
	
	/**
	 * Iterates over a copy because each close() removes its own entry from instances. close() can
	 * take instancesLock again because ReentrantLock lets the same thread re-enter.
	 */
	public static void closeAll() {
		instancesLock.lock();
		try {
			ArrayList<WeakReference<KeyValueStore>> tmpLst = new ArrayList<>();
			tmpLst.addAll(instances.values());
			for (WeakReference<KeyValueStore> ref : tmpLst) {
				KeyValueStore instance = ref.get();
				if (instance != null) {
					instance.close();
				}
			}
			instances.clear();
		} catch (Exception e) {
			AppLog.errorWithThrowable("MyKeyValueDB", e);
		} finally {
			instancesLock.unlock();
		}
	}
	
	/**
	 * The directory is created before locking. If the weak reference has been cleared, a fresh
	 * instance replaces the map entry.
	 */
	public static KeyValueStore getInstance(String path) {
		File f = new File(path);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
		instancesLock.lock();
		try {
			WeakReference<KeyValueStore> refInstance = instances.get(path);
			if (refInstance != null) {
				KeyValueStore instance = refInstance.get();
				if (instance != null) {
					return instance;
				}
			}
			KeyValueStore instance = new KeyValueStore(path);
			instances.put(path, new WeakReference<>(instance));
			return instance;
		} finally {
			instancesLock.unlock();
		}
	}
	
	public static KeyValueStore getInstanceFor(Context context) {
		String path = FileUtils.getNamedDir("keyvaluedb", context).getAbsolutePath();
		return getInstance(path);
	}
	
	public void release() {
		close();
	}
	
	@Override
	public void close() {
		// When no handle was ever opened, the return also skips removing the registry entry.
		if (db == null) {
			return;
		}
		// The handle is closed under the instance lock, so no getString or putString is using it.
		lock.lock();
		try {
			if (db != null && !db.isClosed()) {
				db.close();
				db = null;
			}
		} finally {
			lock.unlock();
		}
		try {
			instancesLock.lock();
			instances.remove(path);
		} finally {
			instancesLock.unlock();
		}
	}
	
	public void deleteByKey(String key) {
		lock.lock();
		try {
			if (!open()) {
				throw new Exception("failed to initdb");
			}
			db.del(key.getBytes("UTF-8"));
		} catch (Exception e) {
			AppLog.error(logTag, " deleteByKey:%s " + key, e);
		} finally {
			lock.unlock();
		}
	}
	
	@Override
	public void finalize() {
		// close() locks again; this works because the lock is reentrant.
		lock.lock();
		try {
			close();
		} finally {
			lock.unlock();
		}
	}
	
	public String getString(String key) {
		lock.lock();
		try {
			if (!open()) {
				throw new Exception("failed to initdb");
			}
			byte[] b = db.get(key.getBytes("UTF-8"));
			// A missing key and a zero-length value both give "". Null means the open or the read
			// failed.
			if (b == null || b.length <= 0) {
				return "";
			}
			return new String(b, "UTF-8");
		} catch (Exception e) {
			AppLog.error(logTag, "getStringFromDBByKey: %s" + key, e);
		} finally {
			lock.unlock();
		}
		return null;
	}
	
	/**
	 * Callers must hold lock. Up to four attempts are made. A null handle waits 100 ms and
	 * retries. An error whose message contains "LOCK" deletes the lock file, waits 300 ms and
	 * retries. Any other error breaks out at once.
	 */
	public boolean open() {
		if (db != null && !db.isClosed()) {
			return true;
		}
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		Exception ex = null;
		try {
			int retried = 0;
			do {
				try {
					db = LevelDB.open(path, LevelDB.configure().createIfMissing(createIfMissing));
					if (db != null) {
						opened = true;
					}
					if (db != null) {
						return true;
					}
					Thread.sleep(100);
				} catch (Exception e) {
					ex = e;
					String msg = ex.getMessage();
					AppLog.error(logTag, "failed to opendb :%s", path);
					AppLog.errorWithThrowable(logTag, ex);
					// only a stale lock file is worth retrying
					if (msg == null || !msg.contains("LOCK")) {
						break;
					}
					AppLog.error(logTag, "try to delete lock file");
					deleteLockFile();
					Thread.sleep(300);
				}
			} while (retried++ < 3);
			AppLog.errorWithThrowable(logTag, ex);
			AppLog.error(logTag, "Retry open failed");
			// retried counts completed loop conditions. A break on attempt 1, 2 or 3 leaves it at
			// 0, 1 or 2, so repair runs. Using all four attempts leaves it at 4, and a break on
			// attempt 4 leaves it at 3; neither case repairs.
			if (retried < 3 && repairOnFail) {
				AppLog.warn(logTag, "Start repair db:%s", path);
				LevelDB.repair(path);
				db = LevelDB.open(path, LevelDB.configure().createIfMissing(createIfMissing));
				if (db != null) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			AppLog.errorWithThrowable(logTag, e);
		}
		return false;
	}
	
	public boolean openAndCache(boolean cache) {
		lock.lock();
		try {
			boolean result = open();
			// Registers this object only when no entry exists for the path, so an instance already
			// shared through getInstance stays in place.
			if (cache && instances.get(path) == null) {
				instances.put(path, new WeakReference<KeyValueStore>(this));
			}
			return result;
		} finally {
			lock.unlock();
		}
	}
	
	
	public void putAll(List<Pair<String, String>> values) {
		lock.lock();
		try {
			if (values == null || values.size() < 1) {
				return;
			}
			if (!open()) {
				throw new Exception("Failed to initDB");
			}
			// All pairs go into one batch and are written together. An exception while building
			// the batch, such as a null half of a pair, means nothing is written.
			SimpleWriteBatch batch = new SimpleWriteBatch(db);
			for (Pair<String, String> pair : values) {
				batch.put(pair.first.getBytes("UTF-8"), pair.second.getBytes("UTF-8"));
			}
			batch.write();
		} catch (Exception e) {
			AppLog.error(logTag, "putStringIntoDBForKey: %s", e);
		} finally {
			lock.unlock();
		}
	}
	
	public void putString(String key, String value) {
		lock.lock();
		try {
			if (TextUtils.isEmpty(key)) {
				AppLog.error(logTag, "key is null");
				return;
			}
			if (!open()) {
				throw new Exception("Failed to init db");
			}
			// A null value deletes the key instead of storing it.
			if (value == null) {
				db.del(key.getBytes("UTF-8"));
			} else {
				db.put(key.getBytes(), value.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			AppLog.error(logTag, "putStringIntoDBForKey: %s", e);
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * LevelDB keeps a file named LOCK inside the database directory. Deleting it lets a later open
	 * try again after a stale lock.
	 */
	public void deleteLockFile() {
		String name = "LOCK";
		String lockPath = FileUtils.joinFilePath(path, name);
		FileUtils.deleteFile(lockPath);
	}
}
