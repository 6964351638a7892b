/*
 * Declares a single method that supplies a BuyVipScreen to callers.
 */
package app.provider

import app.receive.BuyVipScreen

interface BuyVipProvider {
    fun provideBuyVip(): BuyVipScreen
}
