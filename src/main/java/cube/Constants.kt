package cube

/**
 * Lookups must use this exact string for their tags to match.
 */
val SHARED_TRANSPARENT_TAG: String = "shared_transparent"

/** Face indices of a border model, the same as [RenderUtils.faceFront] and the others. */
const val FRONTFACE_FRONT: Int = RenderUtils.faceFront
const val FRONTFACE_BACK: Int = RenderUtils.faceBack
const val FRONTFACE_LEFT: Int = RenderUtils.faceLeft
const val FRONTFACE_RIGHT: Int = RenderUtils.faceRight
const val FRONTFACE_TOP: Int = RenderUtils.faceTop
const val FRONTFACE_BOTTOM: Int = RenderUtils.faceBottom

/** Transparency status of an opaque face texture. */
const val TRANSP_OPAQUE: Int = 0
