package cube

/**
 * Lookups must use this exact string for their tags to match.
 */
val SHARED_TRANSPARENT_TAG: String = "shared_transparent"
