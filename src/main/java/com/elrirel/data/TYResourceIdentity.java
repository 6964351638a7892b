/*
 * A plain Serializable holder; resId starts as an empty string rather than null.
 */
package com.elrirel.data;

import java.io.Serializable;

/**
 * What names one resource on the server: its id and its type.
 */
public class TYResourceIdentity implements Serializable {
    public String resId = "";
}
