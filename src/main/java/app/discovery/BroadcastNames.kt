/*
 * Holds one fixed broadcast name string as a read-only property.
 */
package app.discovery

object BroadcastNames {
    val broadcastName = "UdpBroadcast"
}
