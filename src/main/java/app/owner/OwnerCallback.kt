/*
 * Suspends until an owner is ready and reports when an owner is released.
 */
package app.owner

interface OwnerCallback {
    suspend fun awaitOwnerReady(owner: Any?)
    fun onOwnerReleased(owner: Any?)
}
