/*
 * Declares one method that supplies a UserSessionManager instance.
 */
package app.provider2

import com.elrirel.mode.UserSessionManager

interface UserLoginProvider {
    fun providerUserLogin(): UserSessionManager
}
