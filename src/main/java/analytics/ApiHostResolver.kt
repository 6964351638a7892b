/*
 * Turns a business URL, plus an optional override, into the base URL for API calls. The host named
 * by the server-URL system property passes with its scheme and port kept. Any other URL must use
 * an allowed host, http or https, a scheme-matching port, and no path, query, fragment or user
 * info. An override may only keep or upgrade that result. A failed rule throws
 * IllegalArgumentException from require, and an unparsable URL throws URISyntaxException.
 */
package analytics

import java.net.URI
import java.net.URISyntaxException
import java.util.Locale

object ApiHostResolver {
  private const val PROD_HOST_V = "www.service.example"
  private val allowedHosts = setOf("www.service.example")

  /**
   * Any parse failure becomes null, so the setting then matches no host.
   */
  private fun settingHost(): String? = runCatching {
    URI(System.getProperty(app.lorrelin.MySetting.SERVER_URL_PROPERTY, app.lorrelin.MySetting.DEFAULT_SERVER_URL)).host?.lowercase(Locale.US)
  }.getOrNull()

  @Throws(URISyntaxException::class)
  fun resolveBaseUrl(override: String?, business: String): String {
    val business = URI(business)
    val host = business.host?.lowercase(Locale.US)
    // The server the app's setting names (the stand-in on this machine) is allowed as it is.
    if (host != null && host == settingHost() && business.scheme in setOf("http", "https") && business.userInfo == null) {
      return "${business.scheme}://$host${if (business.port == -1) "" else ":" + business.port}"
    }
    require(host in allowedHosts && business.userInfo == null && business.query == null && business.fragment == null)
    require(business.scheme in setOf("http", "https") && business.port in setOf(-1, 80, 443, 8080))
    require(business.path.isNullOrBlank() || business.path == "/")
    // Pairs the port with the scheme: https allows only 443, and http allows 80 or 8080, so https
    // on port 8080 fails.
    require(business.port == -1 || (
      if (business.scheme == "https") business.port == 443
      else business.port == 80 || business.port == 8080
    ))
    // Plain http to the production host counts as development, and its canonical URL keeps :8080
    // and no other port.
    val development = host == PROD_HOST_V && business.scheme == "http"
    val canonical = if (development) {
      "http://$host${if (business.port == 8080) ":8080" else ""}"
    } else {
      "https://$host"
    }
    if (override.isNullOrBlank()) return canonical
    val overrideUri = URI(override)
    require(overrideUri.host?.lowercase(Locale.US) == host)
    require(overrideUri.userInfo == null && overrideUri.query == null && overrideUri.fragment == null)
    require(overrideUri.path.isNullOrBlank() || overrideUri.path == "/")
    // An https override on the default port upgrades even an http business URL.
    if (overrideUri.scheme == "https" && overrideUri.port in setOf(-1, 443)) return "https://$host"
    // Otherwise both URLs must be http with the same effective port, counting -1 as 80; with
    // business port 8080, an override without a port (80) fails.
    require(development && overrideUri.scheme == "http" && (if (overrideUri.port == -1) 80 else overrideUri.port) == (if (business.port == -1) 80 else business.port))
    return canonical
  }
}
