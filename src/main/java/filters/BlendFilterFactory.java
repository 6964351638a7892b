/*
 * Creates a blend mode's filter by reflection from the mode's filterClass. Only mix filters read a
 * parameter, "mix", parsed as a float, and text that isn't a number throws NumberFormatException.
 */
package filters;

import java.util.Map;

import app.maker.blend.BlendModeComposite;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMixBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/** Builds the GPUImage two-input filter of a blend mode, with the mode's parameters applied. */
public final class BlendFilterFactory {
    private BlendFilterFactory() {
    }

    public static GPUImageTwoInputFilter createFilter(int modeIndex, BlendModeComposite.BlendMode mode,
                                                      Map<String, String> parameters) {
        GPUImageTwoInputFilter filter;
        try {
            // The filter class needs an accessible no-argument constructor; when that fails, the
            // IllegalArgumentException names the mode's index and name, and the index serves no
            // other purpose.
            filter = mode.filterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create the filter of blend mode " + modeIndex + " (" + mode.name + ")", e);
        }
        // The mix amount ("mix", 0..1) applies to the modes that mix the two inputs.
        if (filter instanceof GPUImageMixBlendFilter && parameters != null && parameters.get("mix") != null) {
            ((GPUImageMixBlendFilter) filter).setMix(Float.parseFloat(parameters.get("mix")));
        }
        return filter;
    }
}
