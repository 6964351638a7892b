/*
 * canReUse decides whether a factory may keep this instance and hand it out again.
 */
package com.elrirel.services;

/** A service the app looks up by id; it says whether one instance may serve more than one call. */
public interface IService {
    boolean canReUse();

    String serviceID();
}
