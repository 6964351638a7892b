/*
 * Stateless singleton object with no members, usable as a marker.
 */
package pelmerio

object Marker
