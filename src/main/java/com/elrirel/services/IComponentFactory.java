package com.elrirel.services;

import android.app.Application;

/**
 * Hands out the services of the app's components by component id and service id (for example
 * "ImageEditComponent" / "IImageComposite").
 */
public interface IComponentFactory {
    void init(Application application);

    /** A new instance of the service, or null when no component offers it. */
    Object LoadService(String componentId, String serviceId);
}
