package layout.maker;

import android.view.View;

import app.lorrelin.AnalyticsTracker2;

/**
 * Click handler for the blank background option; it logs the analytics event and then puts a blank
 * frame in after the current range, or in its place for Replace fragment.
 */
public class BlankBackgroundClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public BlankBackgroundClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onClick(View v) {
        AnalyticsTracker2.INSTANCE.trackPageAction("空白背景", "模板-背景");
        MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().getCurrentFrame();
        viewSetup.fragment.duplicateFrames();
    }
}
