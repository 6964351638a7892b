/*
 * Adds a typed payload to the status fields inherited from TYJsonStatusRes.
 */
package com.elrirel.data;

public class MyHttpReturnValue<T> extends TYJsonStatusRes {
    public T value;
}
