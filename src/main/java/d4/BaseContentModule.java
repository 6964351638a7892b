/*
 * Hooks the app's database setup into startup as an AppModule, handing the Application to
 * AppBootstrap.initDatabase.
 */
package d4;

import android.app.Application;

import com.elrirel.AppBootstrap;

import appmodule.AppModule;

/**
 * The app's base content: its database and the emoji data it holds, set up in the background when
 * AppBootstrap.init runs the registered modules.
 */
public class BaseContentModule implements AppModule {
    @Override
    public void init(Application application) {
        AppBootstrap.initDatabase(application);
    }
}
