/*
 * Ok is ordinal 0; add new values at the end so stored ordinals keep their meaning.
 */
package com.elrirel.data;

/**
 * Why loading a url failed; FailedUrlRecord keeps the ordinal, so keep this order.
 */
public enum eUrlFailedType {
    Ok,
    LoadFailed,
    NotAuthorized,
    Timeout,
    NotFound
}
