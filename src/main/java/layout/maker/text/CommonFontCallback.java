/*
 * Font-scan callback registered by the common font tab. Each loaded batch is added to the shared
 * font adapter. The list then uses a single row under five fonts and the two-row grid otherwise,
 * and scrolls to the position addFonts returned.
 */
package layout.maker.text;

import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.utils.FontScanCallback;

import java.util.List;

public class CommonFontCallback implements FontScanCallback {

        /**
         * Source of the editor, the font adapter and both layout managers.
         */
        public final TabCommonClickListener tabListener;

        public CommonFontCallback(TabCommonClickListener tabListener) {
            this.tabListener = tabListener;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFontsLoaded(List<FontNameAndPath> list) {
            int position = tabListener.editor.fontAdapter.addFonts(list, true);
            if (tabListener.editor.fontAdapter.fonts.size() < 5) {
                tabListener.editor.fontRecycler.setLayoutManager(tabListener.linearManager);
            } else {
                tabListener.editor.fontRecycler.setLayoutManager(tabListener.gridManager);
            }
            tabListener.editor.fontRecycler.scrollToPosition(position);
        }

        @Override
        public boolean isCanceled() {
            // Returns false on every check, so this callback never asks the scan to stop.
            return false;
        }
    }
