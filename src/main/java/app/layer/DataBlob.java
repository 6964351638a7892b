/*
 * Contract for an object exposing a byte array and a timestamp.
 */
package app.layer;

public interface DataBlob {

    byte[] getBytes();

    long getTimestamp();

}
