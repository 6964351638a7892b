package layout.ae.filament

/**
 * Kind of data a texture holds.
 */
enum class TextureType {
    /**
     * Declaration order sets each ordinal, so reordering changes ordinal values.
     */
    COLOR,
    NORMAL,
    DATA,
}
