package editor

/**
 * What a resource panel hands back as its current selection (UseResourceUI.getSelectedObj).
 */
interface AlbumLoader<T>
