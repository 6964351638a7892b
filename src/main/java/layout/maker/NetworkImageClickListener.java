/*
 * Network-image option of the background picker: it opens the common search screen for GIF results
 * tagged BG inside the editor's fragment container, shows the fragment's overlay and logs a page
 * action.
 */
package layout.maker;

import android.view.View;

import com.elrirel.R;

import layout.maker.search.MyCommonSearchResultFragment;

import app.lorrelin.AnalyticsTracker2;

public class NetworkImageClickListener implements View.OnClickListener {
    public final ViewSetupCallback viewSetup;

    public NetworkImageClickListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }


    @Override
    public void onClick(View v) {
        MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().getCurrentFrame();
        MyCommonSearchResultFragment.openSearchInActivity("BG", "gif", true, viewSetup.fragment.getActivity(), R.id.Emoji_Editor_fragment_container);
        // The overlay is turned on after the search fragment has been placed in the container.
        viewSetup.fragment.setOverlayVisible(true);
        AnalyticsTracker2.INSTANCE.trackPageAction("网络图片", "制作-背景");
    }
}
