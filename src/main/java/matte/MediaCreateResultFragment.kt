/*
 * Declares the contract for a media-making screen: one mutable, nullable analytics slot that its
 * caller fills in.
 */
package matte

import analytics.GifToolAnalytics

/**
 * A screen that makes a media file from a picked GIF or video (the cut-out): the caller hands it the
 * tool's analytics, to which the screen reports each save (format, written file, failure).
 */
interface MediaCreateResultFragment {
    var saveCallback: GifToolAnalytics?
}
