package brush;

/** Settings of the eraser and drawing brush. */
public class BrushSettings {
}
