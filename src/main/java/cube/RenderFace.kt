/*
 * Answers, for a face's render flag, whether its front and its back get drawn, both through
 * FaceFlags.
 */
package cube

/**
 * Which sides of a face a render-face flag draws: the forward quad (front) unless the flag is 2,
 * the reversed copy (back) unless the flag is 1 (see [FaceFlags]).
 */
object RenderFace {
    fun hasFront(renderFace: Short): Boolean = FaceFlags.canDrawSecondFace(renderFace)

    fun hasBack(renderFace: Short): Boolean = FaceFlags.canDrawFirstFace(renderFace)
}
