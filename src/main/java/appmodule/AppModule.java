/*
 * Modules receive the Application in init to set themselves up.
 */
package appmodule;

import android.app.Application;

/** A part of the app registered with AppBootstrap.registerModule and set up by AppBootstrap.init. */
public interface AppModule {
    void init(Application application);
}
