/*
 * Wraps the panel's view; hide sets it GONE, so the panel also gives up its layout space.
 */
package sticker;

import android.view.View;

/** The sticker panel of the maker, shown over the editor. */
public class StickerPanel {
    private final View view;

    public StickerPanel(View view) {
        this.view = view;
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
