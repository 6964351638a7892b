/*
 * Serves services from one process-wide factory. init fills a map from "component/service" keys to
 * creator lambdas. LoadService first returns a cached instance; otherwise it calls the creator and
 * caches the result only when that result reports canReUse. Both methods are synchronized on the
 * single instance, so concurrent loads never create two cached instances for one key.
 */
package com.elrirel.services;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.maker.blend.BlendModeComposite;

/**
 * The app's single component factory. init registers the image edit component: its composite
 * (with a screen of its own, a new one on each load) and its blend effect (one shared instance,
 * since it reports canReUse).
 */
public class ComponentFactoryProvider implements IComponentFactory {
    private static final ComponentFactoryProvider instance = new ComponentFactoryProvider();

    /**
     * This map is filled only by init. Before init, and for any unknown key, LoadService finds no
     * creator and returns null rather than throwing.
     */
    private final Map<String, Callable<IService>> creators = new HashMap<>();
    private final Map<String, IService> reusable = new HashMap<>();

    public static IComponentFactory get() {
        return instance;
    }

    @Override
    public synchronized void init(Application application) {
        creators.put(key("ImageEditComponent", "IImageComposite"), () -> new BlendModeComposite(false));
        creators.put(key("ImageEditComponent", "ITwoImageEffect"), () -> new BlendModeComposite(true));
    }

    @Override
    public synchronized IService LoadService(String componentId, String serviceId) {
        String key = key(componentId, serviceId);
        IService service = reusable.get(key);
        if (service != null) {
            return service;
        }
        Callable<IService> creator = creators.get(key);
        if (creator == null) {
            return null;
        }
        try {
            service = creator.call();
        } catch (Exception e) {
            // A creator that throws is wrapped in an unchecked exception, so callers need no
            // checked handling; nothing is cached for that key.
            throw new IllegalStateException("failed to create service " + key, e);
        }
        if (service.canReUse()) {
            reusable.put(key, service);
        }
        return service;
    }

    private static String key(String componentId, String serviceId) {
        // Example: ("ImageEditComponent", "ITwoImageEffect") becomes
        // "ImageEditComponent/ITwoImageEffect".
        return componentId + "/" + serviceId;
    }
}
