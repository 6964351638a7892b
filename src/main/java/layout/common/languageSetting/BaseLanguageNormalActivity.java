/*
 * Does for a plain platform Activity what the AppCompat base does: it wraps the base context
 * through LocaleHelper for the chosen language and applies transparent system bars in onCreate. It
 * also reruns edge-to-edge setup each time content is set.
 */
package layout.common.languageSetting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.editor.EdgeToEdge;

import app.language.LocaleHelper;

public class BaseLanguageNormalActivity extends Activity {
    @Override
    public void attachBaseContext(Context newBase) {
        // Apply language setting to context
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.applyTransparentSystemBars(getWindow());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        EdgeToEdge.setupEdgeToEdge(getWindow());
    }
}
