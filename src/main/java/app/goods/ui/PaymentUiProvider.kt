/*
 * Lets an implementer hand out the PayLauncher used for payment UI.
 */
package app.goods.ui

interface PaymentUiProvider {
    fun providePaymentUI(): PayLauncher
}
