/*
 * Opens analytics sessions and posts event batches as JSON over HTTP, then parses the
 * acknowledgements. Each request checks generation, consent and account first. It is then created
 * through the GenerationGuard, so invalidateAll can cancel it mid-flight. Response bodies are
 * capped at 131072 bytes.
 */
package analytics

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.elrirel.analytics.AnalyticsContext
import com.elrirel.analytics.AnalyticsEvent
import com.elrirel.analytics.AnalyticsHttpFailure
import com.elrirel.analytics.ProductAnalytics
import com.elrirel.network.HttpManage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import app.lorrelin.MySetting

class HttpAnalyticsBackend(
    private val metadata: AnalyticsContext,
    private val expectedAccount: () -> String,
    private val consent: () -> Boolean,
    private val requests: GenerationGuard,
) : AnalyticsBackend {
    /**
     * With redirects off, a 3xx response is not followed and fails the isSuccessful check as an
     * AnalyticsHttpFailure.
     */
    private val httpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .callTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * Sent without a session token or Authorization. The reply must have schemaVersion 1, a UUID
     * sessionId and a token of 16 to 4096 characters, or an exception is thrown.
     */
    override fun openSession(installationId: String, generation: Long): AnalyticsSession {
        val json = postRequest(generation, "sessions", mapOf(
            "schemaVersion" to 1,
            "installationId" to installationId,
            "market" to metadata.market,
            "channel" to metadata.channel,
            "appVersion" to metadata.appVersion,
            "buildType" to metadata.buildType,
        ), authenticate = false)
        if (json.get("schemaVersion")?.asInt != 1) throw IOException("analytics protocol unsupported")
        val sessionId = json.get("sessionId").asString
        // Called only to validate the id; a malformed id throws IllegalArgumentException rather
        // than IOException.
        UUID.fromString(sessionId)
        val token = json.get("ingestToken").asString
        if (token.length !in 16..4096) throw IOException("analytics session invalid")
        // Trim fractional seconds to milliseconds so SimpleDateFormat can parse them
        val expiresIso = json.get("expiresAtUtc").asString.replace(Regex("(\\.\\d{3})\\d+"), "$1")
        // Tries the pattern with milliseconds first; a timestamp with no fractional part, such as
        // "…:00Z", fails it and is parsed by the pattern without milliseconds.
        val expires = runCatching {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).parse(expiresIso)!!.time
        }.getOrElse {
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(expiresIso)!!.time
        }
        return AnalyticsSession(sessionId, token, expires)
    }

    /**
     * Reads the generation at call time, so the request is refused only if a bump lands before it
     * is tracked.
     */
    override fun openCurrentSession(installationId: String): AnalyticsSession =
        openSession(installationId, requests.getGeneration())

    /**
     * Whether Authorization is attached is decided by the first event alone, so events must be
     * non-empty, since first() throws on an empty list.
     */
    override fun sendEvents(session: AnalyticsSession, events: List<AnalyticsEvent>, generation: Long): UploadAck {
        val json = postRequest(generation, "events", mapOf(
            "schemaVersion" to 1,
            "sessionId" to session.sessionId,
            "events" to events,
        ), session.ingestToken, authenticate = !events.first().anonymous)
        // Builds an eventId-to-code map; a missing "rejected", "accepted" or "duplicates" array
        // becomes empty.
        val rejected = json.getAsJsonArray("rejected")?.associate {
            val item = it.asJsonObject
            item.get("eventId").asString to item.get("code").asString
        }.orEmpty()
        return UploadAck(readStringArray(json, "accepted"), readStringArray(json, "duplicates"), rejected)
    }

    override fun sendCurrentEvents(session: AnalyticsSession, events: List<AnalyticsEvent>): UploadAck =
        sendEvents(session, events, requests.getGeneration())

    /**
     * The bump comes first, so a call not yet tracked fails createTracked. cancelAll then also
     * stops calls already running on this client.
     */
    fun invalidateAll(clearAll: Boolean) {
        requests.bumpGeneration(clearAll)
        httpClient.dispatcher.cancelAll()
    }

    private fun postRequest(expectedGeneration: Long, path: String, payload: Any, sessionToken: String? = null, authenticate: Boolean = true): JsonObject {
        // Checked before any request is built; createTracked checks again under the guard's lock.
        if (!requests.isGenerationCurrent(expectedGeneration) || !consent() || expectedAccount() != ProductAnalytics.accountKey()) {
            throw IOException("analytics context changed")
        }
        val https = HttpManage.getInstance()
        val baseUrl = ApiHostResolver.resolveBaseUrl(
            MySetting.getInstance().getString("gif_analytics_https_origin"),
            https.getDefaultBaseUrl(),
        )
        val request = Request.Builder()
            .url("$baseUrl/api/analytics/gif/v1/$path")
            .post(GsonProvider.gson().toJson(payload).toRequestBody("application/json".toMediaType()))
        if (sessionToken != null) request.header("X-Analytics-Ingest-Token", sessionToken)
        // Only the Authorization entry is copied from the headers setRequestHeaders fills, and it
        // is skipped for anonymous users.
        if (authenticate && !https.getUserLogin().isAnonymous()) {
            val authHeaders = LinkedHashMap<String, String>()
            https.getUserLogin().setRequestHeaders(authHeaders)
            authHeaders["Authorization"]?.let { request.header("Authorization", it) }
        }
        // A null result means the generation, consent or account changed between the first check
        // and registration.
        val call = requests.createTracked(expectedGeneration, { isCurrent() }, { createCall(request) }, { cancelCall(it) })
            ?: throw IOException("analytics context changed")
        try {
            call.execute().use { response ->
                if (!response.isSuccessful) throw AnalyticsHttpFailure(response.code)
                val body = response.body ?: throw IOException("missing analytics response")
                // Rejects a declared oversize length early; an unknown length (-1) passes and is
                // bounded by the loop below.
                if (body.contentLength() > 131072) throw IOException("analytics response limit")
                // Read at most one buffer past the limit so oversized bodies are detected without reading them fully
                val bytes = body.byteStream().use { input ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(4096)
                    // After 32 full 4096-byte reads the size is exactly 131072, so the loop runs
                    // once more. Any further bytes push it past the limit and are rejected below.
                    while (output.size() <= 131072) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
                if (bytes.size > 131072) throw IOException("analytics response limit")
                return JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject
            }
        } finally {
            // Removes the call from the guard whether the request succeeded, failed or was
            // cancelled.
            requests.unregister(call)
        }
    }

    /**
     * Leaves out the generation because createTracked compares it itself.
     */
    private fun isCurrent(): Boolean =
        consent() && expectedAccount() == ProductAnalytics.accountKey()

    private fun createCall(builder: Request.Builder): Call = httpClient.newCall(builder.build())

    private fun cancelCall(call: Call) = call.cancel()

    private fun readStringArray(json: JsonObject, name: String): List<String> =
        json.getAsJsonArray(name)?.map { it.asString }.orEmpty()
}
