/*
 * A process-wide singleton, created eagerly, that holds a weakly referenced set of DocumentData;
 * register is the only way a document gets in.
 */
package registry;

import com.airbnb.lottie.model.DocumentData;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The text documents laid out on the editor; a document stays registered only while something
 * else still holds it.
 */
public class DocumentRegistry {
    private static final DocumentRegistry instance = new DocumentRegistry();

    /**
     * Weak keys let documents drop out once they are collected, and a document equal to one
     * already held is not added twice. Iterating the set needs a lock on it.
     */
    private final Set<DocumentData> documents = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<DocumentData, Boolean>()));

    public static DocumentRegistry getInstance() {
        return instance;
    }

    /** Registers the document (again, after its layout changed); null is ignored. */
    public void register(DocumentData document) {
        if (document != null) {
            documents.add(document);
        }
    }
}
