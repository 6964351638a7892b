/*
 * A plain data holder for one composite mode; every field is public and mutable, so callers set
 * ComponentId, ServiceId, ActionName and parameters directly. isNormal and getFilamentFileName
 * both look only at ActionName.
 */
package layout.maker.gifedit.services;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The composite (blend) mode of a layer: the component and service that draw it, the mode's name
 * and its parameters by name. It is stored with the layer, and each layer copy gets its own clone.
 */
public class ImageEditState implements Serializable, Cloneable {
    public String ComponentId;
    public String ServiceId;
    public String ActionName;
    public HashMap<String, String> parameters = new HashMap<>();

    /** Whether this mode takes the parameter of that name (it is one of its parameters). */
    public boolean needParameter(String key) {
        // A null map answers false rather than throwing, and clone can carry a null map over.
        return parameters != null && parameters.containsKey(key);
    }

    @Override
    public ImageEditState clone() {
        ImageEditState copy = new ImageEditState();
        copy.ComponentId = ComponentId;
        copy.ServiceId = ServiceId;
        copy.ActionName = ActionName;
        // Copying the map keeps a clone's parameter edits off the original; keys and values are
        // Strings, so sharing them is harmless.
        copy.parameters = parameters == null ? null : new HashMap<>(parameters);
        return copy;
    }

    /** Whether this is the plain (Normal) mode, which draws the layer over the others unchanged. */
    public boolean isNormal() {
        return ActionName == null || "Normal".equalsIgnoreCase(ActionName);
    }

    /** The GPU material file that draws this mode: the mode's name with ".eff". */
    public String getFilamentFileName() {
        return ActionName + ".eff";
    }
}
