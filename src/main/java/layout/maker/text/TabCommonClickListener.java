/*
 * Click handler for the common font tab. The font list is cleared only when switching from another
 * tab. The tabs are then marked so only this one is selected, the add-font hint is hidden, and a
 * CommonFontCallback is registered with FontManager to refill the list. The callback reads the
 * editor and layout managers stored here.
 */
package layout.maker.text;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrirel.utils.FontManager;

public class TabCommonClickListener implements android.view.View.OnClickListener {

    public final MyEditTextLayout editor;
    public final TextView commonTab;
    public final TextView recentTab;
    public final TextView remindText;
    public final LinearLayoutManager linearManager;
    public final StaggeredGridLayoutManager gridManager;

    public TabCommonClickListener(MyEditTextLayout editor,
                                  TextView commonTab,
                                  TextView recentTab,
                                  TextView remindText,
                                  LinearLayoutManager linearManager,
                                  StaggeredGridLayoutManager gridManager) {
        this.editor = editor;
        this.commonTab = commonTab;
        this.recentTab = recentTab;
        this.remindText = remindText;
        this.linearManager = linearManager;
        this.gridManager = gridManager;
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected tab keeps the list, and the fonts the callback delivers are
        // added to it.
        if (!commonTab.isSelected()) {
            editor.fontAdapter.clearFonts();
        }

        recentTab.setSelected(false);
        editor.recommendTab.setSelected(false);
        commonTab.setSelected(true);
        remindText.setVisibility(View.GONE);
        // The layout manager stays as it is until the callback chooses one from the loaded count.
        FontManager.registerCallback(new CommonFontCallback(this));
    }
}
