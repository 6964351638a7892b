/*
 * A Serializable base holding only the tag string, with no other state.
 */
package layout.ae.persist;

import java.io.Serializable;

/** The saved form of a frame source; drawClassName tags which kind of source it restores. */
public class DrawSerializedInfo implements Serializable {
    public String drawClassName;
}
