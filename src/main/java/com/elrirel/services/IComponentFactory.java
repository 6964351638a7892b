/*
 * Defines the lookup contract: init registers the services for the application, and LoadService
 * then returns them by the pair of ids.
 */
package com.elrirel.services;

import android.app.Application;

/**
 * Hands out the app's services by component id and service id (for example "ImageEditComponent"
 * and "ITwoImageEffect"); null when no such service is registered.
 */
public interface IComponentFactory {
    void init(Application application);

    IService LoadService(String componentId, String serviceId);
}
