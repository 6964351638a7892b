/*
 * Its one method, abort, always throws NullPointerException, since throw null raises it.
 */
package app.render;

public class ThrowingStub {
    public void abort() {
        throw null;
    }
}
