package app.color;

/** A colour picking panel of the maker. */
public class ColorPanel {
}
