/*
 * A 2D point with texture coordinates, printed with every field named.
 */
package cube

internal data class UvVertex(val x: Float, val y: Float, val u: Float, val v: Float) {
    override fun toString() = "Vertex(x=$x, y=$y, u=$u, v=$v)"
}
