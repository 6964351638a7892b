/*
 * Decodes a render-face value into which sides of a face to build: 1 turns off the first side, and
 * 2 turns off the second.
 */
package cube

object FaceFlags {
    val capacity: Int = 1000

    fun  canDrawFirstFace(renderFace: Short): Boolean {
        if (renderFace == 1.toShort()) {
            return false
        } else {
            return true
        }
    }

    fun canDrawSecondFace(renderFace: Short): Boolean {
        if (renderFace == 2.toShort()) {
            return false
        } else {
            return true
        }
    }

    /**
     * toShort keeps only the low 16 bits, so 65537 becomes 1.
     */
    fun canDrawFirstFace(renderFace: Int): Boolean = canDrawFirstFace(renderFace.toShort())

    fun canDrawSecondFace(renderFace: Int): Boolean = canDrawSecondFace(renderFace.toShort())
}
