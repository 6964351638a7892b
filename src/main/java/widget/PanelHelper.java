package widget;

/** Helper that lays out the maker's panels. */
public class PanelHelper {
}
