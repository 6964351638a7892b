/*
 * Sorts by time, latest first, by reversing the natural Date order through swapped arguments.
 */
package app.album

import com.elrirel.data.album.IAlbumMedia

class TimeDescComparatorH : Comparator<IAlbumMedia> {
    override fun compare(f1: IAlbumMedia, f2: IAlbumMedia): Int {
        return f2.time.compareTo(f1.time)
    }
}
