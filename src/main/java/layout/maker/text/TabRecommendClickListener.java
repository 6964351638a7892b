/*
 * Click handler for the recommend font tab. The font list is cleared only when switching from
 * another tab, this tab is marked selected and the add-font hint is shown. The static FontManager
 * callback is cleared and the list starts as a single row. A custom-font scan then refills it
 * through RecommendFontCallback, which uses the layout managers stored here.
 */
package layout.maker.text;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrirel.utils.FontManager;

public class TabRecommendClickListener implements android.view.View.OnClickListener {

    public final MyEditTextLayout editor;
    public final TextView recentTab;
    public final TextView commonTab;
    public final TextView remindText;
    public final LinearLayoutManager linearManager;
    public final StaggeredGridLayoutManager gridManager;

    public TabRecommendClickListener(MyEditTextLayout editor,
                                     TextView recentTab,
                                     TextView commonTab,
                                     TextView remindText,
                                     LinearLayoutManager linearManager,
                                     StaggeredGridLayoutManager gridManager) {
        this.editor = editor;
        this.recentTab = recentTab;
        this.commonTab = commonTab;
        this.remindText = remindText;
        this.linearManager = linearManager;
        this.gridManager = gridManager;
    }

    @Override
    public void onClick(View v) {
        // The selected state is read from the editor's recommendTab field, so this class keeps no
        // reference of its own to that tab.
        if (!editor.recommendTab.isSelected()) {
            editor.fontAdapter.clearFonts();
        }

        recentTab.setSelected(false);
        editor.recommendTab.setSelected(true);
        commonTab.setSelected(false);
        // Only this tab shows the add-font hint; the other two hide it.
        remindText.setVisibility(View.VISIBLE);
        FontManager.callback = null;
        // Starts as a single row, and RecommendFontCallback switches to the grid once five or more
        // fonts are loaded.
        editor.fontRecycler.setLayoutManager(linearManager);
        FontManager.scanCustomFonts(editor.getContext(), new RecommendFontCallback(this));
    }
}
