/*
 * Makes its light the sun, whatever type the saved state had.
 */
package light;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.LightState;

/**
 * The scene's sun light (LightState.kLightType_Sun): the one light every 3D scene is lit by.
 */
public class LightCommand extends DrawCommand {
    /**
     * The type is written into the shared LightState, so the saved state itself becomes a sun
     * light.
     */
    public LightCommand(Layer layer, LightState lightState) {
        super(layer, lightState);
        lightState.lightType = LightState.kLightType_Sun;
    }
}
