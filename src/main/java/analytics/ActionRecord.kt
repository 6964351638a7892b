package analytics

/**
 * The analytics record kept for one user action of the editor (MyGifMakerFragment.actionRecords, keyed weakly by
 * the action). Nothing reads a member of it yet.
 */
class ActionRecord
