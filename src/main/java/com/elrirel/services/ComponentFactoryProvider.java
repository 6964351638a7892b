package com.elrirel.services;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import app.maker.blend.BlendModeComposite;

/**
 * The app's single component factory. init registers the image edit component: its composite
 * (which shows its own mode list) and its blend effect; each load makes a new instance.
 */
public class ComponentFactoryProvider implements IComponentFactory {
    private static final ComponentFactoryProvider instance = new ComponentFactoryProvider();

    private final Map<String, Callable<Object>> creators = new HashMap<>();

    public static IComponentFactory get() {
        return instance;
    }

    @Override
    public synchronized void init(Application application) {
        creators.put(key("ImageEditComponent", "IImageComposite"), () -> new BlendModeComposite(false));
        creators.put(key("ImageEditComponent", "ITwoImageEffect"), () -> new BlendModeComposite(true));
    }

    @Override
    public synchronized Object LoadService(String componentId, String serviceId) {
        Callable<Object> creator = creators.get(key(componentId, serviceId));
        if (creator == null) {
            return null;
        }
        try {
            return creator.call();
        } catch (Exception e) {
            throw new IllegalStateException("failed to create service " + componentId + "/" + serviceId, e);
        }
    }

    private static String key(String componentId, String serviceId) {
        return componentId + "/" + serviceId;
    }
}
