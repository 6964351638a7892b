/*
 * AppCompat base activity that wraps its base context through LocaleHelper for the chosen language
 * and applies transparent system bars in onCreate. It reruns edge-to-edge setup in
 * onContentChanged, which fires after each setContentView, so the setup works on the view tree
 * just set.
 */
package layout.common.languageSetting;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.editor.EdgeToEdge;

import app.language.LocaleHelper;

public class BaseLanguageActivity extends AppCompatActivity {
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        EdgeToEdge.setupEdgeToEdge(getWindow());
    }
}
