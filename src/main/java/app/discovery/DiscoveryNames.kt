/*
 * Holds one fixed discovery name string as a read-only property.
 */
package app.discovery

object DiscoveryNames {
    val discoveryName = "UDPDiscovery"
}
