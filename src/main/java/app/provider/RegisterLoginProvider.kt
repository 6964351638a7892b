/*
 * Declares a single method that supplies a RegisterLoginScreen to callers.
 */
package app.provider

import app.receive.RegisterLoginScreen

interface RegisterLoginProvider {
    fun provideRegisterLogin(): RegisterLoginScreen
}
