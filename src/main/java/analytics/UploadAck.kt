/*
 * Upload acknowledgement with accepted and duplicate string lists and a string-to-string rejected
 * map.
 */
package analytics

data class UploadAck(
    val accepted: List<String>,
    val duplicates: List<String>,
    val rejected: Map<String, String>
)
