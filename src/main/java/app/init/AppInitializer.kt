/*
 * Contract for a startup step that receives the Application to initialize with.
 */
package app.init

import android.app.Application

interface AppInitializer {
    fun initialize(appcontext: Application)
}
