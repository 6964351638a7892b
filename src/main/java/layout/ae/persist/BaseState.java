/*
 * Base class for persisted editor states. Each state carries a long id, taken from IdGenerator
 * unless one is given, and that id alone decides equality and hashing within a class. A transient
 * counter, kept out of Java and fastjson serialization, marks whether the state needs saving. The
 * load and save hooks return true here and do nothing else.
 */
package layout.ae.persist;

import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.AppLog;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

public abstract class BaseState implements Serializable {
    static final String TAG = BaseState.class.getSimpleName();

    public long getId() {
        return id;
    }

    // range: 0 ~ 5
    // 0:      不需要保存
    @JSONField(serialize = false)
    protected transient volatile byte modified = 0;

    @JSONField(serialize = false)
    protected transient IStateParent parent;

    /**
     * Increasing adds one, capped at 5. A negative count is logged and reset to 3 first, so it
     * ends at 4. Decreasing subtracts one, and isModified stays true until the count is back at 0
     * or below.
     */
    public void setModified(boolean increase) {
        if (increase) {
            if (modified < 0) {
                AppLog.error(TAG, "modified < 0 ,should not happen");
                modified = 3;
            }
            if (modified < 5) {
                ++modified;
            }
        } else {
            --modified;
        }
    }

    /**
     * Every state built this way gets a new id from IdGenerator. The constructor that takes an id
     * keeps the given value instead.
     */
    public BaseState() {
        id = IdGenerator.nextId();
    }

    public void setParent(IStateParent parent) {
        this.parent = parent;
    }

    public boolean loadChildren(IPersist iThumbPersist, ILoadProgress progress) {
        return true;
    }

    public boolean save(IPersist iPersist, boolean onLeave) {
        return true;
    }

    public boolean isTopState() {
        return false;
    }

    public boolean isModified() {
        return modified > 0;
    }

    public interface ILoadProgress {
        void onProgress(float progress);
    }

    public long id;

    public BaseState(long id) {
        this.id = id;
    }

    /**
     * Changing the id counts as a modification, so the state is marked for saving again.
     */
    public void setId(long id) {
        this.id = id;
        setModified(true);
    }

    @Override
    public boolean equals(Object o) {
        // Only the same concrete class with the same id is equal; other fields are ignored.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

       BaseState baseState = (BaseState) o;

        return id == baseState.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves.
        return (int) (id ^ (id >>> 32));
    }


    /**
     * Equal when the sizes match and every entry of that has an equal array under the same key in
     * bytes. Example: {a:null} against {b:null} gives false, because a null value must be stored
     * under that key explicitly. A map whose lookup throws ClassCastException or
     * NullPointerException also gives false.
     */
    public static boolean mapbytes_equals(Map<String, byte[]> bytes, Map<String, byte[]> that) {
        if (bytes.size() != that.size()) {
            return false;
        }
        try {
            for (Map.Entry<String, byte[]> entry : that.entrySet()) {
                String key      = entry.getKey();
                byte[] thatVal = entry.getValue();
                if (thatVal == null) {
                    if (!(bytes.get(key) == null && bytes.containsKey(key))) {
                        return false;
                    }
                } else {
                    if (!Arrays.equals(thatVal, bytes.get(key))) {
                        return false;
                    }
                }
            }
        } catch (ClassCastException unused) {
            return false;
        } catch (NullPointerException ignored) {
            return false;
        }
        return true;
    }
}
