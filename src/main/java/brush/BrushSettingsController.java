package brush;

/** Controller of the brush settings panel. */
public class BrushSettingsController {
}
