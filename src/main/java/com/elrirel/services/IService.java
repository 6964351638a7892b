package com.elrirel.services;

/** A service that a component hands out by its ids through the component factory. */
public interface IService {
    /** Whether one instance may serve more than one call. */
    boolean canReUse();

    /** The id the service is looked up by. */
    String serviceID();
}
